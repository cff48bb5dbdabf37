package com.welrorel.cfdicore.txt.Complementos.RecepcionPagos;

import java.math.BigDecimal;

/**
 * Sustituto (stand-in) de los totales del complemento de recepción de pagos del host.
 */
public class RecepcionPagosTotales {

    private BigDecimal totalRetencionesIVA;
    private BigDecimal totalRetencionesISR;
    private BigDecimal totalRetencionesIEPS;
    private BigDecimal totalTrasladosBaseIVA16;
    private BigDecimal totalTrasladosImpuestoIVA16;
    private BigDecimal totalTrasladosBaseIVA8;
    private BigDecimal totalTrasladosImpuestoIVA8;
    private BigDecimal totalTrasladosBaseIVA0;
    private BigDecimal totalTrasladosImpuestoIVA0;
    private BigDecimal totalTrasladosBaseIVAExento;
    private BigDecimal montoTotalPagos;

    public void setTotalRetencionesIVA(BigDecimal totalRetencionesIVA) {
        this.totalRetencionesIVA = totalRetencionesIVA;
    }

    public void setTotalRetencionesISR(BigDecimal totalRetencionesISR) {
        this.totalRetencionesISR = totalRetencionesISR;
    }

    public void setTotalRetencionesIEPS(BigDecimal totalRetencionesIEPS) {
        this.totalRetencionesIEPS = totalRetencionesIEPS;
    }

    public void setTotalTrasladosBaseIVA16(BigDecimal totalTrasladosBaseIVA16) {
        this.totalTrasladosBaseIVA16 = totalTrasladosBaseIVA16;
    }

    public void setTotalTrasladosImpuestoIVA16(BigDecimal totalTrasladosImpuestoIVA16) {
        this.totalTrasladosImpuestoIVA16 = totalTrasladosImpuestoIVA16;
    }

    public void setTotalTrasladosBaseIVA8(BigDecimal totalTrasladosBaseIVA8) {
        this.totalTrasladosBaseIVA8 = totalTrasladosBaseIVA8;
    }

    public void setTotalTrasladosImpuestoIVA8(BigDecimal totalTrasladosImpuestoIVA8) {
        this.totalTrasladosImpuestoIVA8 = totalTrasladosImpuestoIVA8;
    }

    public void setTotalTrasladosBaseIVA0(BigDecimal totalTrasladosBaseIVA0) {
        this.totalTrasladosBaseIVA0 = totalTrasladosBaseIVA0;
    }

    public void setTotalTrasladosImpuestoIVA0(BigDecimal totalTrasladosImpuestoIVA0) {
        this.totalTrasladosImpuestoIVA0 = totalTrasladosImpuestoIVA0;
    }

    public void setTotalTrasladosBaseIVAExento(BigDecimal totalTrasladosBaseIVAExento) {
        this.totalTrasladosBaseIVAExento = totalTrasladosBaseIVAExento;
    }

    public void setMontoTotalPagos(BigDecimal montoTotalPagos) {
        this.montoTotalPagos = montoTotalPagos;
    }
}
