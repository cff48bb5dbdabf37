package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_FormaPago del host.
 */
public class c_FormaPago extends Catalogo {

    public c_FormaPago(String clave, String descripcion, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }
}
