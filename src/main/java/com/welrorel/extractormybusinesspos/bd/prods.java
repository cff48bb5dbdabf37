/*
 * Mutable set of seven values, six text fields and one Boolean, each exposed through a plain
 * getter and setter with no validation.
 */
package com.welrorel.extractormybusinesspos.bd;

public class prods {
	private String ARTICULO;
	private String claveprodserv;
	private String UNIDAD;
	private String claveunidad;
	private String DESCRIP;
	/**
	 * Text here, whereas partvta and ventas hold IMPUESTO as a BigDecimal amount.
	 */
	private String IMPUESTO;
	/**
	 * Boxed Boolean with three states: null when never set, true or false; unboxing a null into a
	 * boolean throws NullPointerException.
	 */
	private Boolean LOTE;
	public String getARTICULO() {
		return ARTICULO;
	}
	public void setARTICULO(String ARTICULO) {
		this.ARTICULO = ARTICULO;
	}
	public String getClaveprodserv() {
		return claveprodserv;
	}
	public void setClaveprodserv(String claveprodserv) {
		this.claveprodserv = claveprodserv;
	}
	public String getUNIDAD() {
		return UNIDAD;
	}
	public void setUNIDAD(String UNIDAD) {
		this.UNIDAD = UNIDAD;
	}
	public String getClaveunidad() {
		return claveunidad;
	}
	public void setClaveunidad(String claveunidad) {
		this.claveunidad = claveunidad;
	}
	public String getDESCRIP() {
		return DESCRIP;
	}
	public void setDESCRIP(String DESCRIP) {
		this.DESCRIP = DESCRIP;
	}
	public String getIMPUESTO() {
		return IMPUESTO;
	}
	public void setIMPUESTO(String IMPUESTO) {
		this.IMPUESTO = IMPUESTO;
	}
	public Boolean getLOTE() {
		return LOTE;
	}
	public void setLOTE(Boolean LOTE) {
		this.LOTE = LOTE;
	}
	

}
