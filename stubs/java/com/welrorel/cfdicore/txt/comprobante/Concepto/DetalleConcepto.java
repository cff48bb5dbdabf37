package com.welrorel.cfdicore.txt.comprobante.Concepto;

import com.welrorel.cfdicore.bd.catalogos.c_ClaveProdServ;
import com.welrorel.cfdicore.bd.catalogos.c_ClaveUnidad;
import com.welrorel.cfdicore.bd.catalogos.c_ObjetoImp;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Sustituto (stand-in) de un concepto del comprobante del host.
 */
public class DetalleConcepto {

    private c_ClaveProdServ claveProdServ;
    private String claveArticulo;
    private BigDecimal cantidad;
    private c_ClaveUnidad claveUnidad;
    private String unidad;
    private String descripcion;
    private BigDecimal valorUnitario;
    private BigDecimal importe;
    private BigDecimal descuento;
    private c_ObjetoImp objetoImp;
    private List<ImpuestosConcepto> impuestosConcepto;
    private List<InformacionAduanera> informacionAduanera;

    public c_ClaveProdServ getClaveProdServ() {
        return claveProdServ;
    }

    public void setClaveProdServ(c_ClaveProdServ claveProdServ) {
        this.claveProdServ = claveProdServ;
    }

    public void setClaveArticulo(String claveArticulo) {
        this.claveArticulo = claveArticulo;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public c_ClaveUnidad getClaveUnidad() {
        return claveUnidad;
    }

    public void setClaveUnidad(c_ClaveUnidad claveUnidad) {
        this.claveUnidad = claveUnidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public BigDecimal getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(BigDecimal valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public BigDecimal getImporte() {
        return importe;
    }

    public void setImporte(BigDecimal importe) {
        this.importe = importe;
    }

    public BigDecimal getDescuento() {
        return descuento;
    }

    public void setDescuento(BigDecimal descuento) {
        this.descuento = descuento;
    }

    public c_ObjetoImp getObjetoImp() {
        return objetoImp;
    }

    public void setObjetoImp(c_ObjetoImp objetoImp) {
        this.objetoImp = objetoImp;
    }

    public List<ImpuestosConcepto> getImpuestosConcepto() {
        return impuestosConcepto;
    }

    public void setImpuestosConcepto(List<ImpuestosConcepto> impuestosConcepto) {
        this.impuestosConcepto = impuestosConcepto;
    }

    public void addImpuestosConcepto(ImpuestosConcepto valor) {
        if (impuestosConcepto == null) {
            impuestosConcepto = new ArrayList<>();
        }
        impuestosConcepto.add(valor);
    }

    public List<InformacionAduanera> getInformacionAduanera() {
        return informacionAduanera;
    }

    public void setInformacionAduanera(List<InformacionAduanera> informacionAduanera) {
        this.informacionAduanera = informacionAduanera;
    }
}
