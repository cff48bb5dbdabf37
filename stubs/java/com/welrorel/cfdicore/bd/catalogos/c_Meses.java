package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_Meses del host.
 */
public class c_Meses extends Catalogo {

    public c_Meses(String clave, String descripcion, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }
}
