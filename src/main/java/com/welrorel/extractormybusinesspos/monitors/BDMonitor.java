package com.welrorel.extractormybusinesspos.monitors;

import com.welrorel.cfdicore.Util;
import com.welrorel.cfdicore.ValidacionesRegex;
import com.welrorel.cfdicore.bd.ProcesadosDAO;
import com.welrorel.cfdicore.bd.catalogos.c_Moneda;
import com.welrorel.cfdicore.bd.catalogos.c_RegimenFiscal;
import com.welrorel.cfdicore.bd.catalogos.c_UsoCFDI;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionEmpresaCFDi;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionSucursalCFDi;
import com.welrorel.cfdicore.objects.Respuesta;
import com.welrorel.cfdicore.txt.DatosAdicionales;
import com.welrorel.cfdicore.txt.TXT;
import com.welrorel.cfdicore.txt.comprobante.Comprobante;
import com.welrorel.cfdicore.txt.comprobante.Concepto.DetalleConcepto;
import com.welrorel.cfdicore.txt.comprobante.Concepto.ImpuestosConcepto;
import com.welrorel.cfdicore.txt.comprobante.DatosLocales;
import com.welrorel.cfdicore.txt.comprobante.Impuestos.Impuestos;
import com.welrorel.cfdicore.txt.comprobante.Impuestos.ImpuestosTrasladados;
import com.welrorel.cfdicore.txt.comprobante.Receptor;
import com.welrorel.cfdicore.ux.OpenCorasaDialogs;
import com.welrorel.cfdicore.ux.extractor.ExtractorProperties;
import com.welrorel.cfdicore.ux.extractor.TablaExtractor;
import com.welrorel.extractormybusinesspos.bd.Datos;
import com.welrorel.extractormybusinesspos.bd.clients;
import com.welrorel.extractormybusinesspos.bd.dao.MyBusinessBDE;
import com.welrorel.extractormybusinesspos.configuracion.ConfiguracionMBP;
import com.welrorel.extractormybusinesspos.util.ValueHolder;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javafx.application.Platform;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import static java.math.BigDecimal.ZERO;
import static org.apache.commons.lang.StringUtils.normalizeSpace;

public abstract class BDMonitor {

	private final Logger logger = Logger.getLogger(BDMonitor.class);
	//Parametros recibidos en el constructor
	MyBusinessBDE sqlGen;
	ExtractorProperties properties;
	ConfiguracionMBP cfe;
	HashMap<String, Boolean> quienEs;
	//Otros objetos generales de la clase
	boolean flag = true;
	private ConfiguracionCFDi cft;
	private ValidacionesRegex regex;

	BDMonitor(MyBusinessBDE sql, ExtractorProperties properties, ConfiguracionMBP cfe, ConfiguracionCFDi cft, ValidacionesRegex regex, HashMap<String, Boolean> quienEs) {
		this.sqlGen = sql;
		this.properties = properties;
		this.cfe = cfe;
		this.cft = cft;
		this.regex = regex;
		this.quienEs = quienEs;
	}

	public abstract void monitoreo();

	/**
	 * Se obtiene la Serie con base a {@link #cfe} y la serie recibida.
	 *
	 * @param tipoDoc        Tipo de documento recibido en el método {@link #monitoreo()}.
	 * @param serieDocumento serie del documento.
	 * @return serie.
	 */
	String definirSerie(String tipoDoc, String serieDocumento) {

		String serie;

		if (cfe.isSeriesFijas()) {
			switch (tipoDoc) {
				case "I":
					serie = cfe.getSerieFact();
					break;
				case "E":
					serie = cfe.getSerieNc();
					break;
				case "P":
					serie = cfe.getSeriePag();
					break;
				default:
					serie = "";
					break;
			}
		} else {
			//Se toma la serie del documento sin espacios sobrantes, o null si no tiene.
			serie = serieDocumento != null ? normalizeSpace(serieDocumento) : null;
		}


		return serie;
	}

