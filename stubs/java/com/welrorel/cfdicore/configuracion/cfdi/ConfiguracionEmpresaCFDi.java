package com.welrorel.cfdicore.configuracion.cfdi;

/**
 * Sustituto (stand-in) de la configuración de una empresa (emisor) del host, leída de la tabla Empresas.
 */
public class ConfiguracionEmpresaCFDi {

    private int id_Empresa;
    private String rfc;
    private String razonSocial;
    private String cp;
    private boolean corregirTXT;

    public int getId_Empresa() {
        return id_Empresa;
    }

    public String getRfc() {
        return rfc;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public String getCp() {
        return cp;
    }

    public boolean isCorregirTXT() {
        return corregirTXT;
    }

    @Override
    public String toString() {
        return rfc + " " + razonSocial;
    }
}
