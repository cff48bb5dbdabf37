package com.welrorel.cfdicore.txt.Complementos.RecepcionPagos;

import com.welrorel.cfdicore.bd.catalogos.c_Impuesto;
import java.math.BigDecimal;

/**
 * Sustituto (stand-in) de una retención de un pago del host.
 */
public class PagosImpuestosRetenidos {

    private BigDecimal base;
    private c_Impuesto impuestoRetenido;
    private String tipoFactor;
    private BigDecimal tasaCuota;
    private BigDecimal importeRetenido;

    public BigDecimal getBase() {
        return base;
    }

    public void setBase(BigDecimal base) {
        this.base = base;
    }

    public c_Impuesto getImpuestoRetenido() {
        return impuestoRetenido;
    }

    public void setImpuestoRetenido(c_Impuesto impuestoRetenido) {
        this.impuestoRetenido = impuestoRetenido;
    }

    public String getTipoFactor() {
        return tipoFactor;
    }

    public void setTipoFactor(String tipoFactor) {
        this.tipoFactor = tipoFactor;
    }

    public BigDecimal getTasaCuota() {
        return tasaCuota;
    }

    public void setTasaCuota(BigDecimal tasaCuota) {
        this.tasaCuota = tasaCuota;
    }

    public BigDecimal getImporteRetenido() {
        return importeRetenido;
    }

    public void setImporteRetenido(BigDecimal importeRetenido) {
        this.importeRetenido = importeRetenido;
    }
}