	/**
	 * Se obtiene la {@link ConfiguracionEmpresaCFDi} y la {@link ConfiguracionSucursalCFDi}
	 * en base al CodFiscal o serie.
	 * En caso de que haya error, se muestra el detalle al usuario.
	 *
	 * @param proceso Objeto en donde se almacenan los errores.
	 * @param serie   String con CodFiscal o serie.
	 * @return Objeto de tipo ValueHolder.
	 */
	ValueHolder definirEmpresaSucursal(Respuesta proceso, String serie) {

		ValueHolder holder = new ValueHolder();

		try {
			//Obtener ID de Sucursal
			proceso.addErrorDetallado("Configurando Sucursal.");
			ConfiguracionSucursalCFDi cs = cft.getSucursal(serie);
			holder.setCs(cs);

			// With no branch for the serie, the holder keeps a null empresa and TXT, and callers
			// must check for that.
			if (cs != null) {
				//Obtener la empresa de la sucursal
				proceso.addErrorDetallado("Configurando Empresa.");
				ConfiguracionEmpresaCFDi ce = cft.getEmpresaId(cs.getId_Empresa());

				holder.setCe(ce);

				// The TXT is created with the company's corregirTXT setting, so it needs the
				// empresa found for this sucursal.
				TXT txt = new TXT(ce.isCorregirTXT());
				holder.setTxt(txt);
			}
		} catch (Exception ex) {
			logger.error("No se pudo consultar la empresa y sucursal del documento.", ex);

			proceso.setErrorGeneral("Documento no procesado.");
			proceso.addErrorDetallado("No se pudo consultar la empresa y/o sucursal del documento.");

			OpenCorasaDialogs.openStackTrace(null,
					"No se pudo consultar la empresa y sucursal del documento. Consulte con soporte técnico.", ex);
		}
		return holder;
	}

	/**
	 * Se obtienen los datos locales del TXT del comprobante.
	 * En caso de error al obtener la impresora, se envía null.
	 *
	 * @param proceso  Objeto en donde se almacenan los errores.
	 * @param cierre   Indica si se está procesando un documento de cierre o apertura de caja.
	 * @param serie    Serie del Documento.
	 * @param folio    Folio del Documento.
	 * @param usuario  Usuario del documento.
	 * @param estacion Estación del documento.
	 * @return Objeto de tipo DatosLocales.
	 */
	DatosLocales definirDatosLocales(Respuesta proceso, boolean cierre, String serie, int folio, String usuario, String estacion) {

		proceso.addErrorDetallado("Definiendo datos locales.");

		DatosLocales dl = new DatosLocales();
		// Serie and folio are joined with no separator, e.g. "A" and 125 give "A125"; a null serie
		// gives "null125".
		dl.setSerieFolio(serie + folio);

		String uss = normalizeSpace(usuario);

		try {
			if (cierre) {
				dl.setImpresora("sin impresion");
				// Closing documents get a fixed printer name and a three second pause before
				// continuing.
				Thread.sleep(3000);
			} else {
				dl.setImpresora(normalizeSpace(cfe.getPrintForUser(uss, estacion)));
			}
		} catch (Exception ignored) {
			dl.setImpresora(null);
		}
		proceso.addErrorDetallado("Datos locales configurados correctamente.");
		return dl;
	}

