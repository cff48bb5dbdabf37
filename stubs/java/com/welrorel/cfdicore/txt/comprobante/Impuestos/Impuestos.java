package com.welrorel.cfdicore.txt.comprobante.Impuestos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Sustituto (stand-in) de los impuestos globales del comprobante del host.
 */
public class Impuestos {

    private BigDecimal totalImpuestosRetenidos;
    private BigDecimal totalImpuestosTrasladados;
    private List<ImpuestosRetenidos> listaRetenidos;
    private List<ImpuestosTrasladados> listaTrasladados;

    public BigDecimal getTotalImpuestosRetenidos() {
        return totalImpuestosRetenidos;
    }

    public void setTotalImpuestosRetenidos(BigDecimal totalImpuestosRetenidos) {
        this.totalImpuestosRetenidos = totalImpuestosRetenidos;
    }

    public BigDecimal getTotalImpuestosTrasladados() {
        return totalImpuestosTrasladados;
    }

    public void setTotalImpuestosTrasladados(BigDecimal totalImpuestosTrasladados) {
        this.totalImpuestosTrasladados = totalImpuestosTrasladados;
    }

    public List<ImpuestosRetenidos> getListaRetenidos() {
        return listaRetenidos;
    }

    public void setListaRetenidos(List<ImpuestosRetenidos> listaRetenidos) {
        this.listaRetenidos = listaRetenidos;
    }

    public void addListaRetenidos(ImpuestosRetenidos valor) {
        if (listaRetenidos == null) {
            listaRetenidos = new ArrayList<>();
        }
        listaRetenidos.add(valor);
    }

    public List<ImpuestosTrasladados> getListaTrasladados() {
        return listaTrasladados;
    }

    public void setListaTrasladados(List<ImpuestosTrasladados> listaTrasladados) {
        this.listaTrasladados = listaTrasladados;
    }

    public void addListaTrasladados(ImpuestosTrasladados valor) {
        if (listaTrasladados == null) {
            listaTrasladados = new ArrayList<>();
        }
        listaTrasladados.add(valor);
    }
}
