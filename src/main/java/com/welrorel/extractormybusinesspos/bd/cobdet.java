/*
 * Mutable record of twenty-one values that extends the empty Datos base. Each getter returns its
 * field and each setter stores its argument as given, with no checks and no derived state, so
 * callers decide what is valid. The three int fields start at 0 and every object field starts at
 * null until set.
 */
package com.welrorel.extractormybusinesspos.bd;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public class cobdet extends Datos{
	/**
	 * Primitive int, so an object never set reads as 0 rather than null, and an unset value cannot
	 * be told apart from an explicit 0.
	 */
	private int id;
	/**
	 * Kept as text here, while ventas keeps its COBRANZA as an int, so matching the two needs a
	 * conversion.
	 */
	private String COBRANZA;
	private String CLIENTE;
	/**
	 * LocalDateTime carries no zone or offset, so the moment it denotes depends on how the caller
	 * reads it.
	 */
	private LocalDateTime FECHA;
	private String TIPO_DOC;
	private String Cargo_ab;
	private String MONEDA;
	/**
	 * BigDecimal equals also compares scale, so 1.0 and 1.00 differ; use compareTo when comparing
	 * this or IMPORTE.
	 */
	private BigDecimal TIP_CAM;
	private String OBSERV;
	private BigDecimal IMPORTE;
	private String no_referen;
	/**
	 * Held as an int, not a boolean or text; unset reads as 0.
	 */
	private int ABONO;
	private String USUARIO;
	/**
	 * Plain text, not parsed into a time type.
	 */
	private String USUHORA;
	private String rfcBancoOrdenante;
	private String nombreCuentaOrdenante;
	private String cuentaOrdenante;
	private String rfcBancoBeneficiario;
	private String cuentaBeneficiario;
	private String serieFE;
	/**
	 * Unset reads as 0, like id and ABONO.
	 */
	private int folioFE;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCOBRANZA() {
		return COBRANZA;
	}
	public void setCOBRANZA(String COBRANZA) {
		this.COBRANZA = COBRANZA;
	}
	public String getCLIENTE() {
		return CLIENTE;
	}
	public void setCLIENTE(String CLIENTE) {
		this.CLIENTE = CLIENTE;
	}
	public LocalDateTime getFECHA() {
		return FECHA;
	}
	public void setFECHA(LocalDateTime FECHA) {
		this.FECHA = FECHA;
	}
	public String getTIPO_DOC() {
		return TIPO_DOC;
	}
	public void setTIPO_DOC(String TIPO_DOC) {
		this.TIPO_DOC = TIPO_DOC;
	}
	public String getCargo_ab() {
		return Cargo_ab;
	}
	public void setCargo_ab(String cargo_ab) {
		this.Cargo_ab = cargo_ab;
	}
	public String getMONEDA() {
		return MONEDA;
	}
	public void setMONEDA(String MONEDA) {
		this.MONEDA = MONEDA;
	}
	public BigDecimal getTIP_CAM() {
		return TIP_CAM;
	}
	public void setTIP_CAM(BigDecimal TIP_CAM) {
		this.TIP_CAM = TIP_CAM;
	}
	public String getOBSERV() {
		return OBSERV;
	}
	public void setOBSERV(String OBSERV) {
		this.OBSERV = OBSERV;
	}
	public BigDecimal getIMPORTE() {
		return IMPORTE;
	}
	public void setIMPORTE(BigDecimal IMPORTE) {
		this.IMPORTE = IMPORTE;
	}
	public String getNo_referen() {
		return no_referen;
	}
	public void setNo_referen(String no_referen) {
		this.no_referen = no_referen;
	}
	public int getABONO() {
		return ABONO;
	}
	/**
	 * The parameter name differs from the field, so the bare assignment writes the field without
	 * this.
	 */
	public void setABONO(int aBONO) {
		ABONO = aBONO;
	}
	public String getUSUARIO() {
		return USUARIO;
	}
	public void setUSUARIO(String USUARIO) {
		this.USUARIO = USUARIO;
	}
	public String getUSUHORA() {
		return USUHORA;
	}
	public void setUSUHORA(String USUHORA) {
		this.USUHORA = USUHORA;
	}
	public String getRfcBancoOrdenante() {
		return rfcBancoOrdenante;
	}
	public void setRfcBancoOrdenante(String rfcBancoOrdenante) {
		this.rfcBancoOrdenante = rfcBancoOrdenante;
	}
	public String getNombreCuentaOrdenante() {
		return nombreCuentaOrdenante;
	}
	public void setNombreCuentaOrdenante(String nombreCuentaOrdenante) {
		this.nombreCuentaOrdenante = nombreCuentaOrdenante;
	}
	public String getCuentaOrdenante() {
		return cuentaOrdenante;
	}
	public void setCuentaOrdenante(String cuentaOrdenante) {
		this.cuentaOrdenante = cuentaOrdenante;
	}
	public String getRfcBancoBeneficiario() {
		return rfcBancoBeneficiario;
	}
	public void setRfcBancoBeneficiario(String rfcBancoBeneficiario) {
		this.rfcBancoBeneficiario = rfcBancoBeneficiario;
	}
	public String getCuentaBeneficiario() {
		return cuentaBeneficiario;
	}
	public void setCuentaBeneficiario(String cuentaBeneficiario) {
		this.cuentaBeneficiario = cuentaBeneficiario;
	}
	public String getSerieFE() {
		return serieFE;
	}
	public void setSerieFE(String serieFE) {
		this.serieFE = serieFE;
	}
	public int getFolioFE() {
		return folioFE;
	}
	public void setFolioFE(int folioFE) {
		this.folioFE = folioFE;
	}
	
	
}