	/**
	 * Se obtiene el Objeto de tipo {@link Receptor}.
	 * Se buscan los datos del cliente con {@link #getClienteDB(Respuesta, String)}
	 * y se definen los datos del Receptor
	 * con {@link #definirDomicilioReceptor(clients, Receptor, TXT)},
	 * {@link #definirRegimenFiscal(String, String, clients)} y
	 * {@link #definirUsoCfdi(String, String, clients)}.
	 *
	 * @param proceso       Objeto en donde se almacenan los errores.
	 * @param txt           Clase que almacena la clase principal del txt.
	 * @param tipoDoc       Tipo de documento recibido en el método {@link #monitoreo()}.
	 * @param claveCliente  Clave de cliente.
	 * @param usoCfdi       Clave del uso cfdi.
	 * @param regimenFiscal Clave del regimen fiscal.
	 * @return Objeto de tipo Receptor.
	 */
	Receptor definirReceptor(Respuesta proceso, TXT txt, String tipoDoc, String claveCliente, String usoCfdi, String regimenFiscal) {
		proceso.addErrorDetallado("Definiendo datos del receptor.");
		Receptor r = new Receptor();

		//Creamos el objeto para el cliente.
		clients cte = getClienteDB(proceso, claveCliente);

		// With no client found the receptor is returned empty and no details are added.
		if (cte != null) {
			//Setear Nombre Comercial del cliente en los DatosAdicionales.
			if (!StringUtils.isBlank(cte.getNombreComercial())) {
				txt.addEtiquetas(new DatosAdicionales("nombrecomercial", cte.getNombreComercial()));
			}

			//Setear SAIT en los DatosAdicionales
			if (!StringUtils.isBlank(cte.getSAIT())) {
				txt.addEtiquetas(new DatosAdicionales("SAIT", cte.getSAIT()));
			}

			r.setClaveCliente(cte.getCLIENTE());
			r.setContacto(cte.getCONTACTO());
			r.setTelefono(cte.getTELEFONO());

			// A valid e-mail in the configuration replaces the client's own e-mail on every
			// receptor.
			if (regex.isCorreo(cfe.getUnEmail())) {
				r.setEmail(cfe.getUnEmail());
			} else {
				r.setEmail(cte.getCORREO());
			}

			if (cte.getRFC() != null) {
				// Dashes and spaces are removed from the RFC and it is written in upper case.
				r.setRfc(cte.getRFC().replace("-", "").replace(" ", "").toUpperCase());
			}

			r.setNombre(Util.fixRazonSocial(cte.getNOMBRE()).toUpperCase(Locale.ROOT));
			r.setCodigoPostal(cte.getCP());


			if (!StringUtils.isBlank(cte.getTELEFONO())) {
				txt.addEtiquetas(new DatosAdicionales("telefonocte", cte.getTELEFONO()));
			}

			//Definir Domicilio del Receptor
			definirDomicilioReceptor(cte, r, txt);

			//Definir Regimen Fiscal del Receptor
			r.setRegimenFiscal(definirRegimenFiscal(tipoDoc, regimenFiscal, cte));

			//Definir Uso CFDI
			r.setUsoCfdi(definirUsoCfdi(tipoDoc, usoCfdi, cte));

			proceso.addErrorDetallado("Receptor definido correctamente.");
		}

		return r;
	}

	/**
	 * Se obtiene el objeto de tipo {@link clients} de la tabla CLIENTES.
	 *
	 * @param proceso      Objeto en donde se almacenan los errores.
	 * @param claveCliente Clave de cliente.
	 * @return Objeto de tipo clients.
	 */
	public abstract clients getClienteDB(Respuesta proceso, String claveCliente);

