/*
 * Turns the payment rows (cobdet) read through PagosDAO into payment CFDI documents. monitoreo
 * lists the rows of a date window and groups them by client and ABONO. For each group it builds a
 * comprobante with fixed zero-amount header data, one concept and a payment complement. The
 * complement holds a single payment whose related documents are resolved from issued invoices:
 * prior balance, paid amount and installment come from the COBRANZA history, taxes are prorated
 * from the invoice XML, and the totals are summed from those related documents. The inherited flag
 * is polled between groups to stop, UI updates go through Platform.runLater, and the ids list is
 * filled while the complement is built, before finDocumento receives it.
 */
package com.welrorel.extractormybusinesspos.monitors;

import com.welrorel.cfdicore.Conversion;
import com.welrorel.cfdicore.ValidacionesRegex;
import com.welrorel.cfdicore.bd.CfdiDAO;
import com.welrorel.cfdicore.bd.DocumentosDAO;
import com.welrorel.cfdicore.bd.catalogos.c_ClaveProdServ;
import com.welrorel.cfdicore.bd.catalogos.c_ClaveUnidad;
import com.welrorel.cfdicore.bd.catalogos.c_FormaPago;
import com.welrorel.cfdicore.bd.catalogos.c_Impuesto;
import com.welrorel.cfdicore.bd.catalogos.c_ObjetoImp;
import com.welrorel.cfdicore.bd.catalogos.c_RegimenFiscal;
import com.welrorel.cfdicore.bd.catalogos.c_TipoDeComprobante;
import com.welrorel.cfdicore.bd.catalogos.c_UsoCFDI;
import com.welrorel.cfdicore.bd.tablas.Documentos;
import com.welrorel.cfdicore.bd.tablas.Pagos;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionEmpresaCFDi;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionSucursalCFDi;
import com.welrorel.cfdicore.objects.Respuesta;
import com.welrorel.cfdicore.txt.Complementos.Complementos;
import com.welrorel.cfdicore.txt.Complementos.RecepcionPagos.PagoDocumentoRelacionado;
import com.welrorel.cfdicore.txt.Complementos.RecepcionPagos.PagosImpuestosRetenidos;
import com.welrorel.cfdicore.txt.Complementos.RecepcionPagos.PagosImpuestosTrasladados;
import com.welrorel.cfdicore.txt.Complementos.RecepcionPagos.PagosPadre;
import com.welrorel.cfdicore.txt.Complementos.RecepcionPagos.RecepcionPagos;
import com.welrorel.cfdicore.txt.Complementos.RecepcionPagos.RecepcionPagosTotales;
import com.welrorel.cfdicore.txt.DatosAdicionales;
import com.welrorel.cfdicore.txt.TXT;
import com.welrorel.cfdicore.txt.comprobante.Comprobante;
import com.welrorel.cfdicore.txt.comprobante.Concepto.DetalleConcepto;
import com.welrorel.cfdicore.txt.comprobante.DatosLocales;
import com.welrorel.cfdicore.txt.comprobante.Impuestos.Impuestos;
import com.welrorel.cfdicore.txt.comprobante.Receptor;
import com.welrorel.cfdicore.ux.OpenCorasaDialogs;
import com.welrorel.cfdicore.ux.extractor.ExtractorProperties;
import com.welrorel.cfdicore.ux.extractor.TablaExtractor;
import com.welrorel.extractormybusinesspos.bd.Datos;
import com.welrorel.extractormybusinesspos.bd.clients;
import com.welrorel.extractormybusinesspos.bd.cobdet;
import com.welrorel.extractormybusinesspos.bd.dao.MyBusinessBDE;
import com.welrorel.extractormybusinesspos.bd.dao.PagosDAO;
import com.welrorel.extractormybusinesspos.bd.ventas;
import com.welrorel.extractormybusinesspos.configuracion.ConfiguracionMBP;
import com.welrorel.extractormybusinesspos.util.ValueHolder;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;

import mx.welrorel.sat.cfdi.v3.CFDv3Factory;
import mx.welrorel.sat.cfdi.v4.CFDv4Factory;
import mx.welrorel.sat.common.CfdCommon;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Fills the payment-specific hooks of BDMonitor: client lookup, CFDI use, tax regime, document
 * data, taxes and tags. It also adds the private builders for the payment complement. It relies on
 * the inherited flag, cfe, properties and sqlGen members and on the base helpers definirSerie,
 * definirMoneda, definirFechaEmision, definirLugarExpedicion, definirEmpresaSucursal and
 * finDocumento.
 */
public class PagosBDMonitor extends BDMonitor {
    
    private final Logger logger = Logger.getLogger(PagosBDMonitor.class);
    /**
     * Same object handed to the base constructor, kept with its payment type so countDocumentos,
     * getDocumentos, getCliente and getDocumentosPorCobranza can be called without further casts.
     */
    private PagosDAO sql;

    public PagosBDMonitor(MyBusinessBDE sql, ExtractorProperties properties, ConfiguracionMBP cfe, ConfiguracionCFDi cft, ValidacionesRegex regex, HashMap<String, Boolean> quienEs) {
        super(sql, properties, cfe, cft, regex, quienEs);
        // The cast requires the caller to pass a PagosDAO; any other MyBusinessBDE raises
        // ClassCastException here, after the base constructor has already run.
        this.sql = (PagosDAO)sql;
    }

