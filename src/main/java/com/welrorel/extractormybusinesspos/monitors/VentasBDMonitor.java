/*
 * Turns pending sales read from a MyBusiness POS database through VentasDAO into CFDI Comprobante
 * objects, validates each one and passes the result to the inherited finDocumento step. monitoreo
 * drives a pass: it counts documents in a window of cfe.getDiasMonitoreo days either side of
 * today, waits the configured delay, loads the list, then for each sale builds local data,
 * receptor, header fields, related documents, concepts and taxes in that order, because later
 * steps read what earlier ones stored on the Comprobante. Closing sales (CIERRE > 0) become a
 * global invoice to the general public whose concepts are the referenced sales, with periodicity
 * and months taken from their emission dates; other sales get one concept per line item, or one
 * summary concept for credit notes ("E"). The quienEs map switches queries and labels by the keys
 * TMS, CPN and FCA, and all UI updates go through Platform.runLater.
 */
package com.welrorel.extractormybusinesspos.monitors;

import com.welrorel.cfdicore.Conversion;
import com.welrorel.cfdicore.Util;
import com.welrorel.cfdicore.ValidacionesRegex;
import com.welrorel.cfdicore.bd.catalogos.c_ClaveProdServ;
import com.welrorel.cfdicore.bd.catalogos.c_ClaveUnidad;
import com.welrorel.cfdicore.bd.catalogos.c_FormaPago;
import com.welrorel.cfdicore.bd.catalogos.c_Impuesto;
import com.welrorel.cfdicore.bd.catalogos.c_Meses;
import com.welrorel.cfdicore.bd.catalogos.c_MetodoPago;
import com.welrorel.cfdicore.bd.catalogos.c_ObjetoImp;
import com.welrorel.cfdicore.bd.catalogos.c_Periodicidad;
import com.welrorel.cfdicore.bd.catalogos.c_RegimenFiscal;
import com.welrorel.cfdicore.bd.catalogos.c_TipoDeComprobante;
import com.welrorel.cfdicore.bd.catalogos.c_TipoRelacion;
import com.welrorel.cfdicore.bd.catalogos.c_UsoCFDI;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionEmpresaCFDi;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionSucursalCFDi;
import com.welrorel.cfdicore.objects.Respuesta;
import com.welrorel.cfdicore.txt.DatosAdicionales;
import com.welrorel.cfdicore.txt.TXT;
import com.welrorel.cfdicore.txt.comprobante.Comprobante;
import com.welrorel.cfdicore.txt.comprobante.ComprobanteRelacionado;
import com.welrorel.cfdicore.txt.comprobante.Concepto.DetalleConcepto;
import com.welrorel.cfdicore.txt.comprobante.Concepto.ImpuestosConcepto;
import com.welrorel.cfdicore.txt.comprobante.Concepto.InformacionAduanera;
import com.welrorel.cfdicore.txt.comprobante.DatosLocales;
import com.welrorel.cfdicore.txt.comprobante.Impuestos.Impuestos;
import com.welrorel.cfdicore.txt.comprobante.Impuestos.ImpuestosRetenidos;
import com.welrorel.cfdicore.txt.comprobante.Impuestos.ImpuestosTrasladados;
import com.welrorel.cfdicore.txt.comprobante.InformacionGlobal;
import com.welrorel.cfdicore.txt.comprobante.Receptor;
import com.welrorel.cfdicore.ux.OpenCorasaDialogs;
import com.welrorel.cfdicore.ux.extractor.ExtractorProperties;
import com.welrorel.cfdicore.ux.extractor.TablaExtractor;
import com.welrorel.extractormybusinesspos.bd.Datos;
import com.welrorel.extractormybusinesspos.bd.ImpuestoPartidasMBP;
import com.welrorel.extractormybusinesspos.bd.almacen;
import com.welrorel.extractormybusinesspos.bd.clients;
import com.welrorel.extractormybusinesspos.bd.dao.MyBusinessBDE;
import com.welrorel.extractormybusinesspos.bd.dao.VentasDAO;
import com.welrorel.extractormybusinesspos.bd.lotes;
import com.welrorel.extractormybusinesspos.bd.partvta;
import com.welrorel.extractormybusinesspos.bd.prods;
import com.welrorel.extractormybusinesspos.bd.vends;
import com.welrorel.extractormybusinesspos.bd.ventas;
import com.welrorel.extractormybusinesspos.configuracion.ConfiguracionMBP;
import com.welrorel.extractormybusinesspos.util.ValueHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class VentasBDMonitor extends BDMonitor {

    private final Logger logger = Logger.getLogger(VentasBDMonitor.class);

    /**
     * Same object that was passed to the superclass, kept here cast to VentasDAO so the sales
     * queries can be reached; the constructor throws ClassCastException for any other
     * MyBusinessBDE.
     */
    private final VentasDAO sql;

    /**
     * quienEs holds switches read by key; this class reads TMS, CPN and FCA, and a missing key or
     * a null value counts as false everywhere it is read.
     */
    public VentasBDMonitor(MyBusinessBDE sql, ExtractorProperties properties, ConfiguracionMBP cfe, ConfiguracionCFDi cft, ValidacionesRegex regex, HashMap<String, Boolean> quienEs) {
        super(sql, properties, cfe, cft, regex, quienEs);
        this.sql = (VentasDAO) sql;
    }

    @Override
    public void monitoreo() {
        //DETERMINANDO RANGO DE FECHAS PARA CONSULTA
        LocalDateTime desde = LocalDateTime.now().minusDays(cfe.getDiasMonitoreo()).withHour(0).withMinute(0).withSecond(0);
        // Both ends are moved to whole days: with getDiasMonitoreo 3 on the 10th, desde is the 7th
        // at 00:00:00 and hasta the 13th at 23:59:59; the nanoseconds of now are kept at both
        // ends.
        LocalDateTime hasta = LocalDateTime.now().plusDays(cfe.getDiasMonitoreo()).withHour(23).withMinute(59).withSecond(59);

        // flag is read before any query, so a stopped monitor touches no data; it is read again
        // for each document below.
        if (!flag) {
            return;
        }

        //OBTENER CANTIDAD DE DOCUMENTOS A PROCESAR
        Integer count = sql.countDocumentos(desde, hasta, 0);

        // countDocumentos takes the same window and the same 0 argument that getDocumentos gets,
        // so a count of zero or less skips the delay and the list query.
        if (count <= 0) {
            return;
        }

        // The configured delay runs before the list is loaded, and the connection is closed once
        // the wait is over; an interrupt during the wait prints the trace and ends this pass
        // without processing anything.
        try {
            //ESPERA CONFIGURADA ANTES DE PROCESAR
            Thread.sleep(cfe.getDelayMs());
            //CERRAR CONEXIÓN DE BD DESPUÉS DE LA ESPERA
            sql.getConnection().close();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        logger.trace("Conteo Doc: " + count);
        //OBTENER LISTA DE DOCUMENTOS PENDIENTES
        List<ventas> docs = getVentas(desde, hasta);

        // getVentas returns null only when its query threw; it has already logged and shown the
        // error there.
        if (docs == null) {
            return;
        }

        logger.trace("Lista Doc: " + docs.size());

        //INICIALIZAR PROCESO DE TIMBRADO POR DOCUMENTO
        docs.forEach(v -> {
            // The stop control stays disabled until the matching runLater at the end of this
            // lambda, so the user cannot stop the pass partway through a document.
            Platform.runLater(() -> properties.disableStopProperty().setValue(true));

            //LA LECTURA SE SALTA PARA CANCELACION DE PROCESO
            if (!flag) {
                return;
            }

            // proceso starts as a success and collects a trail of step messages through
            // addErrorDetallado; a step that fails sets exito to false and a general error, and
            // the trail shows how far processing got.
            Respuesta proceso = new Respuesta();
            proceso.setExito(true);

            Comprobante cr = new Comprobante();
            proceso.addErrorDetallado("Obteniendo tipo de documento.");
            // The POS document type is mapped to a CFDI type key; this method and several helpers
            // branch on "E" to treat credit notes apart.
            String tipoDoc = Conversion.getClaveCFDI(v.getTIPO_DOC());
            proceso.addErrorDetallado("Obteniendo serie del documento.");
            String serie = definirSerie(tipoDoc, v.getSerieDocumento());
            int folio = v.getNO_REFEREN();

            // The serie selects the company, branch and TXT holder; when ce comes back null the
            // document produces no comprobante and no table row, and only the stop control is
            // re-enabled.
            ValueHolder holder = definirEmpresaSucursal(proceso, serie);

            TXT txt = holder.getTxt();
            ConfiguracionEmpresaCFDi ce = holder.getCe();
            ConfiguracionSucursalCFDi cs = holder.getCs();

            if (ce != null) {
                // Only CIERRE equal to 1 marks the local data as a closing, while the branch below
                // treats any CIERRE above 0 as one.
                DatosLocales dl = definirDatosLocales(proceso, v.getCIERRE() == 1, serie, folio, v.getUSUARIO(), v.getEstacion());
                cr.setDatosLocales(dl);

                Receptor r = definirReceptor(proceso, txt, tipoDoc, v.getCLIENTE(), v.getUsoCfdi(), v.getRegimenFiscal());
                cr.setReceptor(r);

                // The header must be set before the closing block below, because that block
                // overwrites condición and método de pago and copies LugarExpedicion into the
                // receptor's postal code.
                definirDatosComprobantes(proceso, sql, cr, tipoDoc, v, ce, cs);
                cr.setComprobanteRelacionado(definirComprobantesRelacionados(proceso, tipoDoc, v));

                // A closing becomes a global invoice: the receptor from definirReceptor is
                // replaced with the general-public RFC and name, uso S01, régimen 616, and the
                // issuer's LugarExpedicion as postal code.
                if (v.getCIERRE() > 0) {
                    cr.setCondicionPago(null);
                    cr.setMetodoPago(new c_MetodoPago("PUE", null, null, null));
                    cr.getReceptor().setRfc("XAXX010101000");
                    cr.getReceptor().setNombre("PUBLICO EN GENERAL");
                    cr.getReceptor().setCodigoPostal(cr.getLugarExpedicion());
                    cr.getReceptor().setUsoCfdi(new c_UsoCFDI("S01", null, true, true, null, null));
                    cr.getReceptor().setRegimenFiscal(new c_RegimenFiscal("616", null, true, true, null, null));

                    //OBTENER VENTAS RELACIONADAS AL CIERRE
                    List<ventas> ventasRef = sql.getVentasRef(v.getVENTA());

                    // getVentasRef returns the sales the closing covers; on null, forma de pago,
                    // concepts and InformacionGlobal are left unset, and the document still goes
                    // on to the tax and total steps.
                    if (ventasRef != null) {
                        // The forma de pago of a closing comes from its largest referenced sale
                        // (see definirFormaPagoCierre).
                        cr.setFormaPago(definirFormaPagoCierre(ventasRef));

                        proceso.addErrorDetallado("Definiendo documentos como conceptos para facturas de cierre.");
                        List<DetalleConcepto> listaConceptos = definirConceptosCierre(ventasRef);
                        if (listaConceptos != null) {
                            cr.setConceptos(listaConceptos);
                            // The printer is switched off only when closing concepts were built
                            // and local data exists.
                            if (cr.getDatosLocales() != null) {
                                proceso.addErrorDetallado("Documento sin impresión por ser factura de cierre.");
                                cr.getDatosLocales().setImpresora("sin impresion");
                            }
                        }

                        // Periodicity comes from the span of emission dates, months depend on that
                        // periodicity and on the latest month, and the year comes from the latest
                        // emission; the order matters because definirMesesGlobal reads the
                        // periodicity just set.
                        InformacionGlobal informacionGlobal = new InformacionGlobal();
                        informacionGlobal.setPeriodicidad(definirPeriodicidadGlobal(proceso, ventasRef));
                        informacionGlobal.setMeses(definirMesesGlobal(proceso, ventasRef, informacionGlobal.getPeriodicidad()));
                        // An empty ventasRef gives an empty Optional here, so the year is left
                        // unset.
                        ventasRef.stream().max(Comparator.comparing(ventas::getF_EMISION)).map(vv -> vv.getF_EMISION().getYear()).ifPresent(informacionGlobal::setYear);
                        cr.setInformacionGlobal(informacionGlobal);
                    }
                } else {
                    // Non-closing sales take their concepts from their line items;
                    // cfe.isAplicarDescuento chooses whether descuentos are kept per concept or
                    // folded into the unit price.
                    cr.setConceptos(procesarVentaConceptos(proceso, tipoDoc, v, sql, txt, cfe.isAplicarDescuento()));
                    // A lot-controlled product with no matching lote row gets an empty
                    // InformacionAduanera list; such a document is dropped here, before taxes,
                    // validation and the table row.
                    if (cr.getConceptos().stream().anyMatch(c -> c.getInformacionAduanera() != null && c.getInformacionAduanera().isEmpty())) {
                        return;
                    }
                }


                // Global taxes are built from the concept taxes, so this must run after every
                // concept is in place.
                Impuestos impuestos = definirImpuestos(proceso, v, cr);
                cr.setImpuestos(impuestos);

                // With aplicarDescuento the totals are rebuilt by recalculoTotales; otherwise any
                // positive concept descuentos are added back onto the subtotal before
                // totalesMyBusiness runs.
                if (cfe.isAplicarDescuento()) {
                    recalculoTotales(proceso, cr);
                } else {
                    BigDecimal descuento = BigDecimal.ZERO;

                    if (cr.getConceptos() != null && !cr.getConceptos().isEmpty()) {
                        // Only positive descuentos are summed, starting from zero: subtotal 100
                        // with concept descuentos 5 and 3 gives 108, while a total of zero leaves
                        // the subtotal as it is.
                        descuento = cr.getConceptos().stream()
                                .filter(cn -> cn != null && cn.getDescuento() != null && cn.getDescuento().compareTo(BigDecimal.ZERO) > 0)
                                .map(DetalleConcepto::getDescuento)
                                .reduce(descuento, BigDecimal::add);

                        if (descuento.compareTo(BigDecimal.ZERO) != 0) {
                            cr.setSubtotal(cr.getSubtotal().add(descuento));
                        }
                    }

                    totalesMyBusiness(cr);
                }

                // OrigenDev above 0 points to the sale this document returns; that sale's folio is
                // added as the OrigenDev label only when it is found.
                if (v.getOrigenDev() > 0) {
                    ventas vtaOrigenDev = sql.getNoReferen(v.getOrigenDev());

                    if (vtaOrigenDev != null) {
                        txt.addEtiquetas(new DatosAdicionales("OrigenDev", String.valueOf(vtaOrigenDev.getNO_REFEREN())));
                    }
                }

                // The labels are added while cr is complete, since TIPO reads the final condición
                // de pago.
                addEtiquetas(txt, cr, v);

                txt.setComprobante(cr);

                // validar returns its own Respuesta, separate from the step trail in proceso;
                // finDocumento gets both along with a one-element list holding this sale's id.
                Respuesta resp = txt.validar();

                finDocumento(resp, txt, proceso, cs, Stream.of(v.getVENTA()).collect(Collectors.toList()));

                // The row is keyed by serie plus folio, for example serie "A" and folio 120 give
                // "A120", and it shows the general error of proceso.
                TablaExtractor te = new TablaExtractor(serie + folio, proceso.getErrorGeneral(), proceso);

                // The table belongs to the JavaFX thread, so the row is added there rather than on
                // the monitor thread.
                Platform.runLater(() -> properties.registrosProperty().getValue().add(te));
            }

            Platform.runLater(() -> properties.disableStopProperty().setValue(false));
        });
    }

    /**
     * Definición de periodicidad para la información global.
     * Si no se puede definir la información, retornará null
     */
    private c_Periodicidad definirPeriodicidadGlobal(Respuesta proceso, List<ventas> ventasRef) {
        // Days are counted between calendar dates, so times are ignored: the 1st at 23:00 to the
        // 5th at 01:00 counts as 4 days and gives "01", and the 3rd to the 15th counts as 12 days
        // and gives "03".
        c_Periodicidad periodicidad = null;

        //OBTENER FECHAS MÍNIMA Y MÁXIMA DE LISTA
        Optional<LocalDateTime> min = ventasRef.stream().min(Comparator.comparing(ventas::getF_EMISION)).map(ventas::getF_EMISION);
        // min and max are taken from the same list, so they are both present or both absent; the
        // else branch runs only for an empty ventasRef.
        Optional<LocalDateTime> max = ventasRef.stream().max(Comparator.comparing(ventas::getF_EMISION)).map(ventas::getF_EMISION);

        //OBTENER RANGO DE FECHAS
        if (min.isPresent() && max.isPresent()) {
            long dias = ChronoUnit.DAYS.between(min.get().toLocalDate(), max.get().toLocalDate());

            //SI EL RANGOS ES MENOR A 5 DÍAS
            if (dias < 5) {
                periodicidad = new c_Periodicidad("01", null, null, null);
                //SI ES MAYOR O IGUAL A 5 PERO MENOR A 10
            } else if (dias < 10) {
                periodicidad = new c_Periodicidad("02", null, null, null);
                //SI ES MAYOR O IGUAL A 10 PERO MENOR A 20
            } else if (dias < 20) {
                periodicidad = new c_Periodicidad("03", null, null, null);
                //SI ES MAYOR O IGUAL A 20 PERO MENOR A 40
            } else if (dias < 40) {
                periodicidad = new c_Periodicidad("04", null, null, null);
            } else {
                periodicidad = new c_Periodicidad("05", null, null, null);
            }
        } else {
            // For an empty list periodicidad stays null, and definirMesesGlobal then also takes
            // its own else branch, so it never reads the null.
            logger.error("Error al definir periodicidad de información global.");
            proceso.setExito(false);
            proceso.setErrorGeneral("Error en información global.");
            proceso.addErrorDetallado("No se pudo definir el mínimo y máximo para saber la periodicidad");
        }

        return periodicidad;
    }

    /**
     * Definición de meses para información global.
     */
    private c_Meses definirMesesGlobal(Respuesta proceso, List<ventas> ventasRef, c_Periodicidad periodicidad) {
        // The month comes from the latest emission, so a range that spans two months reports the
        // later one.
        c_Meses meses = null;

        //OBTENER FINAL DEL RANGO DE FECHAS
        Optional<Integer> finalMonth = ventasRef.stream().max(Comparator.comparing(ventas::getF_EMISION)).map(v -> v.getF_EMISION().getMonthValue());

        //OBTENER RANGO DE FECHAS
        if (finalMonth.isPresent()) {
            //SI ES INFORMACIÓN BIMESTRAL
            if (periodicidad.getC_Periodicidad().equalsIgnoreCase("05")) {
                // Bimonthly codes pair the months: 1–2 gives "13", 3–4 "14", up to 11–12 "18"; for
                // example, a latest sale in July gives "16".
                switch (finalMonth.get()) {
                    case 1:
                    case 2:
                        meses = new c_Meses("13", null, null, null);
                        break;
                    case 3:
                    case 4:
                        meses = new c_Meses("14", null, null, null);
                        break;
                    case 5:
                    case 6:
                        meses = new c_Meses("15", null, null, null);
                        break;
                    case 7:
                    case 8:
                        meses = new c_Meses("16", null, null, null);
                        break;
                    case 9:
                    case 10:
                        meses = new c_Meses("17", null, null, null);
                        break;
                    case 11:
                    case 12:
                        meses = new c_Meses("18", null, null, null);
                        break;
                }
                //CUALQUIER OTRA PERIODICIDAD: MES FINAL DEL RANGO
            } else {
                // Other periodicities use the month padded to two digits: March gives "03" and
                // November gives "11".
                if (finalMonth.get() < 10) {
                    meses = new c_Meses("0" + finalMonth.get(), null, null, null);
                } else {
                    meses = new c_Meses(finalMonth.get().toString(), null, null, null);
                }
            }
        } else {
            // Reached only for an empty ventasRef; it records the same messages as the periodicity
            // failure.
            logger.error("Error al definir periodicidad de información global.");
            proceso.setExito(false);
            proceso.setErrorGeneral("Error en información global.");
            proceso.addErrorDetallado("No se pudo definir el mínimo y máximo para saber la periodicidad");
        }

        return meses;
    }

    /**
     * Obtiene lista con las ventas pendientes a procesar.
     */
    private List<ventas> getVentas(LocalDateTime desde, LocalDateTime hasta) {
        //OBTENER LISTA DE DOCUMENTOS PENDIENTES
        List<ventas> vtas = null;
        try {
            // TMS set to true selects getVentasTOMASON; otherwise getDocumentos is called with the
            // same 0 argument as the count.
            Boolean aux = quienEs.get("TMS");
            if (aux != null && aux) {
                vtas = sql.getVentasTOMASON(desde, hasta);
            } else {
                vtas = sql.getDocumentos(desde, hasta, 0);
            }
        } catch (Exception e) {
            // Any exception is logged and shown in a stack-trace dialog, and null is returned,
            // which monitoreo reads as nothing to process.
            logger.error("Error al consultar ventas pendientes. Consulte con soporte técnico.", e);
            OpenCorasaDialogs.openStackTrace("Error al consultar ventas pendientes. Consulte con soporte técnico.", e);
        }
        return vtas;
    }

    @Override
    public clients getClienteDB(Respuesta proceso, String claveCliente) {
        clients cte = null;

        try {
            // CPN set to true switches to getClienteCPN; on failure proceso is marked failed with
            // the exception message, and null is returned.
            Boolean aux = quienEs.get("CPN");
            if (aux != null && aux) {
                cte = sql.getClienteCPN(claveCliente);
            } else {
                cte = sql.getCliente(claveCliente);
            }
        } catch (Exception e) {
            logger.error("Error al traer al receptor del documento.", e);
            proceso.setExito(false);
            proceso.setErrorGeneral("Error en receptor.");
            proceso.addErrorDetallado("Error al traer al receptor del documento: " + e.getMessage());
        }

        return cte;
    }

    @Override
    public c_UsoCFDI definirUsoCfdi(String tipoDoc, String claveUso, clients cte) {
        c_UsoCFDI usoCfdi;

        // Credit notes take G02. Otherwise the sale's clave wins, then the customer's; a blank
        // value or the text NULL in any case counts as missing, and null is returned when neither
        // has one. cte is read without a check whenever claveUso is missing.
        switch (tipoDoc) {
            case "E":
                usoCfdi = new c_UsoCFDI("G02", null, true, true, null, null);
                break;
            default:
                if (!StringUtils.isBlank(claveUso) && !claveUso.trim().toUpperCase().equalsIgnoreCase("NULL")) {
                    usoCfdi = new c_UsoCFDI(claveUso, null, true, true, null, null);
                } else if (!StringUtils.isBlank(cte.getUsoCfdi()) && !cte.getUsoCfdi().trim().toUpperCase().equalsIgnoreCase("NULL")) {
                    usoCfdi = new c_UsoCFDI(cte.getUsoCfdi(), null, true, true, null, null);
                } else {
                    usoCfdi = null;
                }
                break;
        }

        return usoCfdi;
    }

    @Override
    public c_RegimenFiscal definirRegimenFiscal(String tipoDoc, String claveRegimen, clients cte) {
        c_RegimenFiscal regimen;

        // Same precedence as definirUsoCfdi: the sale's clave first, then the customer's, with
        // blank or NULL counting as missing, but credit notes get no fixed value here.
        if (!StringUtils.isBlank(claveRegimen) && !claveRegimen.trim().equalsIgnoreCase("NULL")) {
            regimen = new c_RegimenFiscal(claveRegimen, null, true, true, null, null);
        } else if (!StringUtils.isBlank(cte.getRegimenFiscal()) && !cte.getRegimenFiscal().trim().equalsIgnoreCase("NULL")) {
            regimen = new c_RegimenFiscal(cte.getRegimenFiscal(), null, true, true, null, null);
        } else {
            regimen = null;
        }

        return regimen;
    }

    @Override
    public void definirDatosComprobantes(Respuesta proceso, MyBusinessBDE sql, Comprobante cr, String tipoDoc, Datos datos, ConfiguracionEmpresaCFDi ce, ConfiguracionSucursalCFDi cs) {
        ventas v = (ventas) datos;

        proceso.addErrorDetallado("Definiendo datos del comprobante.");

        cr.setClaveCfdi(new c_TipoDeComprobante(tipoDoc, null, null, null));

        // Set before método de pago, whose fallback and the later closing override both depend on
        // COBRANZA and CIERRE, not on this value.
        cr.setFormaPago(definirFormaPago(v));
        // Any COBRANZA above 0 marks a credit sale; this value becomes the TIPO label in
        // addEtiquetas.
        cr.setCondicionPago(v.getCOBRANZA() > 0 ? "CRÉDITO" : "CONTADO");
        cr.setMetodoPago(definirMetodoPago(tipoDoc, v));

        // definirMetodoPago returns null when neither the sale nor the customer supplies a method;
        // COBRANZA then decides: a credit sale gets PPD, anything else gets PUE.
        if (cr.getMetodoPago() == null) {
            cr.setMetodoPago(v.getCOBRANZA() > 0 ? new c_MetodoPago("PPD", null, null, null) : new c_MetodoPago("PUE", null, null, null));
        }

        cr.setMoneda(definirMoneda(v.getMONEDA()));

        // The exchange rate is set only for a known currency other than MXN, so peso documents
        // carry no TipoCambio.
        if (cr.getMoneda() != null && cr.getMoneda().getC_Moneda() != null && !cr.getMoneda().getC_Moneda().equalsIgnoreCase("MXN")) {
            cr.setTipoCambio(v.getTIPO_CAM());
        }

        // The subtotal starts as the sale's IMPORTE; monitoreo may later add descuentos to it or
        // recalculate it.
        cr.setSubtotal(v.getIMPORTE());

        cr.setLugarExpedicion(definirLugarExpedicion(ce, cs));

        // With fechaActual the emission date is the processing time; otherwise it is built from
        // the sale's date and the user time field.
        if (cfe.isFechaActual()) {
            cr.setFechaEmision(LocalDateTime.now());
        } else {
            cr.setFechaEmision(definirFechaEmision(v.getF_EMISION(), v.getUSUHORA()));
        }

        cr.setExportacion("01");

        proceso.addErrorDetallado("Datos del comprobante definidos.");
    }

    /**
     * Precedence: TipoVenta, then Concepto1, then, for a return, the origin sale's TipoVenta or
     * Concepto1; blank values or the text NULL are skipped, and the raw POS value is mapped by
     * Conversion.getFormaPago. null means no source had a value.
     */
    private c_FormaPago definirFormaPago(ventas v) {
        String fp = null;
        c_FormaPago formaPago;

        if (!StringUtils.isBlank(v.getTipoVenta()) && !v.getTipoVenta().equalsIgnoreCase("NULL")) {
            fp = v.getTipoVenta();
        } else if (!StringUtils.isBlank(v.getConcepto1()) && !v.getConcepto1().equalsIgnoreCase("NULL")) {
            fp = v.getConcepto1();
        } else if (v.getOrigenDev() > 0) {
            // The origin row is read without a null check, so getFormaPago must return a row for
            // every OrigenDev that reaches this branch.
            ventas vta = sql.getFormaPago(v.getOrigenDev());

            if (!StringUtils.isBlank(vta.getTipoVenta()) && !vta.getTipoVenta().equalsIgnoreCase("NULL")) {
                fp = vta.getTipoVenta();
            } else if (!StringUtils.isBlank(vta.getConcepto1()) && !vta.getConcepto1().equalsIgnoreCase("NULL")) {
                fp = vta.getConcepto1();
            }
        }

        if (fp != null) {
            fp = Conversion.getFormaPago(fp);
            formaPago = new c_FormaPago(fp, null, null, null);
        } else {
            formaPago = null;
        }

        return formaPago;
    }

    private c_FormaPago definirFormaPagoCierre(List<ventas> cierreVtas) {
        c_FormaPago formaPago = null;

        // The sale with the largest IMPORTE supplies the code: sales of 50 in cash and 200 by card
        // give the card code. Ties keep the first sale in list order, and an empty list returns
        // null.
        ventas auxV = cierreVtas.stream().max(Comparator.comparing(ventas::getIMPORTE)).orElse(null);
        if (auxV != null) {
            String aux = Conversion.getFormaPago(auxV.getConcepto1());
            formaPago = new c_FormaPago(aux, null, null, null);
        }

        return formaPago;
    }

    private c_MetodoPago definirMetodoPago(String tipoDoc, ventas v) {
        c_MetodoPago metodoPago;

        switch (tipoDoc) {
            case "E":
                metodoPago = new c_MetodoPago("PUE", null, null, null);
                break;
            default:
                clients cte = null;
                // The customer is looked up even when the sale already has a method; a failed
                // lookup is only logged, which leaves cte null and skips the customer fallback.
                try {
                    Boolean aux = quienEs.get("CPN");
                    if (aux != null && aux) {
                        cte = sql.getClienteCPN(v.getCLIENTE());
                    } else {
                        cte = sql.getCliente(v.getCLIENTE());
                    }
                } catch (Exception e) {
                    logger.error("Error al traer al receptor del documento.", e);
                }
                if (!StringUtils.isBlank(v.getMetodoPago()) && !v.getMetodoPago().trim().toUpperCase().equalsIgnoreCase("NULL")) {
                    metodoPago = new c_MetodoPago(v.getMetodoPago(), null, null, null);
                } else if (cte != null && !StringUtils.isBlank(cte.getMetodoPago()) && !cte.getMetodoPago().trim().toUpperCase().equalsIgnoreCase("NULL")) {
                    metodoPago = new c_MetodoPago(cte.getMetodoPago(), null, null, null);
                } else {
                    metodoPago = null;
                }
                break;
        }

        return metodoPago;
    }

    private c_TipoRelacion definirTipoRelacion(String tipoDoc, String tipoRel) {
        c_TipoRelacion tipoRelacion;

        // Credit notes relate with "01"; other types use the given key, or null when it is blank
        // or the text NULL.
        switch (tipoDoc) {
            case "E":
                tipoRelacion = new c_TipoRelacion("01", null, null, null);
                break;
            default:
                if (!StringUtils.isBlank(tipoRel) && !tipoRel.equalsIgnoreCase("NULL")) {
                    tipoRelacion = new c_TipoRelacion(tipoRel, null, null, null);
                } else {
                    tipoRelacion = null;
                }
                break;
        }

        return tipoRelacion;
    }

    /**
     * Definicion de documentos relacionados.
     */
    private List<ComprobanteRelacionado> definirComprobantesRelacionados(Respuesta proceso, String tipoDoc, ventas v) {
        List<ComprobanteRelacionado> relacionadosList = null;
        List<String> crs;
        // The related identifier is always serie plus folio, built with definirSerie as in
        // monitoreo; null rather than an empty list is returned when nothing is related.
        switch (tipoDoc) {
            case "E":
                // A credit note relates to its single origin sale with type "01"; a missing origin
                // only adds a note to the trail and leaves the list null.
                ventas vta = sql.getVentaResumida(v.getOrigenDev());

                if (vta == null) {
                    proceso.addErrorDetallado("La nota de crédito no tiene relacionada ninguna venta.");
                    crs = null;
                } else {
                    crs = Stream.of(definirSerie(Conversion.getClaveCFDI(vta.getTIPO_DOC()), vta.getSerieDocumento()) + vta.getNO_REFEREN())
                            .collect(Collectors.toList());
                }

                if (crs != null && !crs.isEmpty()) {
                    relacionadosList = crs.stream().map(u -> new ComprobanteRelacionado(new c_TipoRelacion("01", null, null, null), u)).collect(Collectors.toList());
                }
                break;
            default:
                if (v.getDocsTipoRelacion() == null) {
                    crs = null;
                } else {
                    // docsTipoRelacion is a comma list of venta ids. Non-integer entries are
                    // dropped, for example "12, x,15" keeps only "15", because " 12" is not
                    // trimmed. An id with no sale is dropped too.
                    String[] aux = v.getDocsTipoRelacion().split(",");
                    // split drops trailing empty strings, so only a value made of commas, such as
                    // ",,", gives an empty array; an empty string gives one empty entry, which
                    // then fails the integer filter.
                    if (aux.length > 0) {
                        crs = Arrays.stream(aux).filter(Util::isEntero).map(Integer::parseInt).map(sql::getVentaResumida).filter(Objects::nonNull)
                                .map(vtcr -> definirSerie(Conversion.getClaveCFDI(vtcr.getTIPO_DOC()), vtcr.getSerieDocumento()) + vtcr.getNO_REFEREN()).collect(Collectors.toList());
                    } else {
                        crs = null;
                    }
                }
                if (crs != null && !crs.isEmpty()) {
                    // Every entry takes the sale's own TipoRelacion exactly as stored.
                    relacionadosList = crs.stream().map(u -> new ComprobanteRelacionado(new c_TipoRelacion(v.getTipoRelacion(), null, null, null), u)).collect(Collectors.toList());
                }
                break;
        }

        return relacionadosList;
    }

    @Override
    protected Impuestos definirImpuestos(Respuesta proceso, Datos datos, Comprobante cr) {
        ventas v = (ventas) datos;

        proceso.addErrorDetallado("Definiendo datos de Impuestos globales.");
        Impuestos imps = new Impuestos();

        // Retention applies when Comodin starts with RET in any case; the rate is the second
        // |-separated field read as a percent, so "RET|4" gives 0.040000, while a missing or
        // non-numeric field leaves the rate at 0.
        if (!StringUtils.isBlank(v.getComodin()) && v.getComodin().length() >= 3 && v.getComodin().substring(0, 3).equalsIgnoreCase("RET")) {
            String[] arr = v.getComodin().split("\\|");
            BigDecimal tasaRet = BigDecimal.ZERO;

            if (arr.length >= 2 && Util.isNumero(arr[1])) {
                tasaRet = new BigDecimal(arr[1]).divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP);
            }

            // Only when Concepto2 is RET: the retained total and the IVA retention amount come
            // from Pago2, while each concept's retention is recomputed as (importe − descuento) ×
            // rate, for example (1000 − 100) × 0.040000 = 36, so the concept amounts are not
            // adjusted to sum to Pago2.
            if (!StringUtils.isBlank(v.getConcepto2()) && v.getConcepto2().equalsIgnoreCase("RET")) {
                imps.setTotalImpuestosRetenidos(v.getPago2());
                ImpuestosRetenidos ir = new ImpuestosRetenidos();
                ir.setImpuestoRetencion(new c_Impuesto("002", "IVA", true, true, null));
                ir.setImporteRetencion(v.getPago2().setScale(2, RoundingMode.HALF_UP));
                imps.addListaRetenidos(ir);

                if (cr.getConceptos() != null && !cr.getConceptos().isEmpty()) {
                    // A separate effectively final copy is needed because tasaRet is reassigned
                    // above and lambdas can capture only final values.
                    BigDecimal finalTasaRet = tasaRet;
                    cr.getConceptos().stream()
                            .filter(Objects::nonNull)
                            .forEach(con -> {
                                BigDecimal baseConcepto = con.getImporte();
                                if (con.getDescuento() != null) {
                                    baseConcepto = baseConcepto.subtract(con.getDescuento());
                                }

                                baseConcepto = baseConcepto.setScale(6, RoundingMode.HALF_UP);

                                ImpuestosConcepto ic = new ImpuestosConcepto();
                                ic.setTipoImpuesto("Retenido");
                                ic.setBase(baseConcepto);
                                ic.setImpuesto(new c_Impuesto("002", null, true, true, null));
                                ic.setTipoFactor("Tasa");
                                ic.setTasaCuota(finalTasaRet.setScale(6, RoundingMode.HALF_UP));
                                ic.setImporte(ic.getBase().multiply(ic.getTasaCuota()));

                                con.addImpuestosConcepto(ic);
                            });
                }
            }
        }

        // Traslado taxes other than exempt ones are grouped by type, tax code and rate text; bases
        // of 100 and 50 at 0.160000 merge into base 150 and amount 24. The key uses
        // BigDecimal.toString, so 0.16 and 0.160000 form separate groups. cr.getConceptos() must
        // be non-null here.
        HashMap<String, ImpuestosTrasladados> impuestosMap = new HashMap<>();

        cr.getConceptos().stream()
                .filter(con -> con != null && con.getImpuestosConcepto() != null)
                .map(DetalleConcepto::getImpuestosConcepto)
                .flatMap(Collection::stream)
                .filter(impC -> impC.getTipoImpuesto().equalsIgnoreCase("Trasladado"))
                .filter(impC -> !impC.getTipoFactor().equalsIgnoreCase("Exento"))
                .forEach(imp -> {
                    String llave = imp.getTipoImpuesto()
                            + imp.getImpuesto().getC_Impuesto()
                            + imp.getTasaCuota();

                    ImpuestosTrasladados temp = impuestosMap.get(llave);

                    if (temp == null) {
                        ImpuestosTrasladados impTras = new ImpuestosTrasladados();
                        impTras.setBase(imp.getBase());
                        impTras.setImpuestoTraslado(imp.getImpuesto());
                        impTras.setTipoFactor(imp.getTipoFactor());

                        if (imp.getTasaCuota() != null) {
                            impTras.setTasaCuota(imp.getTasaCuota().setScale(6, RoundingMode.HALF_UP));
                        }

                        if (imp.getImporte() != null) {
                            // The first amount in a group is stored as an absolute value; later
                            // amounts are added with their sign.
                            impTras.setImporteTraslado(imp.getImporte().abs());
                        }

                        impuestosMap.put(llave, impTras);
                    } else {
                        if (temp.getBase() != null && imp.getBase() != null) {
                            temp.setBase(temp.getBase().add(imp.getBase()));
                        }

                        if (temp.getImporteTraslado() != null && imp.getImporte() != null) {
                            temp.setImporteTraslado(temp.getImporteTraslado().add(imp.getImporte()));
                        }

                        impuestosMap.put(llave, temp);
                    }
                });

        if (!impuestosMap.isEmpty()) {
            // The total traslado is the sale's IMPUESTO rounded to 2 places rather than the sum of
            // the groups, and it is set only when at least one group exists; the groups are added
            // in HashMap order, not in concept order.
            imps.setTotalImpuestosTrasladados(v.getIMPUESTO().setScale(2, RoundingMode.HALF_UP));
            impuestosMap.forEach((key, value) -> imps.addListaTrasladados(value));
        }

        proceso.addErrorDetallado("Datos de impuestos globales definidos correctamente.");
        return imps;
    }

    private List<DetalleConcepto> procesarVentaConceptos(Respuesta proceso, String tipoDoc, Datos datos, VentasDAO sql, TXT txt, boolean descuentoReal) {
        ventas v = (ventas) datos;
        List<DetalleConcepto> concs = new ArrayList<>();

        // Credit notes get one summary concept; other sales get one concept per partvta row, and
        // an empty list when either the rows or the products are missing.
        switch (tipoDoc) {
            case "E":
                proceso.addErrorDetallado("Definiendo concepto único para nota de crédito.");
                concs.add(conceptoNotaCredito(v, sql, txt));
                break;
            default:
                proceso.addErrorDetallado("Definiendo conceptos del comprobante.");
                List<partvta> partidasFac = sql.getParts(v.getVENTA());
                List<lotes> lotesFac = sql.getLotes(v.getVENTA());
                if (partidasFac != null && !partidasFac.isEmpty()) {
                    List<prods> prodsFac = sql.getProds(v.getVENTA());
                    if (prodsFac != null && !prodsFac.isEmpty()) {
                        List<DetalleConcepto> conceptos = definirPartidasConceptos(partidasFac, prodsFac, lotesFac, descuentoReal);
                        concs.addAll(conceptos);
                    }
                }
                break;
        }

        return concs;
    }

    private DetalleConcepto conceptoNotaCredito(ventas v, VentasDAO sql, TXT txt) {
        DetalleConcepto detCon = new DetalleConcepto();

        // The product key, unit and description are fixed for every credit note; the concept
        // amount is the whole note.
        detCon.setClaveProdServ(new c_ClaveProdServ("84111506", null, null, null, null));
        detCon.setClaveUnidad(new c_ClaveUnidad("ACT", null, null, null, null));
        detCon.setCantidad(BigDecimal.ONE);
        detCon.setDescripcion("Nota de crédito de los comprobantes relacionados.");
        // The scale is capped at 6: an IMPORTE of 150.1234567 becomes 150.123457, and lower scales
        // are kept.
        int scale = Math.min(v.getIMPORTE().scale(), 6);
        detCon.setValorUnitario(v.getIMPORTE().setScale(scale, RoundingMode.HALF_UP));
        detCon.setImporte(v.getIMPORTE().setScale(scale, RoundingMode.HALF_UP));

        List<partvta> partidasNC = sql.getParts(v.getVENTA());
        List<prods> prods = sql.getProds(v.getVENTA());
        AtomicInteger atmi = new AtomicInteger(0);

        // Each line item is written as the numbered labels CANTn, DESCn, CODIn and PCIOn, starting
        // from 1; the DESC lookup expects a product for every article and throws
        // NoSuchElementException without one.
        partidasNC.forEach(con -> {
            atmi.addAndGet(1);
            txt.addEtiquetas(new DatosAdicionales("CANT" + atmi.get(), con.getCANTIDAD().toString()));
            txt.addEtiquetas(new DatosAdicionales("DESC" + atmi.get(), prods.stream().filter(prod -> prod.getARTICULO().equalsIgnoreCase(con.getARTICULO())).findFirst().get().getDESCRIP()));
            txt.addEtiquetas(new DatosAdicionales("CODI" + atmi.get(), con.getARTICULO()));
            txt.addEtiquetas(new DatosAdicionales("PCIO" + atmi.get(), con.getPRECIO().toString()));
        });

        // Lines with a positive IMPUESTO rate are merged by rate, and each line's base is capped
        // at the note's importe by definirPartidaImpuestos.
        HashMap<BigDecimal, ImpuestosConcepto> impuestosMap = new HashMap<>();

        partidasNC.stream()
                .filter(part -> part != null && part.getIMPUESTO() != null && part.getIMPUESTO().compareTo(BigDecimal.ZERO) > 0)
                .forEach(part -> {
                    prods prod = prods.stream()
                            .filter(pr -> pr.getARTICULO().equalsIgnoreCase(part.getARTICULO()))
                            .findFirst()
                            .orElse(null);

                    if (prod != null) {
                        ImpuestosConcepto impCon = definirPartidaImpuestos(part, prod.getIMPUESTO(), detCon.getImporte());

                        if (impuestosMap.containsKey(impCon.getTasaCuota())) {
                            ImpuestosConcepto temp = impuestosMap.get(impCon.getTasaCuota());
                            temp.setBase(temp.getBase().add(impCon.getBase()));
                            if (temp.getImporte() != null) {
                                temp.setImporte(temp.getImporte().add(impCon.getImporte()));
                            }
                            impuestosMap.put(impCon.getTasaCuota(), temp);
                        } else {
                            impuestosMap.put(impCon.getTasaCuota(), impCon);
                        }
                    }
                });

        if (!impuestosMap.isEmpty()) {
            impuestosMap.forEach((key, val) -> {
                // A merged base or amount within 0.02 of the note's importe or IMPUESTO snaps to
                // that value: a base of 99.99 against an importe of 100.00 becomes 100.00. The
                // amount is read without a null check.
                if (val.getBase().subtract(detCon.getImporte()).abs().compareTo(new BigDecimal("0.02")) < 0) {
                    val.setBase(detCon.getImporte());
                }
                if (val.getImporte().subtract(v.getIMPUESTO()).abs().compareTo(new BigDecimal("0.02")) < 0) {
                    val.setImporte(v.getIMPUESTO());
                }
                detCon.addImpuestosConcepto(val);
            });
        }

        // A credit note always ends with at least one tax line after the block below, so its
        // ObjetoImp is 02.
        detCon.setObjetoImp(new c_ObjetoImp("02", null, null, null));

        if (detCon.getImpuestosConcepto() != null && !detCon.getImpuestosConcepto().isEmpty()) {
            BigDecimal sumBases = detCon.getImpuestosConcepto().stream().map(ImpuestosConcepto::getBase).reduce(BigDecimal.ZERO, BigDecimal::add);
            // When the taxed bases fall short of the importe, the remainder becomes a zero-rate
            // line that copies the first tax's code and factor: an importe of 100 with bases
            // totaling 80 adds a base of 20 at rate 0.
            if (sumBases.compareTo(detCon.getImporte()) < 0) {
                ImpuestosConcepto actual = detCon.getImpuestosConcepto().stream().findFirst().orElseThrow(() -> new RuntimeException("No se encontró impuesto en la nota de crédito."));

                ImpuestosConcepto impSys = new ImpuestosConcepto();
                impSys.setTipoImpuesto("Trasladado");
                impSys.setBase(detCon.getImporte().subtract(sumBases));
                impSys.setImpuesto(actual.getImpuesto());
                impSys.setTipoFactor(actual.getTipoFactor());
                impSys.setTasaCuota(BigDecimal.ZERO);
                impSys.setImporte(BigDecimal.ZERO);

                detCon.getImpuestosConcepto().add(impSys);
            }
        } else {
            // With no taxed line items, the whole importe becomes a single IVA 002 line at rate 0
            // with an amount of 0.
            ImpuestosConcepto impSys = new ImpuestosConcepto();
            impSys.setTipoImpuesto("Trasladado");
            impSys.setBase(detCon.getImporte());
            impSys.setImpuesto(new c_Impuesto("002", null, true, true, null));
            impSys.setTipoFactor("Tasa");
            impSys.setTasaCuota(BigDecimal.ZERO);
            impSys.setImporte(BigDecimal.ZERO);

            if (detCon.getImpuestosConcepto() == null) {
                detCon.setImpuestosConcepto(new ArrayList<>());
            }

            detCon.getImpuestosConcepto().add(impSys);
        }

        return detCon;
    }

    private ImpuestosConcepto definirPartidaImpuestos(partvta partida, String impuestoMBP, BigDecimal maxBase) {
        ImpuestosConcepto impCon = new ImpuestosConcepto();

        BigDecimal descuentoImporte = BigDecimal.ZERO;
        if (partida.getDESCUENTO() != null && partida.getDESCUENTO().compareTo(BigDecimal.ZERO) > 0) {
            // The line descuento is a percent of price × quantity, rounded to 2 places: price 100,
            // quantity 2 and DESCUENTO 10 give 20.00, leaving a base of 180.
            descuentoImporte = partida.getPRECIO().multiply(partida.getCANTIDAD()).multiply(partida.getDESCUENTO().movePointLeft(2)).setScale(2, RoundingMode.HALF_UP);
        }

        // abs keeps return lines with negative quantities or prices at a positive base.
        BigDecimal base = partida.getPRECIO().multiply(partida.getCANTIDAD()).subtract(descuentoImporte).abs();

        // The base snaps to maxBase when it is above it or within 0.01 of it: 179.995 against
        // 180.00 becomes 180.00, while 170 is kept.
        if (base.compareTo(maxBase) > 0 || maxBase.subtract(base).abs().compareTo(new BigDecimal("0.01")) <= 0) {
            base = maxBase;
        }

        impCon.setTipoImpuesto("Trasladado");
        if (base.scale() > 6) {
            base = base.setScale(6, RoundingMode.HALF_UP);
        }

        impCon.setBase(base);
        impCon.setImpuesto(new c_Impuesto("002", null, true, true, null));

        // Only EXE or EX mark an exempt line, with no rate and no amount; a null impuestoMBP,
        // which happens when the product was not found, is taxed at the line's rate.
        if (impuestoMBP!=null && (impuestoMBP.equalsIgnoreCase("EXE") || impuestoMBP.equalsIgnoreCase("EX"))) {
            impCon.setTipoFactor("Exento");
            impCon.setTasaCuota(null);
            impCon.setImporte(null);
        } else {
            impCon.setTipoFactor("Tasa");
            // The rate is the line's IMPUESTO percent at 6 places: 16 gives 0.160000; the amount
            // is rate × base, so 0.160000 × 180.00 = 28.80000000, which is trimmed to 28.800000.
            impCon.setTasaCuota(partida.getIMPUESTO().divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP));
            impCon.setImporte(impCon.getTasaCuota().multiply(impCon.getBase()).abs());
            if (impCon.getImporte().scale() > 6) {
                impCon.setImporte(impCon.getImporte().setScale(6, RoundingMode.HALF_UP));
            }
        }

        return impCon;
    }

    private List<DetalleConcepto> definirPartidasConceptos(List<partvta> partidas, List<prods> prods, List<lotes> lotesFac, boolean descuentoReal) {
        return partidas.stream()
                .map(part -> {
                    DetalleConcepto detCon = new DetalleConcepto();
                    AtomicReference<String> impMBP = new AtomicReference<>();

                    // Products are matched by article code case-insensitively; a line with no
                    // product keeps its keys and unit unset and is taxed at its own rate.
                    prods.stream()
                            .filter(pr -> pr.getARTICULO().equalsIgnoreCase(part.getARTICULO()))
                            .findAny()
                            .ifPresent(prod -> {
                                // Each lote row of this article yields one InformacionAduanera
                                // with its pedimento; when none match, the list is empty and
                                // monitoreo drops the document.
                                if (prod.getLOTE() != null && prod.getLOTE()) {
                                    detCon.setInformacionAduanera(lotesFac.stream()
                                            .filter(l -> l.getArticulo().equalsIgnoreCase(prod.getARTICULO()))
                                            .map(l -> new InformacionAduanera(l.getPedimento()))
                                            .collect(Collectors.toList()));
                                }

                                impMBP.set(prod.getIMPUESTO());
                                detCon.setClaveProdServ(new c_ClaveProdServ(prod.getClaveprodserv(), null, null, null, null));
                                detCon.setClaveUnidad(new c_ClaveUnidad(prod.getClaveunidad(), null, null, null, null));
                                detCon.setUnidad(prod.getUNIDAD());
                            });

                    detCon.setClaveArticulo(part.getARTICULO());
                    detCon.setCantidad(part.getCANTIDAD());
                    // The description comes from the line's OBSERV field, not from the product.
                    detCon.setDescripcion(part.getOBSERV());
                    detCon.setValorUnitario(part.getPRECIO());

                    if (descuentoReal) {
                        // The percent keeps 6 places, so the descuento matches the one taken from
                        // the tax base. For example, 12.5 becomes 0.125, and 100 × 1 yields 12.5.
                        BigDecimal descuentoGlobal = detCon.getValorUnitario().multiply(detCon.getCantidad()).multiply(part.getDESCUENTO().divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP));
                        detCon.setDescuento(descuentoGlobal);
                    } else {
                        // Without descuentoReal the descuento lowers the unit price instead: 100
                        // at 10% becomes 100 − 10.000000 = 90.000000, and no concept descuento is
                        // set.
                        BigDecimal descuentoUnit = detCon.getValorUnitario().multiply(part.getDESCUENTO().divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP));
                        detCon.setValorUnitario(detCon.getValorUnitario().subtract(descuentoUnit));
                    }

                    // With descuentoReal, quantity 2 at 100 with 10% gives an importe of 200 and a
                    // descuento of 20; without it, the importe is 180.
                    detCon.setImporte(detCon.getCantidad().multiply(detCon.getValorUnitario()));
                    // The importe is the cap for the tax base, so with descuentoReal the base 200
                    // − 20 = 180 stays below 200 and is kept.
                    detCon.addImpuestosConcepto(definirPartidaImpuestos(part, impMBP.get(), detCon.getImporte()));

                    // ObjetoImp is 02 when a tax line exists and 01 otherwise.
                    detCon.setObjetoImp(detCon.getImpuestosConcepto() != null && !detCon.getImpuestosConcepto().isEmpty() ? new c_ObjetoImp("02", null, null, null) : new c_ObjetoImp("01", null, null, null));

                    return detCon;
                })
                .collect(Collectors.toList());
    }

    private List<DetalleConcepto> definirConceptosCierre(List<ventas> cierreVtas) {
        //TEMPORALES DE CATALOGOS
        c_ClaveProdServ catProds = new c_ClaveProdServ("01010101", null, null, null, null);
        // These catalog objects are shared by every concept and every tax line built below.
        c_ClaveUnidad catUnidad = new c_ClaveUnidad("ACT", null, null, null, null);
        c_Impuesto catImpuesto = new c_Impuesto("002", null, true, true, null);

        // Each referenced sale becomes one concept with quantity 1, the folio as article key, and
        // its IMPORTE as both unit value and importe, for example 250.1234567 becomes 250.123457.
        return cierreVtas.stream().map(cc -> {
            DetalleConcepto conc = new DetalleConcepto();

            conc.setClaveProdServ(catProds);
            conc.setClaveArticulo(String.valueOf(cc.getNO_REFEREN()));
            conc.setCantidad(BigDecimal.ONE);
            conc.setClaveUnidad(catUnidad);
            conc.setUnidad(null);
            conc.setDescripcion("Venta");
            //CALCULAR ESCALA PARA EVITAR CUALQUIER ERROR
            int scale = cc.getIMPORTE().scale() < 6 ? cc.getIMPORTE().scale() : 6;
            conc.setValorUnitario(cc.getIMPORTE().setScale(scale, RoundingMode.HALF_UP));
            conc.setImporte(conc.getValorUnitario());

            //OBTENER IMPUESTOS DEL CONCEPTO
            List<ImpuestoPartidasMBP> impuestoPartidasMBP = sql.getImpuestosVenta(cc.getVENTA());
            //SETEAR IMPUESTOS EN CONCEPTO
            if (impuestoPartidasMBP != null && !impuestoPartidasMBP.isEmpty()) {
                // getImpuestosVenta gives one entry per tax of the sale; with a single entry the
                // base is the whole IMPORTE, otherwise each entry keeps its own base.
                List<ImpuestosConcepto> impuestosConceptos = new ArrayList<>();
                impuestoPartidasMBP.forEach(impuestoMBP -> {
                    ImpuestosConcepto impuestoConcepto = new ImpuestosConcepto();
                    impuestoConcepto.setTipoImpuesto("Trasladado");
                    impuestoConcepto.setImpuesto(catImpuesto);

                    //SE COLOCA EL TOTAL DE LA VENTA SI SOLO HAY UN IMPUESTO
                    if (impuestoPartidasMBP.size() == 1) {
                        impuestoConcepto.setBase(cc.getIMPORTE().setScale(6, RoundingMode.HALF_UP));
                    } else {
                        impuestoConcepto.setBase(impuestoMBP.getBase().setScale(6, RoundingMode.HALF_UP));
                    }

                    //SE VALIDA IMPUESTO
                    if (!impuestoMBP.getImpuesto().equalsIgnoreCase("EXE") && !impuestoMBP.getImpuesto().equalsIgnoreCase("EX")) {
                        impuestoConcepto.setTipoFactor("Tasa");
                        // The rate is the entry's percent at 6 places: a valor of 16 gives
                        // 0.160000, and a base of 250.000000 yields an amount of 40.000000 once
                        // the scale is capped at 6.
                        impuestoConcepto.setTasaCuota(impuestoMBP.getValor().divide(new BigDecimal("100.00"), 6, RoundingMode.HALF_UP));
                        BigDecimal importeImpuesto = impuestoConcepto.getBase().multiply(impuestoConcepto.getTasaCuota());
                        int newScale = importeImpuesto.scale() < 6 ? importeImpuesto.scale() : 6;
                        impuestoConcepto.setImporte(importeImpuesto.setScale(newScale, RoundingMode.HALF_UP));
                    } else {
                        // Exempt entries keep no rate and no amount.
                        impuestoConcepto.setTipoFactor("Exento");
                    }

                    //VALIDAR QUE NO AGREGUE IMPUESTOS CON BASE NEGATIVA
                    if(impuestoConcepto.getBase().compareTo(BigDecimal.ZERO) >= 0){
                        // A zero base still passes the check and is kept.
                        impuestosConceptos.add(impuestoConcepto);
                    }
                });
                // If every entry had a negative base, the list is empty and ObjetoImp becomes 01
                // below.
                conc.setImpuestosConcepto(impuestosConceptos);
            }

            conc.setObjetoImp(conc.getImpuestosConcepto() != null && !conc.getImpuestosConcepto().isEmpty() ? new c_ObjetoImp("02", null, null, null) : new c_ObjetoImp("01", null, null, null));

            return conc;
        }).collect(Collectors.toList());
    }

    @Override
    protected void addEtiquetas(TXT txt, Comprobante cr, Datos datos) {
        ventas v = (ventas) datos;

        // TIPO carries the condición de pago, which is null for closing invoices because monitoreo
        // clears it.
        txt.addEtiquetas(new DatosAdicionales("TIPO", cr.getCondicionPago()));

        if (v.getF_VENC() != null) {
            // The due date is formatted with Util.DATEFORMATTER and added only when it is present.
            txt.addEtiquetas(new DatosAdicionales("vencimiento", v.getF_VENC().format(Util.DATEFORMATTER)));
        }

        if (!StringUtils.isBlank(v.getOBSERV())) {
            txt.addEtiquetas(new DatosAdicionales("OBS", v.getOBSERV()));
        }

        if (!StringUtils.isBlank(v.getVEND())) {
            // The vendor label is added only when the code is non-blank and getVendedor finds a
            // row.
            vends vend = sql.getVendedor(v.getVEND());
            if (vend != null) {
                txt.addEtiquetas(new DatosAdicionales("Vendedor", vend.getNombre()));
            }
        }

        // TMS adds the customer order number and the warehouse description, each only when its
        // source is non-blank and, for the warehouse, found.
        Boolean aux = quienEs.get("TMS");
        if (aux != null && aux) {
            if (!StringUtils.isBlank(v.getPEDCLI())) {
                txt.addEtiquetas(new DatosAdicionales("orden", v.getPEDCLI()));
            }

            if (!StringUtils.isBlank(v.getAlmacen())) {
                almacen alm = sql.getAlmacen(v.getAlmacen());
                if (alm != null) {
                    txt.addEtiquetas(new DatosAdicionales("Almacen", alm.getDescrip()));
                }
            }
        }

        // FCA adds the shift indicator for this sale when getIndTurno returns one.
        aux = quienEs.get("FCA");
        if (aux != null && aux) {
            String indTurno = sql.getIndTurno(v.getVENTA());
            if (indTurno != null) {
                txt.addEtiquetas(new DatosAdicionales("indturno", indTurno));
            }
        }
    }
}