	/**
	 * Se obtiene el Domicilio del Receptor con base al {@link clients}.
	 * En caso de que en {@link clients#CALLE} y/o {@link clients#NUMERO}
	 * se utilize un # o Int. se tomarán en cuenta.
	 * Los datos que son NULL no se toman en cuenta durante la definición.
	 * Se setean DatosAdicionales en TXT.
	 *
	 * @param cte Objeto de tipo clients.
	 * @param r   Objeto de tipo Receptor.
	 * @param txt Clase que almacena la clase principal del txt.
	 */
	private void definirDomicilioReceptor(clients cte, Receptor r, TXT txt) {
		String calle = null;
		String exterior = null;
		String interior = null;

		if (!StringUtils.isBlank(cte.getCALLE())) {
			// The split runs on the lowercased text, so the street and numbers taken from this
			// split come out in lower case, while those from the "#" split keep their original
			// case.
			String[] aux = cte.getCALLE().toLowerCase().split("no\\.");
			if (aux.length == 1) {
				aux = cte.getCALLE().split("#");
			}
			// When the text has no "no." marker, split on "#" instead; a street like "Juarez #12
			// #3" gives street "Juarez ", exterior "12 " and interior "3". Only the first three
			// pieces are used.
			if (aux.length == 1) {
				calle = aux[0];
			}
			if (aux.length > 1) {
				calle = aux[0];
				exterior = aux[1];
				if (aux.length > 2) {
					interior = aux[2];
				}
			}
		}
		// The NUMERO field is read only when the street text gave no exterior number; otherwise
		// the Numeroexterior and Numerointerior fields are used, and only when Numeroexterior is
		// not blank.
		if (StringUtils.isBlank(exterior) && !StringUtils.isBlank(cte.getNUMERO())) {
			// NUMERO is split on "#" first and, when that yields a single piece, on "Int." (case
			// sensitive), so "120 Int. 4" gives exterior "120 " and interior " 4".
			String[] nums = cte.getNUMERO().split("#");
			if (nums.length == 1) {
				nums = cte.getNUMERO().split("Int\\.");
			}
			exterior = nums[0];
			if (nums.length > 1) {
				interior = nums[1];
			}
		} else if (!StringUtils.isBlank(cte.getNumeroexterior())) {
			exterior = cte.getNumeroexterior();
			interior = cte.getNumerointerior();
		}


		// Null parts become empty text so the lines are built without "null"; a blank but non-null
		// exterior or interior still gets its " No. " or " Int. " prefix.
		calle = calle == null ? "" : calle;
		exterior = exterior == null ? "" : " No. " + exterior;
		interior = interior == null ? "" : " Int. " + interior;
		String colonia = StringUtils.isBlank(cte.getCOLONIA()) ? "" : " Col. " + cte.getCOLONIA();
		String codPos = StringUtils.isBlank(cte.getCP()) ? "" : " CP: " + cte.getCP();

		List<String> rDom = new ArrayList<>();

		// Only null values are left out of the third line; empty strings are still joined and can
		// leave doubled ", " separators.
		if (cte.getPOBLA() != null) {
			rDom.add(cte.getPOBLA());
		}
		if (cte.getCIUDAD() != null) {
			rDom.add(cte.getCIUDAD());
		}
		if (cte.getESTADO() != null) {
			rDom.add(cte.getESTADO());
		}
		if (cte.getPAIS() != null) {
			rDom.add(cte.getPAIS());
		}

		r.setDomicilio1(calle + exterior + interior);
		txt.addEtiquetas(new DatosAdicionales("clidomicilio1", r.getDomicilio1()));

		r.setDomicilio2(colonia + codPos);
		txt.addEtiquetas(new DatosAdicionales("clidomicilio2", r.getDomicilio2()));

		r.setDomicilio3(String.join(", ", rDom));
		txt.addEtiquetas(new DatosAdicionales("clidomicilio3", r.getDomicilio3()));


	}

	/**
	 * Se define el objeto de tipo {@link c_UsoCFDI} dependiendo del tipo de documento.
	 *
	 * @param tipoDoc  Tipo de documento recibido en el método {@link #monitoreo()}.
	 * @param usoCfdi  Clave de Uso Cfdi.
	 * @param cte Cliente Receptor del Documento.
	 * @return Objeto de tipo c_UsoCfdi.
	 */
	public abstract c_UsoCFDI definirUsoCfdi(String tipoDoc, String usoCfdi, clients cte);

	/**
	 * Se define el objeto de tipo {@link c_RegimenFiscal} del receptor.
	 *
	 * @param tipoDoc       Tipo de documento recibido en el método {@link #monitoreo()}.
	 * @param regimenFiscal Clave de regimen fiscal.
	 * @param cte        Cliente Receptor del Documento.
	 * @return Objeto de tipo c_RegimenFiscal.
	 */
	public abstract c_RegimenFiscal definirRegimenFiscal(String tipoDoc, String regimenFiscal, clients cte);

