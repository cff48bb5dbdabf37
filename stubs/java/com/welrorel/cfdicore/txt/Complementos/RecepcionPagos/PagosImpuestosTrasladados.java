package com.welrorel.cfdicore.txt.Complementos.RecepcionPagos;

import com.welrorel.cfdicore.bd.catalogos.c_Impuesto;
import java.math.BigDecimal;

/**
 * Sustituto (stand-in) de un traslado de un pago del host.
 */
public class PagosImpuestosTrasladados {

    private BigDecimal base;
    private c_Impuesto impuestoTraslado;
    private String tipoFactor;
    private BigDecimal tasaCuota;
    private BigDecimal importeTraslado;

    public BigDecimal getBase() {
        return base;
    }

    public void setBase(BigDecimal base) {
        this.base = base;
    }

    public c_Impuesto getImpuestoTraslado() {
        return impuestoTraslado;
    }

    public void setImpuestoTraslado(c_Impuesto impuestoTraslado) {
        this.impuestoTraslado = impuestoTraslado;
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

    public BigDecimal getImporteTraslado() {
        return importeTraslado;
    }

    public void setImporteTraslado(BigDecimal importeTraslado) {
        this.importeTraslado = importeTraslado;
    }
}
