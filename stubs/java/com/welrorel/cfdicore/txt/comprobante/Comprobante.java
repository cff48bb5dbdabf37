package com.welrorel.cfdicore.txt.comprobante;

import com.welrorel.cfdicore.bd.catalogos.c_FormaPago;
import com.welrorel.cfdicore.bd.catalogos.c_MetodoPago;
import com.welrorel.cfdicore.bd.catalogos.c_Moneda;
import com.welrorel.cfdicore.bd.catalogos.c_TipoDeComprobante;
import com.welrorel.cfdicore.txt.Complementos.Complementos;
import com.welrorel.cfdicore.txt.comprobante.Concepto.DetalleConcepto;
import com.welrorel.cfdicore.txt.comprobante.Impuestos.Impuestos;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Sustituto (stand-in) de el comprobante del TXT del host.
 */
public class Comprobante {

    private c_TipoDeComprobante claveCfdi;
    private LocalDateTime fechaEmision;
    private String lugarExpedicion;
    private String exportacion;
    private c_FormaPago formaPago;
    private String condicionPago;
    private c_MetodoPago metodoPago;
    private c_Moneda moneda;
    private BigDecimal tipoCambio;
    private BigDecimal subtotal;
    private BigDecimal descuento;
    private BigDecimal total;
    private InformacionGlobal informacionGlobal;
    private List<ComprobanteRelacionado> comprobanteRelacionado;
    private Receptor receptor;
    private List<DetalleConcepto> conceptos;
    private Impuestos impuestos;
    private List<Complementos> complementos;
    private DatosLocales datosLocales;

    public c_TipoDeComprobante getClaveCfdi() {
        return claveCfdi;
    }

    public void setClaveCfdi(c_TipoDeComprobante claveCfdi) {
        this.claveCfdi = claveCfdi;
    }

    public LocalDateTime getFechaEmision() {
        return fechaEmision;
    }

    public void setFechaEmision(LocalDateTime fechaEmision) {
        this.fechaEmision = fechaEmision;
    }

    public String getLugarExpedicion() {
        return lugarExpedicion;
    }

    public void setLugarExpedicion(String lugarExpedicion) {
        this.lugarExpedicion = lugarExpedicion;
    }

    public String getExportacion() {
        return exportacion;
    }

    public void setExportacion(String exportacion) {
        this.exportacion = exportacion;
    }

    public c_FormaPago getFormaPago() {
        return formaPago;
    }

    public void setFormaPago(c_FormaPago formaPago) {
        this.formaPago = formaPago;
    }

    public String getCondicionPago() {
        return condicionPago;
    }

    public void setCondicionPago(String condicionPago) {
        this.condicionPago = condicionPago;
    }

    public c_MetodoPago getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(c_MetodoPago metodoPago) {
        this.metodoPago = metodoPago;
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

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getDescuento() {
        return descuento;
    }

    public void setDescuento(BigDecimal descuento) {
        this.descuento = descuento;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public InformacionGlobal getInformacionGlobal() {
        return informacionGlobal;
    }

    public void setInformacionGlobal(InformacionGlobal informacionGlobal) {
        this.informacionGlobal = informacionGlobal;
    }

    public void setComprobanteRelacionado(List<ComprobanteRelacionado> comprobanteRelacionado) {
        this.comprobanteRelacionado = comprobanteRelacionado;
    }

    public Receptor getReceptor() {
        return receptor;
    }

    public void setReceptor(Receptor receptor) {
        this.receptor = receptor;
    }

    public List<DetalleConcepto> getConceptos() {
        return conceptos;
    }

    public void setConceptos(List<DetalleConcepto> conceptos) {
        this.conceptos = conceptos;
    }

    public Impuestos getImpuestos() {
        return impuestos;
    }

    public void setImpuestos(Impuestos impuestos) {
        this.impuestos = impuestos;
    }

    public List<Complementos> getComplementos() {
        return complementos;
    }

    public void addComplementos(Complementos valor) {
        if (complementos == null) {
            complementos = new ArrayList<>();
        }
        complementos.add(valor);
    }

    public DatosLocales getDatosLocales() {
        return datosLocales;
    }

    public void setDatosLocales(DatosLocales datosLocales) {
        this.datosLocales = datosLocales;
    }
}
