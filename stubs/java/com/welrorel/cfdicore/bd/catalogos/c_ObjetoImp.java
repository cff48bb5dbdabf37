package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_ObjetoImp del host.
 */
public class c_ObjetoImp extends Catalogo {

    public c_ObjetoImp(String clave, String descripcion, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }
}