	/**
	 * Se define el resto de datos del {@link Comprobante}.
	 *
	 * @param proceso   Objeto en donde se almacenan los errores.
	 * @param sql       Clase principal para conexión a la BD.
	 * @param cr        Clase que almacena el comprobante.
	 * @param tipoDoc   Tipo de documento recibido en el método {@link #monitoreo()}.
	 * @param datos     Clase que almacena los datos de cada pago.
	 * @param ce        Configuracion Empresa para el comprobante.
	 * @param cs        Configuracion Sucursal para el comprobante.
	 */
	public abstract void definirDatosComprobantes(Respuesta proceso, MyBusinessBDE sql, Comprobante cr, String tipoDoc, Datos datos, ConfiguracionEmpresaCFDi ce, ConfiguracionSucursalCFDi cs);

	/**
	 * Se define el objeto de tipo {@link c_Moneda} dependiendo de lo que se obtenga
	 * tomando en cuenta que si el valor es MN se remplaza por MXN.
	 *
	 * @param claveMoneda String con el valor de la moneda.
	 * @return Objeto de tipo {@link c_Moneda}.
	 */
	c_Moneda definirMoneda(String claveMoneda) {

		c_Moneda moneda;

		// Blank values and the literal text "NULL" read from the database mean no currency.
		if (claveMoneda == null || StringUtils.isBlank(claveMoneda) || claveMoneda.equalsIgnoreCase("NULL")) {
			moneda = null;
		} else if (claveMoneda.equalsIgnoreCase("MN")) {
			moneda = new c_Moneda("MXN", null, null, null, null);
		} else {
			moneda = new c_Moneda(claveMoneda, null, null, null, null);
		}

		return moneda;
	}

	/**
	 * Se obtiene el lugar de expedición dependiendo de los datos de {@link ConfiguracionSucursalCFDi}
	 * y {@link ConfiguracionEmpresaCFDi}.
	 *
	 * @param ce Configuracion Empresa para el comprobante.
	 * @param cs Configuracion Sucursal para el comprobante.
	 * @return String con el código postal.
	 */
	String definirLugarExpedicion(ConfiguracionEmpresaCFDi ce, ConfiguracionSucursalCFDi cs) {
		String lugarExpedicion;

		// The branch postal code is used only when the branch issues the documents; otherwise the
		// company postal code is used.
		if (cs != null && cs.isExpidiendoSucursal()) {
			lugarExpedicion = cs.getcp();
		} else if (ce != null) {
			lugarExpedicion = ce.getCp();
		} else {
			lugarExpedicion = null;
		}

		return lugarExpedicion;
	}

	/**
	 * Obtiene el LocalDateTime con base a la fecha y la hora (HH:mm:ss) que se envían.
	 *
	 * @param fecha  LocalDateTime que se toma de {@link Datos}.
	 * @param usuHora String con la hora del documento.
	 * @return LocalDateTime.
	 */
	LocalDateTime definirFechaEmision(LocalDateTime fecha, String usuHora) {
		LocalDateTime ldt = null;

		String[] auxH = {};

		if (fecha != null) {
			ldt = fecha;
		}
		if (usuHora != null) {
			auxH = usuHora.split(":");
		}

		if (ldt != null) {
			// The hour is applied only when it has at least three parts; a value such as "10:30"
			// leaves the date's own time. Non-numeric parts throw NumberFormatException.
			if (auxH.length >= 3) {
				ldt = ldt.withHour(Integer.parseInt(auxH[0])).withMinute(Integer.parseInt(auxH[1])).withSecond(Integer.parseInt(auxH[2]));
			}
		}


		return ldt;
	}