    @Override
    public void monitoreo() {
        // The window is symmetric around today. With getDiasMonitoreo() = 3, a run on day 10 gives
        // desde = day 7 at 00:00:00 and hasta = day 13 at 23:59:59.
        LocalDateTime desde = LocalDateTime.now().minusDays(cfe.getDiasMonitoreo()).withHour(0).withMinute(0).withSecond(0);
        LocalDateTime hasta = LocalDateTime.now().plusDays(cfe.getDiasMonitoreo()).withHour(23).withMinute(59).withSecond(59);
        // flag is checked before any query, so a stop requested between cycles skips the whole
        // run; it is checked again per client and per abono below.
        if (!flag) {
            return;
        }
        //Codigo para traer la lista de pagos (complementos) y traer su respectivo tipo de pago.
        Integer count = sql.countDocumentos(desde, hasta, 0);
        // The count gates the cycle: zero or a negative count ends it before any delay and before
        // the listing query.
        if (count <= 0) {
            return;
        }
        // Waits the configured delay, then closes the connection that served the count before the
        // listing query is issued. An interrupt during the sleep prints the trace and ends the
        // cycle with nothing processed.
        try {
            Thread.sleep(cfe.getDelayMs());
            sql.getConnection().close();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            return;
        }
        logger.trace("Conteo Pago: " + count);
        List<cobdet> pagos;
        // A second delay runs before listing, with the same interrupt handling.
        try {
            Thread.sleep(cfe.getDelayMs());
            // getPagos returns null when the query fails, after it has logged the error and shown
            // the dialog; the cycle then ends, as it does for sales.
            pagos = getPagos(desde, hasta);
            if (pagos == null) {
                return;
            }
            logger.trace("Lista pagos: " + pagos.size());
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            return;
        }

        // Drops null rows and rows whose TIPO_DOC maps to no payment form, that is, where
        // definirFormaPago returns null. Every remaining row can therefore supply a form of
        // payment to the complement. pags is the single source for all the grouping below.
        List<cobdet> pags = pagos.stream()
                .filter(pg -> pg != null).filter(pg -> definirFormaPago(pg.getTIPO_DOC()) != null)
                .collect(Collectors.toList());

        // One payment document is built per distinct client and ABONO pair. Client keys are
        // compared case-insensitively, so they are upper-cased before distinct() and the same
        // client written in two casings is visited once.
        pags.stream()
                .map(cobdet::getCLIENTE)
                .map(String::toUpperCase)
                .distinct()
                .forEach(cl -> {
                    // Si se pide que se detenga la ejecución, dejar de realizar los demás pagos.
                    if (!flag) {
                        return;
                    }
                    // Within one client, each distinct ABONO value starts its own document. The
                    // rows that share it are gathered again when the complement is built.
                    pags.stream()
                            .filter(p -> p.getCLIENTE().equalsIgnoreCase(cl))
                            .map(cobdet::getABONO)
                            .distinct()
                            .forEach(abono -> {

                                if (!flag) {
                                    return;
                                }

                                // ids starts empty for each document. definirRecepcionPagosList
                                // fills it with the id of every row in the group, and it then goes
                                // to finDocumento, so the complement must be built before
                                // finDocumento is called.
                                List<Integer> ids = new ArrayList<>();

                                // The first row of the client and abono group supplies the header
                                // data: FE series and folio, user, client key and observations.
                                // The other rows only add amounts and related documents through
                                // the complement.
                                cobdet p = pags.stream()
                                        .filter(pg -> pg.getCLIENTE().equalsIgnoreCase(cl))
                                        .filter(pg -> pg.getABONO() == abono)
                                        .findFirst().orElse(null);

                                // Disables the stop control while this document is built; the
                                // runLater at the end re-enables it. Both are queued on the JavaFX
                                // thread and run there in the order posted, not in step with this
                                // loop.
                                Platform.runLater(() -> properties.disableStopProperty().setValue(true));

                                // A stop requested after the control was disabled, or a group
                                // without a row, ends this document before any data is built.
                                if (!flag || p == null) {
                                    return;
                                }

                                //Se hace válida la respuesta de forma predeterminada.
                                Respuesta proceso = new Respuesta();
                                // proceso gathers progress messages through addErrorDetallado, and
                                // helpers such as getClienteDB mark it failed. It starts as a
                                // success, so only a failing step changes it.
                                proceso.setExito(true);

                                //Para pagos, el tipo de documento es pago genérico
                                Comprobante cr = new Comprobante();
                                proceso.addErrorDetallado("Obteniendo tipo de documento.");
                                // The payment type key from Conversion.getClaveCFDI("P") is used
                                // to pick the series and becomes the comprobante type in
                                // definirDatosComprobantes.
                                String tipoDoc = Conversion.getClaveCFDI("P");

                                //Serie del tipo de documento
                                proceso.addErrorDetallado("Obteniendo serie del documento.");
                                // The series comes from the payment type and the row's FE series,
                                // and the folio is the row's FE folio as is. serie + folio also
                                // labels the row added to the extractor table.
                                String serie = definirSerie(tipoDoc, p.getSerieFE());
                                int folio = p.getFolioFE();

                                //Se verifica si la empresa y sucursal del documento existe en la BD newCFDi
                                ValueHolder holder = definirEmpresaSucursal(proceso, serie);
                                TXT txt = holder.getTxt();
                                ConfiguracionEmpresaCFDi ce = holder.getCe();
                                ConfiguracionSucursalCFDi cs = holder.getCs();

                                if (ce != null) {
                                    //Datos complementarios al comprobante, no necesarios en este caso
                                    DatosLocales dl = definirDatosLocales(proceso, false, serie, folio, p.getUSUARIO(), null);
                                    cr.setDatosLocales(dl);

                                    //Receptor de la factura
                                    //Se fuerza el uso del CFDI para efecto de pagos
                                    Receptor r = definirReceptor(proceso, txt, tipoDoc, p.getCLIENTE(), "CP01", null);
                                    cr.setReceptor(r);

                                    // Header data is fixed for payment documents. The field sql is
                                    // passed as the DAO argument.
                                    definirDatosComprobantes(proceso, sql, cr, tipoDoc, p, ce, cs);

                                    // A payment comprobante carries exactly one zero-amount
                                    // concept.
                                    cr.setConceptos(procesarVentaConceptos(proceso));

                                    // definirImpuestos returns null, so the comprobante gets no
                                    // tax node; taxes exist only inside the complement.
                                    Impuestos impuestos = definirImpuestos(proceso, p, cr);
                                    cr.setImpuestos(impuestos);

                                    //Método para definir etiquetas alfanuméricas
                                    addEtiquetas(txt, cr, p);

                                    //Definir complemento de pagos
                                    cr.addComplementos(definirComplementoPagosPadre(pags.stream()
                                            .filter(pg -> pg.getABONO() == abono)
                                            .filter(pg -> pg.getCLIENTE().equalsIgnoreCase(cl))
                                            .collect(Collectors.toList()),
                                            ce, cs, ids));

                                    //Se agrega el comprobante previamente definido a la instancia del TXT
                                    txt.setComprobante(cr);

                                    //Se valida la estructura y datos del TXT
                                    Respuesta resp = txt.validar();

                                    finDocumento(resp, txt, proceso, cs, ids);

                                    // The table row is created whether or not validation
                                    // succeeded; its status text is proceso's general error.
                                    TablaExtractor te = new TablaExtractor(serie + folio, proceso.getErrorGeneral(), proceso);

                                    //Se agrega el documento a la cola de la tabla
                                    Platform.runLater(() -> properties.registrosProperty().getValue().add(te));
                                }

                                // Re-enables stop after each handled group, including groups
                                // skipped for lack of a company configuration.
                                Platform.runLater(() -> properties.disableStopProperty().setValue(false));

                            });
                });
        // Also reached when a stop request cut the loops short, because the returns inside the
        // lambdas only end the current client or abono iteration.
        sql.getConnection().close();
    }

    
    /**
     * Lists the window's payment rows, using the same third argument as the count. Any exception
     * is logged, shown in a stack-trace dialog and turned into a null result.
     */
    private List<cobdet> getPagos(LocalDateTime desde, LocalDateTime hasta) {
        List<cobdet> vtas = null;
        try {
            vtas = sql.getDocumentos(desde, hasta, 0);
        } catch (Exception e) {
            logger.error("Error al consultar ventas pendientes. Consulte con soporte técnico.", e);
            OpenCorasaDialogs.openStackTrace("Error al consultar ventas pendientes. Consulte con soporte técnico.", e);
        }
        return vtas;
    }
    
    /**
     * Loads the client record for the receptor. On an exception it returns null and marks proceso
     * failed, with the general error "Error en receptor." and the exception message as detail.
     */
    @Override
    public clients getClienteDB(Respuesta proceso, String claveCliente) {
        //Se hace la consulta para traer al cliente de la venta
        clients cte = null;
        try {
            cte = sql.getCliente(claveCliente);
        } catch (Exception e) {
            logger.error("Error al traer al receptor del documento.", e);
            //Se modifica el objeto con la respuesta de error.
            proceso.setExito(false);
            proceso.setErrorGeneral("Error en receptor.");
            proceso.addErrorDetallado("Error al traer al receptor del documento: " + e.getMessage());
        }

        return cte;
    }

    /**
     * Ignores its arguments: every payment document uses CFDI use CP01.
     */
    @Override
    public c_UsoCFDI definirUsoCfdi(String tipoDoc, String claveUso, clients cte) {
        return new c_UsoCFDI("CP01", null, true, true, null, null);
    }

    /**
     * Picks the regime in order: the given key, then the client's own regime, then null. A value
     * counts as missing when it is blank or reads "NULL" in any case after trimming, so " null "
     * is skipped. cte is read only when the given key is missing, and must then be non-null.
     */
    @Override
    public c_RegimenFiscal definirRegimenFiscal(String tipoDoc, String claveRegimen, clients cte) {
        c_RegimenFiscal regimenFiscal;
        if (!StringUtils.isBlank(claveRegimen) && !claveRegimen.trim().equalsIgnoreCase("NULL")) {
            regimenFiscal = new c_RegimenFiscal(claveRegimen, null, true, true, null, null);
        } else if (!StringUtils.isBlank(cte.getRegimenFiscal()) && !cte.getRegimenFiscal().trim().equalsIgnoreCase("NULL")) {
            regimenFiscal = new c_RegimenFiscal(cte.getRegimenFiscal(), null, true, true, null, null);
        } else {
            regimenFiscal = null;
        }
        return regimenFiscal;
    }

