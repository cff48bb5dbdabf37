/*
 * Mutable pair of text values, a code and its description, with plain getters and setters and no
 * validation.
 */
package com.welrorel.extractormybusinesspos.bd;

public class almacen {
	private String Almacen;
	private String Descrip;
	public String getAlmacen() {
		return Almacen;
	}
	public void setAlmacen(String almacen) {
		this.Almacen = almacen;
	}
	public String getDescrip() {
		return Descrip;
	}
	public void setDescrip(String descrip) {
		this.Descrip = descrip;
	}

}
