package com.welrorel.cfdicore.ux.extractor;

import javafx.scene.control.TableView;

/**
 * Sustituto (stand-in) del controlador base de la ventana del extractor del host. OpenExtractor le
 * da la tabla y llama inicializarConfiguracion() una vez al construir la ventana.
 */
public abstract class ExtractorController {

    protected final ExtractorProperties properties = new ExtractorProperties();
    protected TableView<TablaExtractor> tabla;

    public abstract void inicializarConfiguracion();

    public abstract void play();

    public abstract void stop();

    public abstract void config();

    public abstract void secondaryAction(TableView<TablaExtractor> tabla);
}
