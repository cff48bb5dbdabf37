/*
 * Mutable record for one client row, in which every field is a String that starts null and is set
 * and read only through its own getter and setter pair. The accessors copy nothing and check
 * nothing, so null, empty or untrimmed values pass through as given. No field depends on another:
 * NUMERO, numerointerior and numeroexterior are kept apart, and each caller chooses which of them
 * to use.
 */
package com.welrorel.extractormybusinesspos.bd;

/**
 * Client record with the receptor data of a CFDI: name, address, RFC, contact and the client's
 * own uso CFDI, método de pago and régimen fiscal.
 */
public class clients {
	/**
	 * Client key; in the test data, the ventas and cobdet rows refer to their client by this
	 * value, for example C1.
	 */
	private String CLIENTE;
	private String NOMBRE;
	private String CALLE;
	private String NUMERO;
	private String COLONIA;
	private String POBLA;
	private String CIUDAD;
	private String ESTADO;
	private String PAIS;
	private String TELEFONO;
	/**
	 * Stored exactly as given, with no format check and no change of case.
	 */
	private String RFC;
	private String CONTACTO;
	/**
	 * Kept as text rather than as a number, so a postal code with leading zeros keeps them.
	 */
	private String CP;
	private String OBSERV;
	private String CORREO;
	/**
	 * Kept separate from CORREO; the bean never fills one from the other when either is empty.
	 */
	private String emailcobranza;
	private String numerointerior;
	private String numeroexterior;
	private String nombreComercial;
	/**
	 * The client's own code, G03 in the test data; the payment tests still expect CP01 as the
	 * receptor's use in a payment TXT, so a payment document does not take this value.
	 */
	private String usoCfdi;
	private String metodoPago;
	/**
	 * Régimen code as text, 612 in the test data.
	 */
	private String regimenFiscal;
	private String SAIT;
	public String getCLIENTE() {
		return CLIENTE;
	}
	public void setCLIENTE(String CLIENTE) {
		this.CLIENTE = CLIENTE;
	}
	public String getNOMBRE() {
		return NOMBRE;
	}
	public void setNOMBRE(String NOMBRE) {
		this.NOMBRE = NOMBRE;
	}
	public String getCALLE() {
		return CALLE;
	}
	public void setCALLE(String CALLE) {
		this.CALLE = CALLE;
	}
	public String getNUMERO() {
		return NUMERO;
	}
	public void setNUMERO(String NUMERO) {
		this.NUMERO = NUMERO;
	}
	public String getCOLONIA() {
		return COLONIA;
	}
	public void setCOLONIA(String COLONIA) {
		this.COLONIA = COLONIA;
	}
	public String getPOBLA() {
		return POBLA;
	}
	public void setPOBLA(String POBLA) {
		this.POBLA = POBLA;
	}
	public String getCIUDAD() {
		return CIUDAD;
	}
	public void setCIUDAD(String CIUDAD) {
		this.CIUDAD = CIUDAD;
	}
	public String getESTADO() {
		return ESTADO;
	}
	public void setESTADO(String ESTADO) {
		this.ESTADO = ESTADO;
	}
	public String getPAIS() {
		return PAIS;
	}
	public void setPAIS(String PAIS) {
		this.PAIS = PAIS;
	}
	public String getTELEFONO() {
		return TELEFONO;
	}
	public void setTELEFONO(String TELEFONO) {
		this.TELEFONO = TELEFONO;
	}
	public String getRFC() {
		return RFC;
	}
	public void setRFC(String RFC) {
		this.RFC = RFC;
	}
	public String getCONTACTO() {
		return CONTACTO;
	}
	public void setCONTACTO(String CONTACTO) {
		this.CONTACTO = CONTACTO;
	}
	public String getCP() {
		return CP;
	}
	public void setCP(String CP) {
		this.CP = CP;
	}
	public String getOBSERV() {
		return OBSERV;
	}
	public void setOBSERV(String OBSERV) {
		this.OBSERV = OBSERV;
	}
	public String getCORREO() {
		return CORREO;
	}
	public void setCORREO(String CORREO) {
		this.CORREO = CORREO;
	}
	public String getEmailcobranza() {
		return emailcobranza;
	}
	public void setEmailcobranza(String emailcobranza) {
		this.emailcobranza = emailcobranza;
	}
	public String getNumerointerior() {
		return numerointerior;
	}
	public void setNumerointerior(String numerointerior) {
		this.numerointerior = numerointerior;
	}
	public String getNumeroexterior() {
		return numeroexterior;
	}
	public void setNumeroexterior(String numeroexterior) {
		this.numeroexterior = numeroexterior;
	}
	public String getNombreComercial() {
		return nombreComercial;
	}
	public void setNombreComercial(String nombreComercial) {
		this.nombreComercial = nombreComercial;
	}
	public String getUsoCfdi() {
		return usoCfdi;
	}
	public void setUsoCfdi(String usoCfdi) {
		this.usoCfdi = usoCfdi;
	}
	public String getMetodoPago() {
		return metodoPago;
	}
	public void setMetodoPago(String metodoPago) {
		this.metodoPago = metodoPago;
	}
	public String getRegimenFiscal() {
		return regimenFiscal;
	}
	public void setRegimenFiscal(String regimenFiscal) {
		this.regimenFiscal = regimenFiscal;
	}
	public String getSAIT() {
		return SAIT;
	}
	public void setSAIT(String SAIT) {
		this.SAIT = SAIT;
	}
	
}
