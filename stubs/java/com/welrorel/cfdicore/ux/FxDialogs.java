package com.welrorel.cfdicore.ux;

import javafx.scene.control.Alert;
import javafx.stage.Window;

/**
 * Sustituto (stand-in) del diálogo de mensajes del host: un Alert modal de JavaFX.
 */
public class FxDialogs {

    public static void messageDialog(Window owner, String titulo, String encabezado, String contenido, Alert.AlertType tipo) {
        Alert alert = new Alert(tipo);
        alert.initOwner(owner);
        alert.setTitle(titulo);
        alert.setHeaderText(encabezado);
        alert.setContentText(contenido);
        alert.showAndWait();
    }
}
