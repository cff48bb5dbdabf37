package com.welrorel.cfdicore.txt.comprobante;

/**
 * Sustituto (stand-in) de los datos locales del comprobante del host (no van al CFDI).
 */
public class DatosLocales {

    private String serieFolio;
    private String impresora;

    public String getSerieFolio() {
        return serieFolio;
    }

    public void setSerieFolio(String serieFolio) {
        this.serieFolio = serieFolio;
    }

    public void setImpresora(String impresora) {
        this.impresora = impresora;
    }
}
