package com.welrorel.cfdicore.ux.extractor;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Sustituto (stand-in) del estado de la ventana del extractor del host: Play empieza habilitado,
 * Stop deshabilitado, y la lista de documentos vacía.
 */
public class ExtractorProperties {

    private final BooleanProperty disablePlay = new SimpleBooleanProperty(false);
    private final BooleanProperty disableStop = new SimpleBooleanProperty(true);
    private final ObjectProperty<ObservableList<TablaExtractor>> registros = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public BooleanProperty disablePlayProperty() {
        return disablePlay;
    }

    public BooleanProperty disableStopProperty() {
        return disableStop;
    }

    public ObjectProperty<ObservableList<TablaExtractor>> registrosProperty() {
        return registros;
    }
}
