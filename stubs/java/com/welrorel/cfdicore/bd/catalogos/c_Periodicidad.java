package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_Periodicidad del host.
 */
public class c_Periodicidad extends Catalogo {

    public c_Periodicidad(String clave, String descripcion, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }

    public String getC_Periodicidad() {
        return getClave();
    }
}
