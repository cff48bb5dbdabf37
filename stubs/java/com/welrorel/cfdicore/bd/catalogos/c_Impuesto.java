package com.welrorel.cfdicore.bd.catalogos;

/**
 * Sustituto (stand-in) del catálogo c_Impuesto del host.
 */
public class c_Impuesto extends Catalogo {

    public c_Impuesto(String clave, String descripcion, boolean retencion, boolean traslado, String localFederal) {
        super(clave);
    }

    public String getC_Impuesto() {
        return getClave();
    }
}
