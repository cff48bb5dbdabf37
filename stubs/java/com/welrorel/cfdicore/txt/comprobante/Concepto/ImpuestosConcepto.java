package com.welrorel.cfdicore.txt.comprobante.Concepto;

import com.welrorel.cfdicore.bd.catalogos.c_Impuesto;
import java.math.BigDecimal;

/**
 * Sustituto (stand-in) de un impuesto (trasladado o retenido) de un concepto del host.
 */
public class ImpuestosConcepto {

    private String tipoImpuesto;
    private BigDecimal base;
    private c_Impuesto impuesto;
    private String tipoFactor;
    private BigDecimal tasaCuota;
    private BigDecimal importe;

    public String getTipoImpuesto() {
        return tipoImpuesto;
    }

    public void setTipoImpuesto(String tipoImpuesto) {
        this.tipoImpuesto = tipoImpuesto;
    }

    public BigDecimal getBase() {
        return base;
    }

    public void setBase(BigDecimal base) {
        this.base = base;
    }

    public c_Impuesto getImpuesto() {
        return impuesto;
    }

    public void setImpuesto(c_Impuesto impuesto) {
        this.impuesto = impuesto;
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

    public BigDecimal getImporte() {
        return importe;
    }

    public void setImporte(BigDecimal importe) {
        this.importe = importe;
    }
}
