package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_ClaveProdServ del host.
 */
public class c_ClaveProdServ extends Catalogo {

    public c_ClaveProdServ(String clave, String descripcion, String complemento, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }
}
