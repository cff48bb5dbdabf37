/*
 * Stores only the currency key and drops every other argument.
 */
package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_Moneda del host.
 */
public class c_Moneda extends Catalogo {

    public c_Moneda(String clave, String descripcion, String complemento, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }

    public String getC_Moneda() {
        return getClave();
    }
}
