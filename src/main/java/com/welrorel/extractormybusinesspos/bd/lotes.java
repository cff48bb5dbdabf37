package com.welrorel.extractormybusinesspos.bd;

import java.math.BigDecimal;

/**
 * One lot of an article sold, with the customs pedimento it came in under.
 */
public class lotes {
	private String articulo;
	/**
	 * Quantity as BigDecimal, so a fractional amount keeps its exact scale. It is null until set,
	 * like the other fields.
	 */
	private BigDecimal cantidad;
	private String pedimento;
	public String getArticulo() {
		return articulo;
	}
	public void setArticulo(String articulo) {
		this.articulo = articulo;
	}
	public BigDecimal getCantidad() {
		return cantidad;
	}
	public void setCantidad(BigDecimal cantidad) {
		this.cantidad = cantidad;
	}
	public String getPedimento() {
		return pedimento;
	}
	public void setPedimento(String pedimento) {
		this.pedimento = pedimento;
	}
	
}
