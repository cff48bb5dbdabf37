package com.welrorel.cfdicore.txt.Complementos.RecepcionPagos;

import com.welrorel.cfdicore.bd.catalogos.c_FormaPago;
import com.welrorel.cfdicore.bd.catalogos.c_Moneda;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Sustituto (stand-in) de un pago del complemento de recepción de pagos del host.
 */
public class RecepcionPagos {

    private LocalDateTime fechaPago;
    private c_FormaPago formaPago;
    private c_Moneda moneda;
    private BigDecimal tipoCambio;
    private BigDecimal monto;
    private String numOperación;
    private String rfcEmisor;
    private String nomBanco;
    private String ctaOrdenante;
    private String rfcEmisorBen;
    private String ctaBeneficiario;
    private List<PagoDocumentoRelacionado> documentosRelacionados;
    private List<PagosImpuestosRetenidos> impuestosRetenidos;
    private List<PagosImpuestosTrasladados> impuestosTrasladados;

    public void setFechaPago(LocalDateTime fechaPago) {
        this.fechaPago = fechaPago;
    }

    public void setFormaPago(c_FormaPago formaPago) {
        this.formaPago = formaPago;
    }

    public c_Moneda getMoneda() {
        return moneda;
    }

    public void setMoneda(c_Moneda moneda) {
        this.moneda = moneda;
    }

    public void setTipoCambio(BigDecimal tipoCambio) {
        this.tipoCambio = tipoCambio;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public void setNumOperación(String numOperación) {
        this.numOperación = numOperación;
    }

    public void setRfcEmisor(String rfcEmisor) {
        this.rfcEmisor = rfcEmisor;
    }

    public void setNomBanco(String nomBanco) {
        this.nomBanco = nomBanco;
    }

    public void setCtaOrdenante(String ctaOrdenante) {
        this.ctaOrdenante = ctaOrdenante;
    }

    public void setRfcEmisorBen(String rfcEmisorBen) {
        this.rfcEmisorBen = rfcEmisorBen;
    }

    public void setCtaBeneficiario(String ctaBeneficiario) {
        this.ctaBeneficiario = ctaBeneficiario;
    }

    public List<PagoDocumentoRelacionado> getDocumentosRelacionados() {
        return documentosRelacionados;
    }

    public void setDocumentosRelacionados(List<PagoDocumentoRelacionado> documentosRelacionados) {
        this.documentosRelacionados = documentosRelacionados;
    }

    public List<PagosImpuestosRetenidos> getImpuestosRetenidos() {
        return impuestosRetenidos;
    }

    public void addImpuestosRetenidos(PagosImpuestosRetenidos valor) {
        if (impuestosRetenidos == null) {
            impuestosRetenidos = new ArrayList<>();
        }
        impuestosRetenidos.add(valor);
    }

    public List<PagosImpuestosTrasladados> getImpuestosTrasladados() {
        return impuestosTrasladados;
    }

    public void addImpuestosTrasladados(PagosImpuestosTrasladados valor) {
        if (impuestosTrasladados == null) {
            impuestosTrasladados = new ArrayList<>();
        }
        impuestosTrasladados.add(valor);
    }
}
