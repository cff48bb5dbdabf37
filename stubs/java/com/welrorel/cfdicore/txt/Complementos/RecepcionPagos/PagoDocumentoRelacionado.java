package com.welrorel.cfdicore.txt.Complementos.RecepcionPagos;

import com.welrorel.cfdicore.bd.catalogos.c_Moneda;
import com.welrorel.cfdicore.bd.catalogos.c_ObjetoImp;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Sustituto (stand-in) de un documento relacionado de un pago del host.
 */
public class PagoDocumentoRelacionado {

    private String idDocumento;
    private String serie;
    private String folio;
    private c_Moneda moneda;
    private BigDecimal tipoCambio;
    private BigInteger numParcialidad;
    private BigDecimal impSaldoAnt;
    private BigDecimal impPagado;
    private BigDecimal impSaldoInsoluto;
    private c_ObjetoImp objetoImp;
    private List<PagosImpuestosRetenidos> impuestosRetenidos;
    private List<PagosImpuestosTrasladados> impuestosTrasladados;

    public void setIdDocumento(String idDocumento) {
        this.idDocumento = idDocumento;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public void setFolio(String folio) {
        this.folio = folio;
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

    public void setNumParcialidad(BigInteger numParcialidad) {
        this.numParcialidad = numParcialidad;
    }

    public BigDecimal getImpSaldoAnt() {
        return impSaldoAnt;
    }

    public void setImpSaldoAnt(BigDecimal impSaldoAnt) {
        this.impSaldoAnt = impSaldoAnt;
    }

    public BigDecimal getImpPagado() {
        return impPagado;
    }

    public void setImpPagado(BigDecimal impPagado) {
        this.impPagado = impPagado;
    }

    public BigDecimal getImpSaldoInsoluto() {
        return impSaldoInsoluto;
    }

    public void setImpSaldoInsoluto(BigDecimal impSaldoInsoluto) {
        this.impSaldoInsoluto = impSaldoInsoluto;
    }

    public void setObjetoImp(c_ObjetoImp objetoImp) {
        this.objetoImp = objetoImp;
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
