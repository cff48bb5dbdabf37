package mx.welrorel.sat.cfd._40;

import mx.welrorel.sat.common.ComprobanteCfd;

import org.w3c.dom.Element;

/**
 * Sustituto (stand-in) del comprobante CFDI 4.0 del lector de XML del host.
 */
public class Comprobante extends ComprobanteCfd {

    public Comprobante(Element e) {
        super(e);
    }
}
