package com.welrorel.cfdicore.txt.comprobante.Impuestos;

import com.welrorel.cfdicore.bd.catalogos.c_Impuesto;
import java.math.BigDecimal;

/**
 * Sustituto (stand-in) de un impuesto retenido global del host.
 */
public class ImpuestosRetenidos {

    private c_Impuesto impuestoRetencion;
    private BigDecimal importeRetencion;

    public void setImpuestoRetencion(c_Impuesto impuestoRetencion) {
        this.impuestoRetencion = impuestoRetencion;
    }

    public void setImporteRetencion(BigDecimal importeRetencion) {
        this.importeRetencion = importeRetencion;
    }
}