    /**
     * Sets the fixed header of a payment comprobante. Payment form, condition, method, discount
     * and exchange rate are null; currency is XXX; subtotal and total are zero; the export key is
     * 01; the issue date is the current time. The expedition place comes from ce and cs. datos
     * must be a cobdet for the cast, although none of its fields are read here.
     */
    @Override
    public void definirDatosComprobantes(Respuesta proceso, MyBusinessBDE sql, Comprobante cr, String tipoDoc, Datos datos, ConfiguracionEmpresaCFDi ce, ConfiguracionSucursalCFDi cs) {
        cobdet p = (cobdet) datos;
        proceso.addErrorDetallado("Definiendo datos del comprobante.");

        /*--- Tipo de comprobante ---*/
        cr.setClaveCfdi(new c_TipoDeComprobante(tipoDoc, null, null, null));

        /*--- Forma de pago ---*/
        cr.setFormaPago(null);

        /*--- Condicion de pagos ---*/
        cr.setCondicionPago(null);

        /*--- Método de pago ---*/
        cr.setMetodoPago(null);

        /*--- Descuento 
        Este tiene que ir null
        ---*/
        cr.setDescuento(null);

        /*--- Moneda ---*/
        cr.setMoneda(definirMoneda("XXX"));

        /*--- Tipo de cambio ---*/
        cr.setTipoCambio(null);

        /*--- Subtotal ---*/
        cr.setSubtotal(BigDecimal.ZERO);

        /*--- Total ---*/
        cr.setTotal(BigDecimal.ZERO);

        /*--- Lugar de expedicion ---*/
        cr.setLugarExpedicion(definirLugarExpedicion(ce, cs));

        /*--- Fecha de emision ---*/
        cr.setFechaEmision(LocalDateTime.now());

        /*--- Comprobante relacionado ---*/
        cr.setComprobanteRelacionado(null);
        
        cr.setExportacion("01");

        proceso.addErrorDetallado("Datos del comprobante definidos.");
    }

    /**
     * Payments carry no comprobante-level taxes; monitoreo sets this null on the comprobante.
     */
    @Override
    protected Impuestos definirImpuestos(Respuesta proceso, Datos datos, Comprobante cr) {
        return null;
    }

    //Concepto único del complemento de pago, sin impuestos
    private List<DetalleConcepto> procesarVentaConceptos(Respuesta proceso) {
        // The concept uses fixed catalog keys for product/service, unit and tax object, with
        // quantity one and zero value, so it adds nothing to the comprobante's zero totals.
        proceso.addErrorDetallado("Definiendo concepto único para complemento de pago.");

        List<DetalleConcepto> concs = new ArrayList<>();
        DetalleConcepto con = new DetalleConcepto();

        /*-- Clave producto/servicio ---*/
        con.setClaveProdServ(new c_ClaveProdServ("84111506", null, null, null, null));

        /*-- Clave artículo -- */
        con.setClaveArticulo(null);

        /*-- Cantidad ---*/
        con.setCantidad(BigDecimal.ONE);

        /*-- Clave de unidad ---*/
        con.setClaveUnidad(new c_ClaveUnidad("ACT", null, null, null, null));

        /*-- Unidad ---*/
        con.setUnidad(null);

        /*-- Descripcion ---*/
        con.setDescripcion("Pago");

        /*-- Valor unitario ---*/
        con.setValorUnitario(BigDecimal.ZERO);

        /*-- Importe ---*/
        con.setImporte(BigDecimal.ZERO);

        /*-- Descuento ---*/
        con.setDescuento(null);

        /*-- Impuestos ---*/
        con.setImpuestosConcepto(null);

        /*-- Objeto de impuesto. -- */
        con.setObjetoImp(new c_ObjetoImp("01", null, null, null));

        //Se agrega el concepto a la lista
        concs.add(con);

        return concs;
    }

    /**
     * Adds the row's observations as an OBS label only when OBSERV is not blank, so empty or
     * whitespace-only notes add nothing.
     */
    @Override
    //Implementación personalizada.
    protected void addEtiquetas(TXT txt, Comprobante cr, Datos datos) {
        cobdet p = (cobdet) datos;
        //Se agregan observaciones alfanuméricas a las etiquetas del TXT
        if (!StringUtils.isBlank(p.getOBSERV())) {
            txt.addEtiquetas(new DatosAdicionales("OBS", p.getOBSERV()));
        }
    }

    /**
     * Builds the payment list first, because the totals are computed from its related documents.
     * The totals may come back null when computing them throws; the list is set on the complement
     * either way.
     */
    private Complementos definirComplementoPagosPadre(List<cobdet> cobdets, ConfiguracionEmpresaCFDi ce, ConfiguracionSucursalCFDi cs, List<Integer> ids) {
        PagosPadre pagosPadre = new PagosPadre();

        List<RecepcionPagos> pagos = definirRecepcionPagosList(cobdets, ce, cs, ids);

        /*--- Totales del complemento de pagos ---*/
        pagosPadre.setRecepcionPagosTotales(definirRecepcionPagosTotales(pagos));
        pagosPadre.setPagos(pagos);

        return pagosPadre;
    }

    /**
     * Each total is summed over the taxes of every related document, not over the payment-level
     * groups. A total with no matching value stays null rather than zero. Keys 002, 001 and 003
     * are the ones the existing labels call IVA, ISR and IEPS.
     */
    private RecepcionPagosTotales definirRecepcionPagosTotales(List<RecepcionPagos> pagos) {
        RecepcionPagosTotales totales = new RecepcionPagosTotales();

        /*--- Iva retenido ---*/
        totales.setTotalRetencionesIVA(groupRetencionByImpuesto(pagos, "002"));

        /*--- ISR Retenido ---*/
        totales.setTotalRetencionesISR(groupRetencionByImpuesto(pagos, "001"));

        /*--- IEPS Retenido ---*/
        totales.setTotalRetencionesIEPS(groupRetencionByImpuesto(pagos, "003"));

        /*--- Total traslado base IVA 16% ---*/
        totales.setTotalTrasladosBaseIVA16(groupIvaTrasladoByBase(pagos, new BigDecimal("0.16")));

        /*--- Total traslado impuesto IVA 16% ---*/
        totales.setTotalTrasladosImpuestoIVA16(groupIvaTrasladoByImporte(pagos, new BigDecimal("0.16")));

        /*--- Total traslado base IVA 8% ---*/
        totales.setTotalTrasladosBaseIVA8(groupIvaTrasladoByBase(pagos, new BigDecimal("0.08")));

        /*--- Total traslado impuesto IVA 8% ---*/
        totales.setTotalTrasladosImpuestoIVA8(groupIvaTrasladoByImporte(pagos, new BigDecimal("0.08")));

        /*--- Total traslado base IVA 0% ---*/
        totales.setTotalTrasladosBaseIVA0(groupIvaTrasladoByBase(pagos, BigDecimal.ZERO));

        /*--- Total traslado impuesto IVA 0% ---*/
        totales.setTotalTrasladosImpuestoIVA0(groupIvaTrasladoByImporte(pagos, BigDecimal.ZERO));
        
        // Exempt IVA base is the sum of the bases of 002 transfers whose factor type is Exento,
        // left unscaled. The count check keeps the field null when no such base exists. An
        // exception in this block or the next makes the method return null and discards the totals
        // already set.
        try {
            if (pagos.stream()
                    .map(RecepcionPagos::getDocumentosRelacionados)
                    .flatMap(List::stream)
                    .map(PagoDocumentoRelacionado::getImpuestosTrasladados)
                    .flatMap(List::stream)
                    .filter(r -> r.getImpuestoTraslado().getC_Impuesto().equalsIgnoreCase("002"))
                    .filter(r -> r.getTipoFactor().equalsIgnoreCase("Exento"))
                    .map(PagosImpuestosTrasladados::getBase)
                    .filter(Objects::nonNull).count() > 0) {
                totales.setTotalTrasladosBaseIVAExento(
                        pagos.stream()
                                .map(RecepcionPagos::getDocumentosRelacionados)
                                .flatMap(List::stream)
                                .map(PagoDocumentoRelacionado::getImpuestosTrasladados)
                                .flatMap(List::stream)
                                .filter(r -> r.getImpuestoTraslado().getC_Impuesto().equalsIgnoreCase("002"))
                                .filter(r -> r.getTipoFactor().equalsIgnoreCase("Exento"))
                                .map(PagosImpuestosTrasladados::getBase)
                                .filter(Objects::nonNull)
                                .reduce(BigDecimal.ZERO, BigDecimal::add)
                );
            }
        } catch (Exception ex) {
            return null;
        }

        // MontoTotalPagos sums the payment amounts, which definirRecepcionPagosList already
        // rounded to 2 decimals; with one payment it equals that payment's Monto. Null amounts are
        // skipped, and an all-null list leaves the field unset.
        try {
            if (pagos.stream()
                    .map(RecepcionPagos::getMonto)
                    .filter(Objects::nonNull).count() > 0) {
                totales.setMontoTotalPagos(
                        pagos.stream()
                                .map(RecepcionPagos::getMonto)
                                .filter(Objects::nonNull)
                                .reduce(BigDecimal.ZERO, BigDecimal::add)
                );
            }
        } catch (Exception ex) {
            return null;
        }
        return totales;

    }

