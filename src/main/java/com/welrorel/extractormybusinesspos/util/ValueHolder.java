package com.welrorel.extractormybusinesspos.util;

import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionEmpresaCFDi;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionSucursalCFDi;
import com.welrorel.cfdicore.txt.TXT;

/**
 * Holds the empresa, sucursal and TXT that BDMonitor.definirEmpresaSucursal finds for a document;
 * each stays null when it could not be found.
 */
public class ValueHolder {
	/**
	 * There is no constructor, so all three start null. A null left after definirEmpresaSucursal
	 * means that part was not found.
	 */
	private ConfiguracionEmpresaCFDi ce;
	private ConfiguracionSucursalCFDi cs;
	private TXT txt;
	public ConfiguracionEmpresaCFDi getCe() {
		return ce;
	}
	public void setCe(ConfiguracionEmpresaCFDi ce) {
		this.ce = ce;
	}
	public ConfiguracionSucursalCFDi getCs() {
		return cs;
	}
	public void setCs(ConfiguracionSucursalCFDi cs) {
		this.cs = cs;
	}
	public TXT getTxt() {
		return txt;
	}
	public void setTxt(TXT txt) {
		this.txt = txt;
	}
	
}
