/*
 * Mutable row of eight values: two text keys, five BigDecimal amounts and a text note, each with a
 * plain getter and setter that stores the reference as given.
 */
package com.welrorel.extractormybusinesspos.bd;

import java.math.BigDecimal;

public class partvta {
	/**
	 * Text here, while ventas holds its VENTA as an int, so linking rows to a ventas object needs
	 * a conversion.
	 */
	private String VENTA;
	private String ARTICULO;
	/**
	 * All BigDecimal fields start null; arithmetic on an unset one throws NullPointerException, so
	 * callers must set or check them first.
	 */
	private BigDecimal CANTIDAD;
	private BigDecimal PRECIO;
	private BigDecimal COSTO;
	private BigDecimal DESCUENTO;
	private BigDecimal IMPUESTO;
	private String OBSERV;
	public String getVENTA() {
		return VENTA;
	}
	public void setVENTA(String VENTA) {
		this.VENTA = VENTA;
	}
	public String getARTICULO() {
		return ARTICULO;
	}
	public void setARTICULO(String ARTICULO) {
		this.ARTICULO = ARTICULO;
	}
	public BigDecimal getCANTIDAD() {
		return CANTIDAD;
	}
	public void setCANTIDAD(BigDecimal CANTIDAD) {
		this.CANTIDAD = CANTIDAD;
	}
	public BigDecimal getPRECIO() {
		return PRECIO;
	}
	public void setPRECIO(BigDecimal PRECIO) {
		this.PRECIO = PRECIO;
	}
	public BigDecimal getCOSTO() {
		return COSTO;
	}
	public void setCOSTO(BigDecimal COSTO) {
		this.COSTO = COSTO;
	}
	public BigDecimal getDESCUENTO() {
		return DESCUENTO;
	}
	public void setDESCUENTO(BigDecimal DESCUENTO) {
		this.DESCUENTO = DESCUENTO;
	}
	public BigDecimal getIMPUESTO() {
		return IMPUESTO;
	}
	public void setIMPUESTO(BigDecimal IMPUESTO) {
		this.IMPUESTO = IMPUESTO;
	}
	public String getOBSERV() {
		return OBSERV;
	}
	public void setOBSERV(String OBSERV) {
		this.OBSERV = OBSERV;
	}
	
	
}