	/**
	 * Se definen los impuestos del comprobante.
	 *
	 * @param proceso Objeto en donde se almacenan los errores.
	 * @param datos   Clase que almacena los datos de cada pago.
	 * @param cr      Clase que almacena el comprobante.
	 * @return impuestos del {@link Comprobante}.
	 */
	protected abstract Impuestos definirImpuestos(Respuesta proceso, Datos datos, Comprobante cr);

	/**
	 * Se recalculan los importes del {@link Comprobante}.
	 * En caso de que los impuestos sean igual a cero se vuelven null.
	 *
	 * @param proceso Objeto en donde se almacenan los errores.
	 * @param cr      Clase que almacena el comprobante.
	 */
	void recalculoTotales(Respuesta proceso, Comprobante cr) {

		proceso.addErrorDetallado("Recalculando importes");

		// Only positive importes add to the subtotal; zero, negative and null importes are
		// skipped.
		BigDecimal subtotal = cr.getConceptos().stream()
				.filter(con -> con.getImporte() != null && con.getImporte().compareTo(ZERO) > 0)
				.map(DetalleConcepto::getImporte).reduce(ZERO, BigDecimal::add);

		subtotal = subtotal.setScale(2, RoundingMode.HALF_UP);

		BigDecimal descuento = cr.getConceptos().stream()
				.filter(con -> con.getDescuento() != null && con.getDescuento().compareTo(ZERO) > 0)
				.map(DetalleConcepto::getDescuento).reduce(ZERO, BigDecimal::add);
		descuento = descuento.setScale(2, RoundingMode.HALF_UP);


		// Only transferred taxes with a TasaCuota are summed, so concept taxes without a rate do
		// not raise the total. The tax type must not be null or the stream throws.
		BigDecimal impuestosT = cr.getConceptos().stream().filter(con -> con.getImpuestosConcepto() != null)
				.map(DetalleConcepto::getImpuestosConcepto).flatMap(Collection::stream)
				.filter(im -> im.getTipoImpuesto().equals("Trasladado"))
				.filter(im -> im.getTasaCuota() != null).map(ImpuestosConcepto::getImporte)
				.reduce(ZERO, BigDecimal::add);
		impuestosT = impuestosT.setScale(2, RoundingMode.HALF_UP);

		//Impuesto Retenidos
		BigDecimal impuestosR = cr.getConceptos().stream().filter(con -> con.getImpuestosConcepto() != null)
				.map(DetalleConcepto::getImpuestosConcepto).flatMap(Collection::stream)
				.filter(im -> im.getTipoImpuesto().equals("Retenido"))
				.filter(im -> im.getTasaCuota() != null).map(ImpuestosConcepto::getImporte)
				.reduce(ZERO, BigDecimal::add);
		impuestosR = impuestosR.setScale(2, RoundingMode.HALF_UP);


		//Setear impuestos trasladados y retenidos
		if (cr.getImpuestos() != null) {
			Impuestos impuestos = cr.getImpuestos();

			// The transferred totals are kept only when the listed bases add up to more than zero;
			// otherwise the whole transferred block is removed so no empty node is written.
			if (impuestos.getTotalImpuestosTrasladados() != null && impuestos.getListaTrasladados() != null
					&& impuestos.getListaTrasladados().stream().map(ImpuestosTrasladados::getBase).reduce(ZERO, BigDecimal::add).compareTo(ZERO) > 0) {
				impuestos.setTotalImpuestosTrasladados(impuestosT);
			} else {
				impuestos.setTotalImpuestosTrasladados(null);
				impuestos.setListaTrasladados(null);
			}
			// The retained total is replaced by the recalculated sum, and that sum is also set on
			// the first retention in the list, so every retention is merged into that first entry.
			if (impuestos.getTotalImpuestosRetenidos() != null && impuestos.getTotalImpuestosRetenidos().compareTo(ZERO) > 0) {
				impuestos.setTotalImpuestosRetenidos(impuestosR);
				impuestos.getListaRetenidos().get(0).setImporteRetencion(impuestosR);
			} else {
				impuestos.setTotalImpuestosRetenidos(null);
				impuestos.setListaRetenidos(null);
			}

		}

		//Seteo de subtotal, descuento y total.
		cr.setSubtotal(subtotal);
		if (descuento.compareTo(ZERO) > 0) {
			cr.setDescuento(descuento);
		} else {
			cr.setDescuento(null);
		}
		// Total is subtotal minus descuento minus retained taxes plus transferred taxes, e.g.
		// 100.00 - 10.00 - 4.00 + 14.40 = 100.40.
		cr.setTotal(subtotal.subtract(descuento).subtract(impuestosR).add(impuestosT));
	}

