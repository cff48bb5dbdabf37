package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_TipoRelacion del host.
 */
public class c_TipoRelacion extends Catalogo {

    public c_TipoRelacion(String clave, String descripcion, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }
}
