package com.welrorel.cfdicore.ux.extractor;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * Sustituto (stand-in) de la ventana del extractor del host: la tabla de documentos (folio y
 * mensaje), los botones Play, Stop y Configurar, y en el menú contextual de un renglón "Volver a
 * extraer" (la acción secundaria) y "Ver detalles".
 */
public class OpenExtractor {

    public Stage openExtractor(ExtractorController controller, String titulo) {
        ExtractorProperties p = controller.properties;
        TableView<TablaExtractor> tabla = new TableView<>();
        tabla.itemsProperty().bind(p.registrosProperty());
        TableColumn<TablaExtractor, String> folio = new TableColumn<>("Folio");
        folio.setCellValueFactory(c -> c.getValue().folioProperty());
        TableColumn<TablaExtractor, String> mensaje = new TableColumn<>("Mensaje");
        mensaje.setCellValueFactory(c -> c.getValue().mensajeProperty());
        mensaje.setPrefWidth(420);
        tabla.getColumns().addAll(List.of(folio, mensaje));

        MenuItem reextraer = new MenuItem("Volver a extraer");
        reextraer.setOnAction(e -> controller.secondaryAction(tabla));
        MenuItem detalles = new MenuItem("Ver detalles");
        detalles.setOnAction(e -> {
            TablaExtractor te = tabla.getSelectionModel().getSelectedItem();
            Alert alert = new Alert(Alert.AlertType.INFORMATION, String.join("\n", te.getProceso().getErroresDetallados()));
            alert.setHeaderText(te.folioProperty().get() + ": " + te.mensajeProperty().get());
            alert.showAndWait();
        });
        ContextMenu menu = new ContextMenu(reextraer, detalles);
        menu.setOnShowing(e -> menu.getItems().forEach(i -> i.setDisable(tabla.getSelectionModel().isEmpty())));
        tabla.setContextMenu(menu);

        Button play = new Button("Play");
        play.disableProperty().bind(p.disablePlayProperty());
        play.setOnAction(e -> controller.play());
        Button stop = new Button("Stop");
        stop.disableProperty().bind(p.disableStopProperty());
        stop.setOnAction(e -> controller.stop());
        Button configurar = new Button("Configurar");
        configurar.setOnAction(e -> controller.config());
        HBox botones = new HBox(8, play, stop, configurar);
        botones.setPadding(new Insets(8));

        controller.tabla = tabla;
        Stage stage = new Stage();
        stage.setTitle(titulo);
        stage.setScene(new Scene(new BorderPane(tabla, null, null, botones, null), 640, 420));
        controller.inicializarConfiguracion();
        return stage;
    }
}
