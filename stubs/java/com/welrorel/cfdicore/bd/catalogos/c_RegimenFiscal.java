package com.welrorel.cfdicore.bd.catalogos;

import java.time.LocalDate;

/**
 * Sustituto (stand-in) del catálogo c_RegimenFiscal del host.
 */
public class c_RegimenFiscal extends Catalogo {

    public c_RegimenFiscal(String clave, String descripcion, boolean fisica, boolean moral, LocalDate inicioVigencia, LocalDate finVigencia) {
        super(clave);
    }
}
