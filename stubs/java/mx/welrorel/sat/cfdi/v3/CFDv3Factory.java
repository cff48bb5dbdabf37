package mx.welrorel.sat.cfdi.v3;

import java.io.InputStream;

import mx.welrorel.sat.cfd._33.Comprobante;
import mx.welrorel.sat.common.CfdCommon;

/**
 * Sustituto (stand-in) del lector de CFDI 3.3 del host.
 */
public class CFDv3Factory {

    public static CfdCommon load(InputStream xml) throws Exception {
        return new CfdCommon(new Comprobante(CfdCommon.leer(xml, "3.3")));
    }
}
