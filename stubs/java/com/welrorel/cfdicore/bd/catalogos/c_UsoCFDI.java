package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_UsoCFDI del host.
 */
public class c_UsoCFDI extends Catalogo {

    public c_UsoCFDI(String clave, String descripcion, boolean fisica, boolean moral, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }
}
