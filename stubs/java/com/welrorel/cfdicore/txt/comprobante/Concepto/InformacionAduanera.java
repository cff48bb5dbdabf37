package com.welrorel.cfdicore.txt.comprobante.Concepto;

/**
 * Sustituto (stand-in) de la información aduanera (pedimento) de un concepto del host.
 */
public class InformacionAduanera {

    private final String numeroPedimento;

    public InformacionAduanera(String numeroPedimento) {
        this.numeroPedimento = numeroPedimento;
    }
}
