package com.welrorel.cfdicore.ux.extractor;

import com.welrorel.cfdicore.objects.Respuesta;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Sustituto (stand-in) de un renglón de la tabla del extractor del host: folio, mensaje y el
 * detalle del proceso.
 */
public class TablaExtractor {

    private final StringProperty folio;
    private final StringProperty mensaje;
    private final Respuesta proceso;

    public TablaExtractor(String folio, String mensaje, Respuesta proceso) {
        this.folio = new SimpleStringProperty(folio);
        this.mensaje = new SimpleStringProperty(mensaje);
        this.proceso = proceso;
    }

    public StringProperty folioProperty() {
        return folio;
    }

    public StringProperty mensajeProperty() {
        return mensaje;
    }

    public Respuesta getProceso() {
        return proceso;
    }
}
