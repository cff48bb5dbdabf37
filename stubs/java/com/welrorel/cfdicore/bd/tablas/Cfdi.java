package com.welrorel.cfdicore.bd.tablas;

/**
 * Sustituto (stand-in) de la tabla Cfdi de la base de datos CFDi del host: el XML de un CFDI por
 * UUID.
 */
public class Cfdi {

    private String UUID;
    private String CFDi;

    public String getCFDi() {
        return CFDi;
    }
}