    /**
     * Sums the retained amounts for one tax key across all related documents and rounds to 2
     * decimals HALF_DOWN: 12.345 becomes 12.34 and 12.346 becomes 12.35. Both no match and an
     * exception return null, so a caller cannot tell them apart.
     */
    private BigDecimal groupRetencionByImpuesto(List<RecepcionPagos> pagos, String claveImpuesto) {
        try {
            if (pagos.stream()
                    .map(RecepcionPagos::getDocumentosRelacionados)
                    .flatMap(List::stream)
                    .map(PagoDocumentoRelacionado::getImpuestosRetenidos)
                    .flatMap(List::stream)
                    .filter(r -> r.getImpuestoRetenido().getC_Impuesto().equalsIgnoreCase(claveImpuesto))
                    .map(PagosImpuestosRetenidos::getImporteRetenido)
                    .filter(Objects::nonNull).count() > 0) {
                return pagos.stream()
                        .map(RecepcionPagos::getDocumentosRelacionados)
                        .flatMap(List::stream)
                        .map(PagoDocumentoRelacionado::getImpuestosRetenidos)
                        .flatMap(List::stream)
                        .filter(r -> r.getImpuestoRetenido().getC_Impuesto().equalsIgnoreCase(claveImpuesto))
                        .map(PagosImpuestosRetenidos::getImporteRetenido)
                        .filter(Objects::nonNull)
                        .reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, RoundingMode.HALF_DOWN);
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Sums the bases of IVA (002) transfers whose rate equals tasa by compareTo, so 0.160000
     * matches 0.16 whatever the scale. Example: bases 100.004 and 50.003 at 0.160000 give 150.007,
     * which rounds HALF_DOWN to 150.01. Null transfers and null bases are skipped; no match or an
     * exception yields null.
     */
    private BigDecimal groupIvaTrasladoByBase(List<RecepcionPagos> pagos, BigDecimal tasa) {
        try {
            if (pagos.stream()
                    .map(RecepcionPagos::getDocumentosRelacionados)
                    .flatMap(List::stream)
                    .map(PagoDocumentoRelacionado::getImpuestosTrasladados)
                    .flatMap(List::stream)
                    .filter(Objects::nonNull)
                    .filter(t -> t.getImpuestoTraslado().getC_Impuesto().equalsIgnoreCase("002"))
                    .filter(t -> t.getTasaCuota().compareTo(tasa) == 0)
                    .map(PagosImpuestosTrasladados::getBase)
                    .filter(Objects::nonNull).count() > 0) {
                return pagos.stream()
                        .map(RecepcionPagos::getDocumentosRelacionados)
                        .flatMap(List::stream)
                        .map(PagoDocumentoRelacionado::getImpuestosTrasladados)
                        .flatMap(List::stream)
                        .filter(Objects::nonNull)
                        .filter(t -> t.getImpuestoTraslado().getC_Impuesto().equalsIgnoreCase("002"))
                        .filter(t -> t.getTasaCuota().compareTo(tasa) == 0)
                        .map(PagosImpuestosTrasladados::getBase)
                        .filter(Objects::nonNull)
                        .reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, RoundingMode.HALF_DOWN);
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    /**
     * Same selection as groupIvaTrasladoByBase, but it sums the transferred amounts instead of the
     * bases. Example: 16% amounts 80.000000 and 48.000000 give 128.00.
     */
    private BigDecimal groupIvaTrasladoByImporte(List<RecepcionPagos> pagos, BigDecimal tasa) {

        try {
            if (pagos.stream()
                    .map(RecepcionPagos::getDocumentosRelacionados)
                    .flatMap(List::stream)
                    .map(PagoDocumentoRelacionado::getImpuestosTrasladados)
                    .flatMap(List::stream)
                    .filter(t -> t.getImpuestoTraslado().getC_Impuesto().equalsIgnoreCase("002"))
                    .filter(t -> t.getTasaCuota().compareTo(tasa) == 0)
                    .map(PagosImpuestosTrasladados::getImporteTraslado)
                    .filter(Objects::nonNull).count() > 0) {
                return pagos.stream()
                        .map(RecepcionPagos::getDocumentosRelacionados)
                        .flatMap(List::stream)
                        .map(PagoDocumentoRelacionado::getImpuestosTrasladados)
                        .flatMap(List::stream)
                        .filter(t -> t.getImpuestoTraslado().getC_Impuesto().equalsIgnoreCase("002"))
                        .filter(t -> t.getTasaCuota().compareTo(tasa) == 0)
                        .map(PagosImpuestosTrasladados::getImporteTraslado)
                        .filter(Objects::nonNull)
                        .reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, RoundingMode.HALF_DOWN);
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    /**
     * Builds exactly one payment for the whole group. Date (from FECHA and USUHORA), form of
     * payment, currency, exchange rate and bank data all come from the first row, so cobdets must
     * not be empty. Monto sums every row's IMPORTE with HALF_UP to 2 decimals: 100.005 and 50.000
     * give 150.01.
     */
    private List<RecepcionPagos> definirRecepcionPagosList(List<cobdet> cobdets, ConfiguracionEmpresaCFDi ce, ConfiguracionSucursalCFDi cs, List<Integer> ids) {
        List<RecepcionPagos> pagos = new ArrayList<>();

        RecepcionPagos pago = new RecepcionPagos();

        cobdet cob = cobdets.get(0);

        /*--- Fecha del pago ---*/
        pago.setFechaPago(definirFechaEmision(cob.getFECHA(), cob.getUSUHORA()));

        /*--- Forma pago ---*/
        pago.setFormaPago(definirFormaPago(cob.getTIPO_DOC()));

        /*--- Moneda ---*/
        pago.setMoneda(definirMoneda(cob.getMONEDA()));

        /*--- Tipo de cambio ---*/
        if (pago.getMoneda().getC_Moneda().equalsIgnoreCase("MXN")) {
            pago.setTipoCambio(BigDecimal.ONE);
        } else if (pago.getMoneda() != null && pago.getMoneda().getC_Moneda() != null && !pago.getMoneda().getC_Moneda().equalsIgnoreCase("MXN")) {
            pago.setTipoCambio(cob.getTIP_CAM());
        }

        /*--- Monto del pago ---*/
        pago.setMonto(
                cobdets.stream()
                        .map(cobdet::getIMPORTE)
                        .reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, RoundingMode.HALF_UP));

        // Bank and operation fields are optional. Each is copied from the first row only when not
        // blank, so empty strings never reach the complement.
        if (!StringUtils.isBlank(cob.getNo_referen())) {
            pago.setNumOperación(cob.getNo_referen());
        }

        if (!StringUtils.isBlank(cob.getRfcBancoOrdenante())) {
            pago.setRfcEmisor(cob.getRfcBancoOrdenante());
        }

        if (!StringUtils.isBlank(cob.getNombreCuentaOrdenante())) {
            pago.setNomBanco(cob.getNombreCuentaOrdenante());
        }

        if (!StringUtils.isBlank(cob.getCuentaOrdenante())) {
            pago.setCtaOrdenante(cob.getCuentaOrdenante());
        }

        if (!StringUtils.isBlank(cob.getRfcBancoBeneficiario())) {
            pago.setRfcEmisorBen(cob.getRfcBancoBeneficiario());
        }

        if (!StringUtils.isBlank(cob.getCuentaBeneficiario())) {
            pago.setCtaBeneficiario(cob.getCuentaBeneficiario());
        }

        // There may be fewer related documents than rows, because rows of 0.01 or less are dropped
        // there, while Monto above still counts them.
        List<PagoDocumentoRelacionado> docRel = definirDocumentosRelacionadosList(cobdets, ce);

        pago.setDocumentosRelacionados(docRel);

        //Estos métodos ayudan a la extracción de datos para los totales del complemento de pagos
        docRel.stream()
                .map(PagoDocumentoRelacionado::getImpuestosRetenidos)
                .filter(Objects::nonNull)
                .flatMap(List::stream)
                .forEach(r -> {
                    // Groups the retained taxes of all related documents by rate, tax key and
                    // factor type. A match is updated in place; otherwise a new group is created.
                    // Base and amount accumulate, so two 0.040000 retentions with bases 500 and
                    // 300 end as one group with base 800.
                    PagosImpuestosRetenidos retenidos;
                    if (pago.getImpuestosRetenidos() != null) {
                        retenidos = pago.getImpuestosRetenidos().stream()
                                .filter(ir -> ir.getTasaCuota().compareTo(r.getTasaCuota()) == 0)
                                .filter(ir -> ir.getImpuestoRetenido().getC_Impuesto().equalsIgnoreCase(r.getImpuestoRetenido().getC_Impuesto()))
                                .filter(ir -> ir.getTipoFactor().equalsIgnoreCase(r.getTipoFactor()))
                                .findAny().orElse(new PagosImpuestosRetenidos());
                    } else {
                        retenidos = new PagosImpuestosRetenidos();
                    }

                    retenidos.setBase(retenidos.getBase() == null ? r.getBase() : retenidos.getBase().add(r.getBase()));
                    retenidos.setImpuestoRetenido(new c_Impuesto(r.getImpuestoRetenido().getC_Impuesto(), null, true, true, null));
                    retenidos.setTipoFactor(r.getTipoFactor());
                    retenidos.setTasaCuota(r.getTasaCuota());
                    retenidos.setImporteRetenido(retenidos.getImporteRetenido() == null ? r.getImporteRetenido() : retenidos.getImporteRetenido().add(r.getImporteRetenido()));

                    // A group already in the list is updated in place and not appended again.
                    // While the getter still returns null, each group is new and is appended,
                    // which creates the list.
                    if (pago.getImpuestosRetenidos() == null || !pago.getImpuestosRetenidos().contains(retenidos)) {
                        pago.addImpuestosRetenidos(retenidos);
                    }
                });

        docRel.stream()
                .map(PagoDocumentoRelacionado::getImpuestosTrasladados)
                .filter(Objects::nonNull)
                .flatMap(List::stream)
                .forEach(r -> {
                    // Same grouping for transferred taxes: rate by compareTo, tax key and factor
                    // type ignoring case, with base and amount summed.
                    PagosImpuestosTrasladados trasladados;
                    if (pago.getImpuestosTrasladados() != null) {
                        trasladados = pago.getImpuestosTrasladados().stream()
                                .filter(ir -> ir.getTasaCuota().compareTo(r.getTasaCuota()) == 0)
                                .filter(ir -> ir.getImpuestoTraslado().getC_Impuesto().equalsIgnoreCase(r.getImpuestoTraslado().getC_Impuesto()))
                                .filter(ir -> ir.getTipoFactor().equalsIgnoreCase(r.getTipoFactor()))
                                .findAny().orElse(new PagosImpuestosTrasladados());
                    } else {
                        trasladados = new PagosImpuestosTrasladados();
                    }

                    trasladados.setBase(trasladados.getBase() == null ? r.getBase() : trasladados.getBase().add(r.getBase()));
                    trasladados.setImpuestoTraslado(new c_Impuesto(r.getImpuestoTraslado().getC_Impuesto(), null, true, true, null));
                    trasladados.setTipoFactor(r.getTipoFactor());
                    trasladados.setTasaCuota(r.getTasaCuota());
                    trasladados.setImporteTraslado(trasladados.getImporteTraslado() == null ? r.getImporteTraslado() : trasladados.getImporteTraslado().add(r.getImporteTraslado()));

                    if (pago.getImpuestosTrasladados() == null || !pago.getImpuestosTrasladados().contains(trasladados)) {
                        pago.addImpuestosTrasladados(trasladados);
                    }
                });

        // Only when the branch PAC is "FEL" are the payment-level bases and amounts rounded to 2
        // decimals HALF_UP, so 500.004999 becomes 500.00. For any other PAC they keep the 6
        // decimals the related documents carry. The related documents themselves are not rounded
        // here.
        if (cs.getPAC().equals("FEL")) {
            //Se redondean los importes a 2 decimales 
            if (pago.getImpuestosTrasladados() != null) {
                pago.getImpuestosTrasladados().forEach(it -> {
                    it.setBase(it.getBase().setScale(2, RoundingMode.HALF_UP));
                    it.setImporteTraslado(it.getImporteTraslado().setScale(2, RoundingMode.HALF_UP));
                });
            }
            if (pago.getImpuestosRetenidos() != null) {
                pago.getImpuestosRetenidos().forEach(ir -> {
                    ir.setBase(ir.getBase().setScale(2, RoundingMode.HALF_UP));
                    ir.setImporteRetenido(ir.getImporteRetenido().setScale(2, RoundingMode.HALF_UP));
                });
            }
        }

        //Se agrega el pago a la lista y se agregan los IDs de los cobdets procesados
        pagos.add(pago);
        // Every row's id goes into ids, including rows dropped from the related documents for
        // small amounts. The list is shared with monitoreo, which passes it to finDocumento.
        ids.addAll(cobdets.stream().map(cobdet::getId).collect(Collectors.toList()));

        return pagos;
    }

    /**
     * Expects all rows to share one client and abono. Each row's COBRANZA must parse as an int:
     * the sale lookup runs outside the try below, so a bad value throws out of the stream and out
     * of monitoreo.
     */
    private List<PagoDocumentoRelacionado> definirDocumentosRelacionadosList(List<cobdet> cobdets, ConfiguracionEmpresaCFDi ce) {

        // Turns each row into a related document. When the issued invoice is found, it is
        // identified by its UUID with balances and proportional taxes. Otherwise only the
        // identifier series+NO_REFEREN is set, and only when the sale is found.
        return cobdets
                .stream()
                //Se descartan los cobdets con importe de 0.01 o menos
                .filter(cob -> cob.getIMPORTE().setScale(2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.01")) > 0)
                .map(cob -> {
                    // Rows reach here only when their amount, rounded HALF_UP to 2 decimals, is
                    // above 0.01: 0.014 rounds to 0.01 and is dropped, 0.015 rounds to 0.02 and is
                    // kept.
                    PagoDocumentoRelacionado documentoRelacionado = new PagoDocumentoRelacionado();

                    // The sale is fetched through sqlGen by the row's COBRANZA and may be null. A
                    // null sale also makes convertirVentaDocumento return null, and the related
                    // document then keeps no identifier.
                    ventas v = this.sqlGen.getVentaResumidaPorCobranza(Integer.parseInt(cob.getCOBRANZA()));

                    Documentos documento = convertirVentaDocumento(v, ce);
                    if (documento != null) {
                        documentoRelacionado.setIdDocumento(documento.getUUID());

                        //La serie solo se agrega si el documento la tiene.
                        if (!StringUtils.isBlank(documento.getSerieL())) {
                            documentoRelacionado.setSerie(documento.getSerieL());
                        }
                        documentoRelacionado.setFolio(String.valueOf(documento.getFolioL()));

                        //Definiendo moneda
                        documentoRelacionado.setMoneda(definirMoneda(documento.getMoneda()));

                        // The related document's exchange rate is 1 for MXN and otherwise the
                        // invoice's own rate.
                        if (documentoRelacionado.getMoneda().getC_Moneda().equalsIgnoreCase("MXN")) {
                            documentoRelacionado.setTipoCambio(BigDecimal.ONE);
                        } else if (documentoRelacionado.getMoneda() != null && documentoRelacionado.getMoneda().getC_Moneda() != null && !documentoRelacionado.getMoneda().getC_Moneda().equalsIgnoreCase("MXN")) {
                            documentoRelacionado.setTipoCambio(documento.getTipoCambios());
                        }

                        try {
                            // Balances are computed only when the core payments lookup for the
                            // invoice returns a non-null list; its contents are not read. Any
                            // exception from here on is logged in the catch below, and the related
                            // document keeps the fields set so far.
                            List<Pagos> pagos = com.welrorel.cfdicore.bd.PagosDAO.getPagos(documento.getId_Documento());
                            if (pagos != null) {
                                // Loads the charge (C) and credit (A) rows of this COBRANZA; the
                                // balances are rebuilt from them.
                                List<cobdet> listaCobranza = this.sql.getDocumentosPorCobranza(Integer.parseInt(cob.getCOBRANZA()), cob.getFECHA(), 0);

                                // saldoAbonado is the sum of A rows, minus the sum of C rows,
                                // minus the current row. Example: invoice total 1000, A rows 300
                                // and 200 (the current one), no C rows. Then 500 - 0 - 200 = 300
                                // already paid, and saldoAnterior = 1000 - 300 = 700.
                                BigDecimal saldoAbonado = listaCobranza.stream()
                                        .filter(ab -> ab.getCargo_ab().equalsIgnoreCase("A"))
                                        .map(cobdet::getIMPORTE)
                                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                                saldoAbonado = listaCobranza.stream()
                                        .filter(ab -> ab.getCargo_ab().equalsIgnoreCase("C"))
                                        .map(cobdet::getIMPORTE)
                                        .reduce(saldoAbonado, BigDecimal::subtract);

                                // Removing the current row makes saldoAnterior the balance just
                                // before this payment. The amount is rounded to 2 decimals first,
                                // so it matches importePagando.
                                saldoAbonado = saldoAbonado.subtract(cob.getIMPORTE().setScale(2, RoundingMode.HALF_UP));
                                BigDecimal saldoAnterior = documento.getTotal().subtract(saldoAbonado).setScale(2, RoundingMode.HALF_UP);
                                BigDecimal importePagando = cob.getIMPORTE().setScale(2, RoundingMode.HALF_UP);

                                // An overpayment of at most 0.02 is absorbed: with saldoAnterior
                                // 1000.00 and an amount of 1000.01, importePagando becomes
                                // 1000.00. A larger excess is kept and handled by the
                                // negative-balance step below.
                                if (importePagando.compareTo(saldoAnterior) > 0) {
                                    if (importePagando.subtract(saldoAnterior).abs().compareTo(new BigDecimal("0.02")) <= 0) {
                                        importePagando = saldoAnterior;
                                    }
                                }
                                // The effectively final copy carries the possibly adjusted amount
                                // into the tax lambdas below.
                                BigDecimal finalImportePagando = importePagando;

                                // The installment number is the count of A rows minus the count of
                                // C rows, so the current row counts: 2 in the example above. Two A
                                // rows and one C row give 1.
                                long parcialidades = 0;
                                parcialidades += listaCobranza.stream()
                                        .filter(ab -> ab.getCargo_ab().equalsIgnoreCase("A"))
                                        .count();
                                parcialidades -= listaCobranza.stream()
                                        .filter(ab -> ab.getCargo_ab().equalsIgnoreCase("C"))
                                        .count();

                                /*--- # de parcialidad ---*/
                                documentoRelacionado.setNumParcialidad(BigInteger.valueOf(parcialidades));

                                /*--- Saldo Anterior ---*/
                                documentoRelacionado.setImpSaldoAnt(saldoAnterior);

                                /*--- Importe Pagado ---*/
                                documentoRelacionado.setImpPagado(importePagando);

                                /*--- Saldo insoluto ---*/
                                documentoRelacionado.setImpSaldoInsoluto(documentoRelacionado.getImpSaldoAnt().subtract(documentoRelacionado.getImpPagado()).setScale(2, RoundingMode.HALF_UP));

                                // A negative unpaid balance means the amount exceeded the prior
                                // balance by more than 0.02. The prior balance is raised by the
                                // difference and the unpaid balance set to zero, so saldoAnterior
                                // 1000.00 with importe 1000.05 ends as 1000.05 and 0.00.
                                if (documentoRelacionado.getImpSaldoInsoluto().compareTo(BigDecimal.ZERO) < 0) {
                                    BigDecimal diff = documentoRelacionado.getImpSaldoInsoluto().abs();
                                    documentoRelacionado.setImpSaldoAnt(documentoRelacionado.getImpSaldoAnt().add(diff));
                                    documentoRelacionado.setImpSaldoInsoluto(BigDecimal.ZERO);
                                }

                                /** Objeto de impuesto : en base a IMPUESTO.
                                 * 01 = no objeto de impuesto
                                 * 02 = Si objeto de impuesto CON IMPUESTOS
                                 */
                                documentoRelacionado.setObjetoImp(v.getIMPUESTO().compareTo(BigDecimal.ZERO) > 0 ? new c_ObjetoImp("02", null, null, null) : new c_ObjetoImp("01", null, null, null));

                                // The invoice's stored XML is fetched by UUID and its version is
                                // detected by substring. An XML matching neither 3.3 nor 4.0
                                // leaves the related document without taxes.
                                String xml = CfdiDAO.getCFDi(documento.getUUID()).getCFDi();

                                if (xml.contains("Version=\"3.3\"")) {
                                    CfdCommon cfdi = CFDv3Factory.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
                                    mx.welrorel.sat.cfd._33.Comprobante comprobante = (mx.welrorel.sat.cfd._33.Comprobante) cfdi.getComprobanteDocument();
                                    //con estos cálculos se obtiene la proporción de la factura que agregará al complemento de pagos.
                                    BigDecimal factorPago = documentoRelacionado.getImpPagado().divide(comprobante.getTotal(),30, RoundingMode.HALF_UP);
                                    // Retentions are prorated only when the invoice has a
                                    // non-empty document-level retention list. Each concept's
                                    // retention node is then read, so a concept without one throws
                                    // into the catch below.
                                    if (comprobante.getImpuestos() != null && comprobante.getImpuestos().getRetenciones() != null) {
                                        if (comprobante.getImpuestos().getRetenciones().getRetencion() != null && !comprobante.getImpuestos().getRetenciones().getRetencion().isEmpty()) {
                                            comprobante.getConceptos().getConcepto().stream()
                                                    .map(c -> c.getImpuestos().getRetenciones().getRetencion())
                                                    .flatMap(List::stream)
                                                    .forEach(r -> {
                                                        PagosImpuestosRetenidos retenidos;
                                                        if (documentoRelacionado.getImpuestosRetenidos() != null) {
                                                            retenidos = documentoRelacionado.getImpuestosRetenidos().stream()
                                                                    .filter(ir -> ir.getTasaCuota().setScale(6,RoundingMode.HALF_UP).compareTo(r.getTasaOCuota().setScale(6,RoundingMode.HALF_UP)) == 0)
                                                                    .filter(ir -> ir.getImpuestoRetenido().getC_Impuesto().equalsIgnoreCase(r.getImpuesto().value()))
                                                                    .filter(ir -> ir.getTipoFactor().equalsIgnoreCase(r.getTipoFactor().value()))
                                                                    .findAny().orElse(new PagosImpuestosRetenidos());
                                                        } else {
                                                            retenidos = new PagosImpuestosRetenidos();
                                                        }
                                                        // Two candidate bases are computed. calculoInverso
                                                        // backs the tax out of the paid amount as paid / (1
                                                        // + rate). calculoFactor is the running group base
                                                        // plus this concept's base times factorPago. The
                                                        // inverse wins when the two are within 0.01.
                                                        // Example: a 1160 invoice with one 16% concept of
                                                        // base 1000 and 580 paid gives 580 / 1.16 =
                                                        // 500.000000 and 1000 × 0.5 = 500.000000, so the
                                                        // base is 500.
                                                        BigDecimal calculoInverso = finalImportePagando.divide(BigDecimal.ONE.add(r.getTasaOCuota()),6, RoundingMode.HALF_UP);
                                                        BigDecimal calculoFactor = retenidos.getBase() == null ? r.getBase().multiply(factorPago).setScale(6,RoundingMode.HALF_UP) : retenidos.getBase().add(r.getBase().multiply(factorPago)).setScale(6,RoundingMode.HALF_UP);
                                                        // With several concepts the group base accumulates.
                                                        // A full 1160 payment over 16% concepts of 600 and
                                                        // 400 gives 600 after the first (the inverse, 1000,
                                                        // is too far) and 1000 after the second, where it
                                                        // meets the inverse.
                                                        retenidos.setBase(calculoInverso.subtract(calculoFactor).abs().compareTo(new BigDecimal("0.01")) <= 0 ? calculoInverso : calculoFactor);
                                                        
                                                        retenidos.setImpuestoRetenido(new c_Impuesto(r.getImpuesto().value(), null, true, true, null));
                                                        retenidos.setTipoFactor(r.getTipoFactor().value());
                                                        // Rates are stored at 6 decimals so later lookups
                                                        // treat 0.16 and 0.160000 as the same group.
                                                        retenidos.setTasaCuota(r.getTasaOCuota().setScale(6,RoundingMode.HALF_UP));

                                                        if (documentoRelacionado.getImpuestosRetenidos() == null || !documentoRelacionado.getImpuestosRetenidos().contains(retenidos)) {
                                                            documentoRelacionado.addImpuestosRetenidos(retenidos);
                                                        }
                                                    });
                                            // After all concepts, each retained amount is
                                            // recomputed as base × rate at 6 decimals, so 500 ×
                                            // 0.160000 = 80.000000 and the amount always matches
                                            // the final base.
                                            documentoRelacionado.getImpuestosRetenidos().forEach(r -> r.setImporteRetenido((r.getBase().multiply(r.getTasaCuota())).setScale(6,RoundingMode.HALF_UP)));
                                        }
                                    }

                                    // Transfers follow the same proration, over each concept's
                                    // transfer list, whenever the invoice has document-level
                                    // transfers.
                                    if (comprobante.getImpuestos() != null && comprobante.getImpuestos().getTraslados() != null) {
                                        if (comprobante.getImpuestos().getTraslados().getTraslado() != null && !comprobante.getImpuestos().getTraslados().getTraslado().isEmpty()) {
                                            comprobante.getConceptos().getConcepto().stream()
                                                    .map(c -> c.getImpuestos().getTraslados().getTraslado())
                                                    .flatMap(List::stream)
                                                    .forEach(t -> {
                                                        PagosImpuestosTrasladados trasladados;
                                                        if (documentoRelacionado.getImpuestosTrasladados() != null) {
                                                            trasladados = documentoRelacionado.getImpuestosTrasladados().stream()
                                                                    .filter(ir -> ir.getTasaCuota().setScale(6,RoundingMode.HALF_UP).compareTo(t.getTasaOCuota().setScale(6,RoundingMode.HALF_UP)) == 0)
                                                                    .filter(ir -> ir.getImpuestoTraslado().getC_Impuesto().equalsIgnoreCase(t.getImpuesto().value()))
                                                                    .filter(ir -> ir.getTipoFactor().equalsIgnoreCase(t.getTipoFactor().value()))
                                                                    .findAny().orElse(new PagosImpuestosTrasladados());
                                                        } else {
                                                            trasladados = new PagosImpuestosTrasladados();
                                                        }
                                                        BigDecimal calculoInverso = finalImportePagando.divide(BigDecimal.ONE.add(t.getTasaOCuota()),6, RoundingMode.HALF_UP);
                                                        BigDecimal calculoFactor = trasladados.getBase() == null ? t.getBase().multiply(factorPago).setScale(6,RoundingMode.HALF_UP) : trasladados.getBase().add(t.getBase().multiply(factorPago)).setScale(6,RoundingMode.HALF_UP);
                                                        trasladados.setBase(calculoInverso.subtract(calculoFactor).abs().compareTo(new BigDecimal("0.01")) <= 0 ? calculoInverso : calculoFactor);
                                                        
                                                        trasladados.setImpuestoTraslado(new c_Impuesto(t.getImpuesto().value(), null, true, true, null));
                                                        trasladados.setTipoFactor(t.getTipoFactor().value());
                                                        trasladados.setTasaCuota(t.getTasaOCuota().setScale(6,RoundingMode.HALF_UP));
                                                        // The prorated amount accumulated here is only
                                                        // provisional; after the loop it is replaced by base
                                                        // × rate.
                                                        trasladados.setImporteTraslado(trasladados.getImporteTraslado() == null ? t.getImporte().multiply(factorPago).setScale(6,RoundingMode.HALF_UP) : trasladados.getImporteTraslado().add(t.getImporte().multiply(factorPago)).setScale(6,RoundingMode.HALF_UP));

                                                        if (documentoRelacionado.getImpuestosTrasladados() == null || !documentoRelacionado.getImpuestosTrasladados().contains(trasladados)) {
                                                            documentoRelacionado.addImpuestosTrasladados(trasladados);
                                                        }
                                                    });
                                            // As with retentions, each transferred amount ends as
                                            // base × rate: base 500 at 0.160000 gives 80.000000,
                                            // whatever the accumulated prorated amount was.
                                            documentoRelacionado.getImpuestosTrasladados().forEach(t -> t.setImporteTraslado((t.getBase().multiply(t.getTasaCuota())).setScale(6,RoundingMode.HALF_UP)));
                                        }
                                    }
                                } else if (xml.contains("Version=\"4.0\"")) {
                                    // CFDI 4.0 goes through the same steps as 3.3 using its own
                                    // generated types, with the same factor, candidate bases and
                                    // final recompute.
                                    CfdCommon cfdi = CFDv4Factory.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
                                    mx.welrorel.sat.cfd._40.Comprobante comprobante = (mx.welrorel.sat.cfd._40.Comprobante) cfdi.getComprobanteDocument();

                                    //Proporción de la factura que se agrega al complemento de pagos.
                                    BigDecimal factorPago = documentoRelacionado.getImpPagado().divide(comprobante.getTotal(),30, RoundingMode.HALF_UP);

                                    if (comprobante.getImpuestos() != null && comprobante.getImpuestos().getRetenciones() != null) {
                                        if (comprobante.getImpuestos().getRetenciones().getRetencion() != null && !comprobante.getImpuestos().getRetenciones().getRetencion().isEmpty()) {
                                            comprobante.getConceptos().getConcepto().stream()
                                                    .map(c -> c.getImpuestos().getRetenciones().getRetencion())
                                                    .flatMap(List::stream)
                                                    .forEach(r -> {
                                                        PagosImpuestosRetenidos retenidos;
                                                        if (documentoRelacionado.getImpuestosRetenidos() != null) {
                                                            retenidos = documentoRelacionado.getImpuestosRetenidos().stream()
                                                                    .filter(ir -> ir.getTasaCuota().setScale(6,RoundingMode.HALF_UP).compareTo(r.getTasaOCuota().setScale(6,RoundingMode.HALF_UP)) == 0)
                                                                    .filter(ir -> ir.getImpuestoRetenido().getC_Impuesto().equalsIgnoreCase(r.getImpuesto().value()))
                                                                    .filter(ir -> ir.getTipoFactor().equalsIgnoreCase(r.getTipoFactor().value()))
                                                                    .findAny().orElse(new PagosImpuestosRetenidos());
                                                        } else {
                                                            retenidos = new PagosImpuestosRetenidos();
                                                        }
                                                        BigDecimal calculoInverso = finalImportePagando.divide(BigDecimal.ONE.add(r.getTasaOCuota()),6, RoundingMode.HALF_UP);
                                                        BigDecimal calculoFactor = retenidos.getBase() == null ? r.getBase().multiply(factorPago).setScale(6,RoundingMode.HALF_UP) : retenidos.getBase().add(r.getBase().multiply(factorPago)).setScale(6,RoundingMode.HALF_UP);
                                                        retenidos.setBase(calculoInverso.subtract(calculoFactor).abs().compareTo(new BigDecimal("0.01")) <= 0 ? calculoInverso : calculoFactor);
                                                        
                                                        retenidos.setImpuestoRetenido(new c_Impuesto(r.getImpuesto().value(), null, true, true, null));
                                                        retenidos.setTipoFactor(r.getTipoFactor().value());
                                                        retenidos.setTasaCuota(r.getTasaOCuota().setScale(6,RoundingMode.HALF_UP));
                                                        // Unlike the 3.3 branch, the retained amount is
                                                        // accumulated during the loop, but the recompute
                                                        // after the loop overwrites it the same way.
                                                        retenidos.setImporteRetenido(retenidos.getImporteRetenido() == null ? r.getImporte().multiply(factorPago).setScale(6,RoundingMode.HALF_UP) : retenidos.getImporteRetenido().add(r.getImporte().multiply(factorPago)).setScale(6,RoundingMode.HALF_UP));

                                                        if (documentoRelacionado.getImpuestosRetenidos() == null || !documentoRelacionado.getImpuestosRetenidos().contains(retenidos)) {
                                                            documentoRelacionado.addImpuestosRetenidos(retenidos);
                                                        }
                                                    });
                                            documentoRelacionado.getImpuestosRetenidos().forEach(r -> r.setImporteRetenido((r.getBase().multiply(r.getTasaCuota())).setScale(6,RoundingMode.HALF_UP)));
                                        }
                                    }

                                    if (comprobante.getImpuestos() != null && comprobante.getImpuestos().getTraslados() != null) {
                                        if (comprobante.getImpuestos().getTraslados().getTraslado() != null && !comprobante.getImpuestos().getTraslados().getTraslado().isEmpty()) {
                                            comprobante.getConceptos().getConcepto().stream()
                                                    .map(c -> c.getImpuestos().getTraslados().getTraslado())
                                                    .flatMap(List::stream)
                                                    .forEach(t -> {
                                                        PagosImpuestosTrasladados trasladados;
                                                        if (documentoRelacionado.getImpuestosTrasladados() != null) {
                                                            trasladados = documentoRelacionado.getImpuestosTrasladados().stream()
                                                                    .filter(ir -> ir.getTasaCuota().setScale(6,RoundingMode.HALF_UP).compareTo(t.getTasaOCuota().setScale(6,RoundingMode.HALF_UP)) == 0)
                                                                    .filter(ir -> ir.getImpuestoTraslado().getC_Impuesto().equalsIgnoreCase(t.getImpuesto().value()))
                                                                    .filter(ir -> ir.getTipoFactor().equalsIgnoreCase(t.getTipoFactor().value()))
                                                                    .findAny().orElse(new PagosImpuestosTrasladados());
                                                        } else {
                                                            trasladados = new PagosImpuestosTrasladados();
                                                        }

                                                        BigDecimal calculoInverso = finalImportePagando.divide(BigDecimal.ONE.add(t.getTasaOCuota()),6, RoundingMode.HALF_UP);
                                                        BigDecimal calculoFactor = trasladados.getBase() == null ? t.getBase().multiply(factorPago).setScale(6,RoundingMode.HALF_UP) : trasladados.getBase().add(t.getBase().multiply(factorPago)).setScale(6,RoundingMode.HALF_UP);
                                                        trasladados.setBase(calculoInverso.subtract(calculoFactor).abs().compareTo(new BigDecimal("0.01")) <= 0 ? calculoInverso : calculoFactor);

                                                        trasladados.setImpuestoTraslado(new c_Impuesto(t.getImpuesto().value(), null, true, true, null));
                                                        trasladados.setTipoFactor(t.getTipoFactor().value());
                                                        trasladados.setTasaCuota(t.getTasaOCuota().setScale(6,RoundingMode.HALF_UP));
                                                        trasladados.setImporteTraslado(trasladados.getImporteTraslado() == null ? t.getImporte().multiply(factorPago).setScale(6,RoundingMode.HALF_UP) : trasladados.getImporteTraslado().add(t.getImporte().multiply(factorPago)).setScale(6,RoundingMode.HALF_UP));

                                                        if (documentoRelacionado.getImpuestosTrasladados() == null || !documentoRelacionado.getImpuestosTrasladados().contains(trasladados)) {
                                                            documentoRelacionado.addImpuestosTrasladados(trasladados);
                                                        }
                                                    });
                                            documentoRelacionado.getImpuestosTrasladados().forEach(t -> t.setImporteTraslado((t.getBase().multiply(t.getTasaCuota())).setScale(6,RoundingMode.HALF_UP)));
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Failures are only logged. The related document is still returned,
                            // possibly without balances or taxes, and proceso is not marked as
                            // failed.
                            logger.error("Error al traer pagos para definir saldos.", e);
                        }
                    } else if (v != null) {
                        // Fallback identifier: the income series followed by NO_REFEREN with no
                        // separator. With no sale the identifier stays unset.
                        String serie = definirSerie("I", v.getSerieDocumento());

                        documentoRelacionado.setIdDocumento(serie + v.getNO_REFEREN());
                    }

                    // Every row above the threshold yields a related document, even one with no
                    // identifier when neither the invoice nor the sale was found.
                    return documentoRelacionado;
                }).collect(Collectors.toList());
    }

    /**
     * Finds the issued income document by income series, the sale's NO_REFEREN as folio text and
     * the company id. A null sale or any lookup error returns null, which sends the caller to its
     * fallback.
     */
    private Documentos convertirVentaDocumento(ventas v, ConfiguracionEmpresaCFDi ce) {
        Documentos documento;
        try {
            String serie = definirSerie("I", v.getSerieDocumento());
            documento = DocumentosDAO.getDocumento(serie, String.valueOf(v.getNO_REFEREN()), ce.getId_Empresa());
        } catch (Exception ex) {
            documento = null;
        }
        return documento;
    }
    
    /**
     * Maps the POS payment type through Conversion.getFormaPago. A result of "*" yields null,
     * which monitoreo uses to drop the row; any other result becomes the payment's form code.
     */
    private c_FormaPago definirFormaPago(String fp){
        c_FormaPago formaPago = null;
        fp = Conversion.getFormaPago(fp);
        if (!fp.equalsIgnoreCase("*")) {
            formaPago = new c_FormaPago(fp, null, null, null);
        }
        return formaPago;
    }
    
}