	/**
	 * Se obtienen los datos del método {@link #recalculoTotales(Respuesta, Comprobante)},
	 * pero con los datos de MyBusiness.
	 *
	 * @param cr Clase que almacena el comprobante.
	 */
	void totalesMyBusiness(Comprobante cr) {

		// The subtotal from MyBusiness must already be set, since it is used as the starting value
		// without a null check.
		BigDecimal totalBD = cr.getSubtotal();

		if (cr.getImpuestos() != null) {
			if (cr.getImpuestos().getTotalImpuestosTrasladados() != null) {
				totalBD = totalBD.add(cr.getImpuestos().getTotalImpuestosTrasladados());
			}

			if (cr.getImpuestos().getTotalImpuestosRetenidos() != null) {
				totalBD = totalBD.subtract(cr.getImpuestos().getTotalImpuestosRetenidos());
			}
		}

		// The total keeps its own scale when it has fewer than two decimals and is rounded HALF_UP
		// to two otherwise, e.g. 115.005 becomes 115.01 while 115.5 stays 115.5.
		int scale = totalBD.scale() < 2 ? totalBD.scale() : 2;

		cr.setTotal(totalBD.setScale(scale, RoundingMode.HALF_UP));
	}

	/**
	 * Se setean las etiquetas de DatosAdicionales.
	 *
	 * @param txt   Clase que almacena la clase principal del txt.
	 * @param cr    Clase que almacena el comprobante.
	 * @param dt Clase que almacena los datos de cada pago.
	 */
	protected abstract void addEtiquetas(TXT txt, Comprobante cr, Datos dt);

