package com.welrorel.cfdicore.txt.comprobante;

import com.welrorel.cfdicore.bd.catalogos.c_TipoRelacion;

/**
 * Sustituto (stand-in) de un comprobante relacionado del host: tipo de relación y el documento
 * (UUID o serie y folio).
 */
public class ComprobanteRelacionado {

    private final c_TipoRelacion tipoRelacion;
    private final String uuid;

    public ComprobanteRelacionado(c_TipoRelacion tipoRelacion, String uuid) {
        this.tipoRelacion = tipoRelacion;
        this.uuid = uuid;
    }
}
