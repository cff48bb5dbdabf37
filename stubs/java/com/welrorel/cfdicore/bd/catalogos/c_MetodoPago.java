package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_MetodoPago del host.
 */
public class c_MetodoPago extends Catalogo {

    public c_MetodoPago(String clave, String descripcion, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }
}
