package com.welrorel.cfdicore.ux;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

/**
 * Sustituto (stand-in) de los diálogos del host, con Alerts de JavaFX. El diálogo de error se
 * puede abrir desde cualquier hilo.
 */
public class OpenCorasaDialogs {

    public static void openStackTrace(String mensaje, Throwable ex) {
        openStackTrace(null, mensaje, ex);
    }

    public static void openStackTrace(Window owner, String mensaje, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        Runnable mostrar = () -> {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.initOwner(owner);
            alert.setTitle("Error");
            alert.setHeaderText(mensaje);
            alert.setContentText(ex.getMessage());
            alert.getDialogPane().setExpandableContent(new TextArea(sw.toString()));
            alert.show();
        };
        if (Platform.isFxApplicationThread()) {
            mostrar.run();
        } else {
            Platform.runLater(mostrar);
        }
    }

    /**
     * Pregunta y espera la respuesta del usuario; true sólo si acepta.
     */
    public static boolean confirmationDialog(String titulo, String mensaje, Window owner) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, mensaje);
        alert.initOwner(owner);
        alert.setTitle(titulo);
        alert.setHeaderText(titulo);
        return alert.showAndWait().filter(ButtonType.OK::equals).isPresent();
    }
}
