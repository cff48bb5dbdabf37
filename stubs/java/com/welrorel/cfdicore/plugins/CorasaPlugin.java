package com.welrorel.cfdicore.plugins;

import java.io.IOException;

import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;

/**
 * Sustituto (stand-in) del contrato de los plug-ins del host: el host los carga con ServiceLoader,
 * pone uno por elemento de su menú y llama inicializar() al elegirlo y detener() al cerrar.
 */
public interface CorasaPlugin {

    void inicializar() throws Exception;

    void detener();

    String getNombrePlugin();

    Image getIcono() throws IOException;

    KeyCombination getAccelerator();
}
