package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_ClaveUnidad del host.
 */
public class c_ClaveUnidad extends Catalogo {

    public c_ClaveUnidad(String clave, String descripcion, String complemento, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }
}
