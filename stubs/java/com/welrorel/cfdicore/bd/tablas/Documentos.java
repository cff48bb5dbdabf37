package com.welrorel.cfdicore.bd.tablas;

import java.math.BigDecimal;

/**
 * Sustituto (stand-in) de la tabla Documentos de la base de datos CFDi del host: un comprobante timbrado.
 */
public class Documentos {

    private int id_Documento;
    private int id_Empresa;
    private String UUID;
    private String serie;
    private String serieL;
    private int folioL;
    private String moneda;
    private BigDecimal tipoCambios;
    private BigDecimal total;

    public int getId_Documento() {
        return id_Documento;
    }

    public String getUUID() {
        return UUID;
    }

    public String getSerieL() {
        return serieL;
    }

    public int getFolioL() {
        return folioL;
    }

    public String getMoneda() {
        return moneda;
    }

    public BigDecimal getTipoCambios() {
        return tipoCambios;
    }

    public BigDecimal getTotal() {
        return total;
    }
}
