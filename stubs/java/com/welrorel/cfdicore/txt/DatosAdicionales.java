package com.welrorel.cfdicore.txt;

/**
 * Sustituto (stand-in) de una etiqueta de datos adicionales del TXT del host: una etiqueta y su
 * valor, fuera del CFDI.
 */
public class DatosAdicionales {

    private final String etiqueta;
    private final String valor;

    public DatosAdicionales(String etiqueta, String valor) {
        this.etiqueta = etiqueta;
        this.valor = valor;
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    public String getValor() {
        return valor;
    }
}
