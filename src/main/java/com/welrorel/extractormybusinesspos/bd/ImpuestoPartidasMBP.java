/*
 * Mutable holder for one tax entry: a text key plus two BigDecimal amounts, read and written only
 * through plain getters and setters without checks.
 */
package com.welrorel.extractormybusinesspos.bd;

import java.math.BigDecimal;

public class ImpuestoPartidasMBP {
	private String Impuesto;
	private BigDecimal Valor;
	private BigDecimal Base;
	public String getImpuesto() {
		return Impuesto;
	}
	public void setImpuesto(String impuesto) {
		this.Impuesto = impuesto;
	}
	public BigDecimal getValor() {
		return Valor;
	}
	public void setValor(BigDecimal valor) {
		this.Valor = valor;
	}
	public BigDecimal getBase() {
		return Base;
	}
	public void setBase(BigDecimal base) {
		this.Base = base;
	}
	
	
}
