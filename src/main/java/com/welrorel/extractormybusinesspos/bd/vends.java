/*
 * Mutable pair of text values, a code and a name, with plain getters and setters.
 */
package com.welrorel.extractormybusinesspos.bd;

public class vends {
	private String Vend;
	private String Nombre;
	public String getVend() {
		return Vend;
	}
	public void setVend(String Vend) {
		this.Vend = Vend;
	}
	public String getNombre() {
		return Nombre;
	}
	public void setNombre(String Nombre) {
		this.Nombre = Nombre;
	}

}