	/**
	 * Se escribe el documento en la ruta TXT.
	 * Si el documento no pasó la validación se escribe en la ruta de errores.
	 * En caso de que sea un documento del PAC no será procesado.
	 *
	 * @param resp    Respuesta que se obtiene de la clase Validacion.
	 * @param txt     Clase que almacena la clase principal del txt.
	 * @param proceso Objeto que almacena los errores.
	 * @param cs      Configuracion sucursal del ticket.
	 * @param ids     Lista con los ID's del documento.
	 */
	void finDocumento(Respuesta resp, TXT txt, Respuesta proceso, ConfiguracionSucursalCFDi cs, List<Integer> ids) {
		String ruta;

		if (resp.isExito()) {
			Boolean auxB = quienEs.get("COA");
			// A missing "COA" entry counts as false, so this check is skipped.
			if (auxB != null && auxB) {
				// Se revisa si el receptor tiene alguno de los siguientes RFC.
				if (txt.getComprobante().getReceptor().getRfc().toUpperCase().equals("FLI081010EK2") || txt.getComprobante().getReceptor().getRfc().toUpperCase().equals("FMD100203JS7") || txt.getComprobante().getReceptor().getRfc().toUpperCase().equals("SVT110323827")) {
					//Sirve para agregar a la tabla procesados.
					ids.forEach(id-> addProcesados(id, txt.getComprobante().getClaveCfdi().getC_TipoDeComprobante()));

					//Mensajes de Validación.
					proceso.setErrorGeneral("El documento del PAC no ha sido timbrado.");
					proceso.addErrorDetallado("El folio " + txt.getComprobante().getDatosLocales().getSerieFolio() + " no se procesará debido a que es una factura de FEL o FD.");

					//Se agrega el objeto de tipo tabla a la observableList.
					TablaExtractor te = new TablaExtractor(txt.getComprobante().getDatosLocales().getSerieFolio(), proceso.getErrorGeneral(), proceso);
					// The table row is added through Platform.runLater because the observable list
					// feeds the JavaFX view and must only change on the UI thread.
					Platform.runLater(() -> properties.registrosProperty().getValue().add(te));

					return;
				}
			}
			// The file name is the serie and folio joined, in the folder for the comprobante type;
			// valid documents go to the pending folder and failed ones to the errors folder.
			ruta = cs.getTxtPendientes(txt.getComprobante().getClaveCfdi().getC_TipoDeComprobante()) + txt.getComprobante().getDatosLocales().getSerieFolio() + ".txt";
			proceso.setErrorGeneral("Documeto procesado correctamente.");
			proceso.addErrorDetallado("El documento se ha procesado de manera correcta.");
		} else {
			ruta = cs.getTxtErrores(txt.getComprobante().getClaveCfdi().getC_TipoDeComprobante()) + txt.getComprobante().getDatosLocales().getSerieFolio() + ".txt";
			proceso.setExito(false);
			proceso.setErrorGeneral("El documento no pasó la validación.");
			if (resp.getErroresDetallados() != null && !resp.getErroresDetallados().isEmpty()) {
				//Errores concatenados a Lista de ErroresDetallados.
				resp.getErroresDetallados().forEach(proceso::addErrorDetallado);
			}
		}


		try {
			File rutaFile = new File(ruta);

			// A failed mkdirs only adds a message; the write is still tried and its exception is
			// reported below.
			if (!rutaFile.getParentFile().exists()) {
				boolean exito = rutaFile.getParentFile().mkdirs();
				if(!exito){
					proceso.addErrorDetallado("No se ha podido crear la carpeta para guardar los archivos.");
				}
			}

			txt.escribirTXT(ruta);

			// Ids are recorded as processed only when the file really exists after writing, so a
			// failed write leaves them to be tried again. Documents that failed validation are
			// also recorded once their error file is written.
			if (rutaFile.exists()) {
				ids.forEach(id-> addProcesados(id, txt.getComprobante().getClaveCfdi().getC_TipoDeComprobante()));
			}
		} catch (Exception e) {
			logger.error("Error al escribir archivo TXT.", e);

			proceso.setExito(false);
			proceso.setErrorGeneral("El documento no pudo escribirse en la ruta.");
			proceso.addErrorDetallado("Error: " + e.getMessage());

			OpenCorasaDialogs.openStackTrace(null, "Error al escribir archivo TXT.", e);
		}


	}

	/**
	 * Se agregan los ids a la tabla {@link ProcesadosDAO} para evitar que sean procesados nuevamente.
	 * En caso de error se muestra el detalle al usuario.
	 *
	 * @param idProceso ID que se pretende ser añadido a la tabla.
	 * @param tipoDocumento Tipo de documento recibido en el método {@link #monitoreo()}.
	 */
	private void addProcesados(int idProceso, String tipoDocumento) {
		// Ids of zero or less are never written to the processed table.
		if (idProceso > 0) {
			try {
				if (tipoDocumento.equalsIgnoreCase("P")) {
					//Los ids de documentos de tipo P se guardan restándoles 999999999.
					idProceso = idProceso - 999999999;
				}
				ProcesadosDAO.addProcesados(String.valueOf(idProceso));
			} catch (Exception e) {
				logger.error("Error al agregar el documento a la tabla de procesados. Consulte con soporte técnico", e);
				OpenCorasaDialogs.openStackTrace("Error al agregar el documento a la tabla de procesados. Consulte con soporte técnico.", e);
			}
		}
	}

	/**
	 * Se cambia la variable {@link #flag}.
	 */
	public void forzarDetener() {
		// Setting flag to false asks the monitoring loop in monitoreo to stop.
		this.flag = false;
	}
}
