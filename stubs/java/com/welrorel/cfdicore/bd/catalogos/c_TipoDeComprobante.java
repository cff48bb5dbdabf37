package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_TipoDeComprobante del host.
 */
public class c_TipoDeComprobante extends Catalogo {

    public c_TipoDeComprobante(String clave, String descripcion, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }

    public String getC_TipoDeComprobante() {
        return getClave();
    }
}
