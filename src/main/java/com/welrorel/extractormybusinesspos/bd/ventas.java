/*
 * Mutable record of thirty-five values, extending the empty Datos base like cobdet. Every getter
 * returns its field and every setter stores its argument as given, with no checks and no link
 * between fields, so totals, payment slots and dates agree only if callers keep them so.
 * BigDecimal and LocalDateTime are immutable, so sharing the stored references lets no later
 * change leak in. The int and short fields start at 0 and every object field starts at null.
 */
package com.welrorel.extractormybusinesspos.bd;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public class ventas extends Datos{
	/**
	 * Held as an int here, while partvta keeps VENTA as text; an unset object reads 0.
	 */
	private int VENTA;
	private String TIPO_DOC;
	private String serieDocumento;
	/**
	 * Primitive, so unset reads as 0 rather than null.
	 */
	private int NO_REFEREN;
	/**
	 * This class enforces no order between F_EMISION and F_VENC; each is stored independently.
	 */
	private LocalDateTime F_EMISION;
	private LocalDateTime F_VENC;
	private String CLIENTE;
	private String VEND;
	/**
	 * IMPORTE and IMPUESTO are separate fields; nothing here adds them or checks them against the
	 * Pago amounts.
	 */
	private BigDecimal IMPORTE;
	private BigDecimal IMPUESTO;
	private String ESTADO;
	private String OBSERV;
	/**
	 * A short, so values range from -32768 to 32767 and unset reads 0; passing an int value needs
	 * an explicit cast.
	 */
	private short CIERRE;
	/**
	 * An int here but a String in cobdet, so the two must be converted before comparing.
	 */
	private int COBRANZA;
	private String USUHORA;
	private String MONEDA;
	/**
	 * BigDecimal equals also compares scale, so use compareTo for numeric equality of rates and
	 * amounts.
	 */
	private BigDecimal TIPO_CAM;
	private String TipoVenta;
	private String estacion;
	/**
	 * Holds only a text value, not an almacen object.
	 */
	private String almacen;
	/**
	 * Three fixed concept and amount slots; there is no room for a fourth entry, and unused slots
	 * stay null.
	 */
	private String Concepto1;
	private BigDecimal Pago1;
	private String Concepto2;
	private BigDecimal Pago2;
	private String Concepto3;
	private BigDecimal Pago3;
	private String comodin;
	/**
	 * Primitive int, so unset reads as 0.
	 */
	private int OrigenDev;
	private String PEDCLI;
	private String USUARIO;
	private String usoCfdi;
	private String metodoPago;
	private String regimenFiscal;
	private String tipoRelacion;
	/**
	 * One String field, not a collection; any structure inside it is left to callers.
	 */
	private String docsTipoRelacion;

	public int getVENTA() {
		return VENTA;
	}

	public void setVENTA(int vENTA) {
		// The parameter differs in case from the field, so the bare assignment targets the field
		// without this; the same holds for the other setters written this way.
		VENTA = vENTA;
	}

	public String getTIPO_DOC() {
		return TIPO_DOC;
	}

	public void setTIPO_DOC(String TIPO_DOC) {
		this.TIPO_DOC = TIPO_DOC;
	}

	public String getSerieDocumento() {
		return serieDocumento;
	}

	public void setSerieDocumento(String serieDocumento) {
		this.serieDocumento = serieDocumento;
	}

	public int getNO_REFEREN() {
		return NO_REFEREN;
	}

	public void setNO_REFEREN(int NO_REFEREN) {
		this.NO_REFEREN = NO_REFEREN;
	}

	public LocalDateTime getF_EMISION() {
		return F_EMISION;
	}

	public void setF_EMISION(LocalDateTime f_EMISION) {
		F_EMISION = f_EMISION;
	}

	public LocalDateTime getF_VENC() {
		return F_VENC;
	}

	public void setF_VENC(LocalDateTime f_VENC) {
		F_VENC = f_VENC;
	}

	public String getCLIENTE() {
		return CLIENTE;
	}

	public void setCLIENTE(String CLIENTE) {
		this.CLIENTE = CLIENTE;
	}

	public String getVEND() {
		return VEND;
	}

	public void setVEND(String VEND) {
		this.VEND = VEND;
	}

	public BigDecimal getIMPORTE() {
		return IMPORTE;
	}

	public void setIMPORTE(BigDecimal IMPORTE) {
		this.IMPORTE = IMPORTE;
	}

	public BigDecimal getIMPUESTO() {
		return IMPUESTO;
	}

	public void setIMPUESTO(BigDecimal IMPUESTO) {
		this.IMPUESTO = IMPUESTO;
	}

	public String getESTADO() {
		return ESTADO;
	}

	public void setESTADO(String ESTADO) {
		this.ESTADO = ESTADO;
	}

	public String getOBSERV() {
		return OBSERV;
	}

	public void setOBSERV(String OBSERV) {
		this.OBSERV = OBSERV;
	}

	public short getCIERRE() {
		return CIERRE;
	}

	public void setCIERRE(short CIERRE) {
		this.CIERRE = CIERRE;
	}

	public int getCOBRANZA() {
		return COBRANZA;
	}

	public void setCOBRANZA(int COBRANZA) {
		this.COBRANZA = COBRANZA;
	}

	public String getUSUHORA() {
		return USUHORA;
	}

	public void setUSUHORA(String USUHORA) {
		this.USUHORA = USUHORA;
	}

	public String getMONEDA() {
		return MONEDA;
	}

	public void setMONEDA(String MONEDA) {
		this.MONEDA = MONEDA;
	}

	public BigDecimal getTIPO_CAM() {
		return TIPO_CAM;
	}

	public void setTIPO_CAM(BigDecimal TIPO_CAM) {
		this.TIPO_CAM = TIPO_CAM;
	}

	public String getTipoVenta() {
		return TipoVenta;
	}

	public void setTipoVenta(String tipoVenta) {
		TipoVenta = tipoVenta;
	}

	public String getEstacion() {
		return estacion;
	}

	public void setEstacion(String estacion) {
		this.estacion = estacion;
	}

	public String getAlmacen() {
		return almacen;
	}

	public void setAlmacen(String almacen) {
		this.almacen = almacen;
	}

	public String getConcepto1() {
		return Concepto1;
	}

	public void setConcepto1(String concepto1) {
		Concepto1 = concepto1;
	}

	public BigDecimal getPago1() {
		return Pago1;
	}

	public void setPago1(BigDecimal pago1) {
		Pago1 = pago1;
	}

	public String getConcepto2() {
		return Concepto2;
	}

	public void setConcepto2(String concepto2) {
		Concepto2 = concepto2;
	}

	public BigDecimal getPago2() {
		return Pago2;
	}

	public void setPago2(BigDecimal pago2) {
		Pago2 = pago2;
	}

	public String getConcepto3() {
		return Concepto3;
	}

	public void setConcepto3(String concepto3) {
		Concepto3 = concepto3;
	}

	public BigDecimal getPago3() {
		return Pago3;
	}

	public void setPago3(BigDecimal pago3) {
		Pago3 = pago3;
	}

	public String getComodin() {
		return comodin;
	}

	public void setComodin(String comodin) {
		this.comodin = comodin;
	}

	public int getOrigenDev() {
		return OrigenDev;
	}

	public void setOrigenDev(int origenDev) {
		OrigenDev = origenDev;
	}

	public String getPEDCLI() {
		return PEDCLI;
	}

	public void setPEDCLI(String PEDCLI) {
		this.PEDCLI = PEDCLI;
	}

	public String getUSUARIO() {
		return USUARIO;
	}

	public void setUSUARIO(String USUARIO) {
		this.USUARIO = USUARIO;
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

	public String getTipoRelacion() {
		return tipoRelacion;
	}

	public void setTipoRelacion(String tipoRelacion) {
		this.tipoRelacion = tipoRelacion;
	}

	public String getDocsTipoRelacion() {
		return docsTipoRelacion;
	}

	public void setDocsTipoRelacion(String docsTipoRelacion) {
		this.docsTipoRelacion = docsTipoRelacion;
	}

}
