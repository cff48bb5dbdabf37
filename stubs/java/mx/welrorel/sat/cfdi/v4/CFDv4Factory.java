package mx.welrorel.sat.cfdi.v4;

import java.io.InputStream;

import mx.welrorel.sat.cfd._40.Comprobante;
import mx.welrorel.sat.common.CfdCommon;

/**
 * Sustituto (stand-in) del lector de CFDI 4.0 del host.
 */
public class CFDv4Factory {

    public static CfdCommon load(InputStream xml) throws Exception {
        return new CfdCommon(new Comprobante(CfdCommon.leer(xml, "4.0")));
    }
}
