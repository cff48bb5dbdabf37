/*
 * Integration tests that seed taxes, products, customers, sales and sale lines into the MB1
 * schema, run the sales monitor, and check the key/value TXT it writes to the pending or error
 * folder. There are two entry paths. monitoreo() builds a VentasBDMonitor directly and runs one
 * pass, while the Play/Stop tests drive the JavaFX controller window and poll for files and table
 * rows. Nothing here clears the seeded rows or PROPIEDADES between tests, so each test uses its
 * own sale ids and folios and looks up its own file and row by serie plus folio. Customer C1 has
 * full fiscal data, while C2 has none.
 */
package com.welrorel.extractormybusinesspos.monitors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrorel.cfdicore.ValidacionesRegex;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;
import com.welrorel.cfdicore.ux.extractor.ExtractorProperties;
import com.welrorel.cfdicore.ux.extractor.TablaExtractor;
import com.welrorel.extractormybusinesspos.Entorno;
import com.welrorel.extractormybusinesspos.ExtractorMyBusinessPosController;
import com.welrorel.extractormybusinesspos.bd.dao.VentasDAO;
import com.welrorel.extractormybusinesspos.configuracion.ConfiguracionMBP;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Extraer ventas y detenerlas con Stop.
 */
class VentasBDMonitorTest {

    /**
     * Shared by every monitoreo() call, so its row list accumulates across tests and rows must be
     * found by folio, never by position.
     */
    private static final ExtractorProperties PROPIEDADES = new ExtractorProperties();

    @BeforeAll
    static void iniciar() throws Exception {
        Entorno.iniciar();
        Entorno.sql("INSERT INTO MB1.impuestos VALUES ('IVA', 16), ('EXE', 0)",
                "INSERT INTO MB1.prods (ARTICULO, DESCRIP, UNIDAD, claveprodserv, claveunidad, IMPUESTO) VALUES "
                        + "('ART1', 'Producto uno', 'PZA', '01010101', 'H87', 'IVA'), ('ART2', 'Producto exento', 'PZA', '01010101', 'H87', 'EXE')",
                Entorno.CLIENTE + "('C1', 'Juan Pérez SA de CV', 'Juarez #12', 'Centro', 'Torreón', 'Coahuila', 'México', 'XOJI-740919 U48', '26015', 'G03', '612'), "
                        + "('C2', 'Sin Datos', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
        ConfiguracionCFDi.getInstance().getConfiguracionDatabase();
    }

    /**
     * Builds a VentasDAO over schema MB1 from the CFDi connection settings and runs one monitoring
     * pass without the window; callers read the TXT right after it returns.
     */
    private static void monitoreo() throws Exception {
        ConfiguracionCFDi cft = ConfiguracionCFDi.getInstance();
        VentasDAO dao = new VentasDAO(cft.getServidor(), cft.getInstancia(), "MB1", cft.getUss(), cft.getPass(), cft.getDatabase());
        new VentasBDMonitor(dao, PROPIEDADES, ConfiguracionMBP.getInstance(), cft, new ValidacionesRegex(), new HashMap<>()).monitoreo();
    }

    private static TablaExtractor renglon(List<TablaExtractor> tabla, String folio) throws Exception {
        // Polls until a row with this folio exists, so the findFirst below normally finds it.
        Entorno.esperar(() -> tabla.stream().anyMatch(t -> folio.equals(t.folioProperty().get())), "renglón " + folio);
        return tabla.stream().filter(t -> folio.equals(t.folioProperty().get())).findFirst().orElseThrow();
    }

    private static boolean igual(String esperado, String valor) {
        // Compares numerically, so "90" equals "90.00"; a missing key gives false, which makes the
        // assertTrue fail.
        return valor != null && new BigDecimal(esperado).compareTo(new BigDecimal(valor)) == 0;
    }

    @Test
    void facturaConPlay() throws Exception {
        // Line ART1 is 2 × 50 less a 10 discount, which gives 90 and 14.4 of 16% IVA; line ART2 is
        // 30 and exempt.
        Entorno.sql(Entorno.VENTA + "(1, 'FAC', 12, 'A', CURRENT_TIMESTAMP, 'C1', 120, 14.4, 'CO', 'MN', 'EFE', 0, 0, 0, 0)",
                "INSERT INTO MB1.partvta (VENTA, ARTICULO, CANTIDAD, PRECIO, DESCUENTO, IMPUESTO, OBSERV) VALUES "
                        + "(1, 'ART1', 2, 50, 10, 16, 'Producto uno'), (1, 'ART2', 1, 30, 0, 0, 'Producto exento')");
        ExtractorMyBusinessPosController controller = new ExtractorMyBusinessPosController();
        Stage ventana = Entorno.abrirExtractor(controller);
        // Here the monitor runs from the window's Play, not from monitoreo().
        Entorno.pulsar(ventana, "Play");
        File txt = new File(Entorno.PENDIENTES, "A12.txt");
        Entorno.esperar(txt::exists, "A12.txt");
        TablaExtractor te = renglon(Entorno.enFx(() -> registros(ventana)), "A12");
        // Stop runs on the FX thread so the monitor does not keep running into later tests.
        Entorno.enFx(() -> {
            controller.stop();
            return null;
        });
        assertEquals("Documeto procesado correctamente.", te.mensajeProperty().get());
        // The sale is recorded as processed, so a later pass does not extract it again.
        assertEquals(1, Entorno.contar("dbo.procesados WHERE FOLIO_FAC = 1"));

        Map<String, String> c = Entorno.leerTxt(txt);
        assertEquals("I", c.get("Comprobante.ClaveCfdi"));
        assertEquals("01", c.get("Comprobante.FormaPago"));
        assertEquals("PUE", c.get("Comprobante.MetodoPago"));
        // The hyphen and space in 'XOJI-740919 U48' are removed.
        assertEquals("XOJI740919U48", c.get("Comprobante.Receptor.Rfc"));
        // The "SA de CV" company suffix is dropped and the name is uppercased.
        assertEquals("JUAN PÉREZ", c.get("Comprobante.Receptor.Nombre"));
        assertEquals("G03", c.get("Comprobante.Receptor.UsoCfdi"));
        assertEquals("612", c.get("Comprobante.Receptor.RegimenFiscal"));
        assertEquals("Juarez  No. 12", c.get("Comprobante.Receptor.Domicilio1"));
        assertEquals(" Col. Centro CP: 26015", c.get("Comprobante.Receptor.Domicilio2"));
        assertEquals("Torreón, Coahuila, México", c.get("Comprobante.Receptor.Domicilio3"));
        // Without aplicarDescuento the discount is folded into the price: 90 for two units gives
        // 45 each.
        assertTrue(igual("45", c.get("Comprobante.Conceptos[1].ValorUnitario")));
        assertTrue(igual("90", c.get("Comprobante.Conceptos[1].Importe")));
        assertEquals("0.160000", c.get("Comprobante.Conceptos[1].ImpuestosConcepto[1].TasaCuota"));
        assertTrue(igual("14.4", c.get("Comprobante.Conceptos[1].ImpuestosConcepto[1].Importe")));
        assertEquals("Exento", c.get("Comprobante.Conceptos[2].ImpuestosConcepto[1].TipoFactor"));
        assertTrue(igual("30", c.get("Comprobante.Conceptos[2].Importe")));
        assertNull(c.get("Comprobante.Conceptos[3].Importe"));
        assertEquals("14.40", c.get("Comprobante.Impuestos.TotalImpuestosTrasladados"));
        assertTrue(igual("90", c.get("Comprobante.Impuestos.ListaTrasladados[1].Base")));
        // Subtotal 120 = 90 + 30; the total 134.40 adds the 14.4 of IVA.
        assertTrue(igual("120", c.get("Comprobante.Subtotal")));
        assertEquals("134.40", c.get("Comprobante.Total"));
        assertEquals("CONTADO", c.get("DatosAdicionales.TIPO"));
    }

    @Test
    void notaDeCreditoRelacionadaConSuFactura() throws Exception {
        // Sale 20 is pre-marked as processed, so only the credit note (folio 5) is extracted. The
        // note has no payment key, and the expected FormaPago 03 matches the TRA of sale 20.
        Entorno.sql(Entorno.VENTA + "(20, 'FAC', 20, 'A', CURRENT_TIMESTAMP, 'C1', 100, 16, 'CO', 'MN', 'TRA', 0, 0, 0, 0), "
                        + "(21, 'NCR', 5, 'A', CURRENT_TIMESTAMP, 'C1', 50, 8, 'CO', 'MN', NULL, 0, 20, 0, 0)",
                "INSERT INTO dbo.procesados VALUES (20)",
                "INSERT INTO MB1.partvta (VENTA, ARTICULO, CANTIDAD, PRECIO, IMPUESTO) VALUES (21, 'ART1', 1, 50, 16)");
        monitoreo();
        Map<String, String> c = Entorno.leerTxt(new File(Entorno.PENDIENTES, "A5.txt"));
        assertEquals("E", c.get("Comprobante.ClaveCfdi"));
        assertEquals("03", c.get("Comprobante.FormaPago"));
        assertEquals("G02", c.get("Comprobante.Receptor.UsoCfdi"));
        // The note's concept uses this fixed product key instead of ART1's 01010101.
        assertEquals("84111506", c.get("Comprobante.Conceptos[1].ClaveProdServ"));
        assertTrue(igual("50", c.get("Comprobante.Conceptos[1].Importe")));
        assertTrue(igual("8", c.get("Comprobante.Conceptos[1].ImpuestosConcepto[1].Importe")));
        assertNull(c.get("Comprobante.Conceptos[2].Importe"));
        assertEquals("01", c.get("Comprobante.ComprobanteRelacionado[1].TipoRelacion"));
        // The related UUID is the related invoice's serie plus folio, "A20".
        assertEquals("A20", c.get("Comprobante.ComprobanteRelacionado[1].Uuid"));
        assertEquals("20", c.get("DatosAdicionales.OrigenDev"));
        assertEquals("Producto uno", c.get("DatosAdicionales.DESC1"));
    }

    @Test
    void cierreComoFacturaGlobal() throws Exception {
        // Sale 30 is the closing invoice. Tickets 31 and 32 and credit note 33 point to it, and
        // only sale 32 gets a payment key (TAR).
        Entorno.sql(Entorno.VENTA + "(30, 'FAC', 30, 'A', CURRENT_TIMESTAMP, 'C2', 300, 48, 'CO', 'MN', NULL, 0, 0, 1, 0), "
                        + "(31, 'TIC', 31, 'A', CURRENT_TIMESTAMP, 'C2', 100, 16, 'CO', 'MN', NULL, 0, 0, 0, 30), "
                        + "(32, 'TIC', 32, 'A', CURRENT_TIMESTAMP, 'C2', 200, 32, 'CO', 'MN', NULL, 0, 0, 0, 30), "
                        + "(33, 'NCR', 33, 'A', CURRENT_TIMESTAMP, 'C2', 50, 8, 'CO', 'MN', NULL, 0, 0, 0, 30)",
                "UPDATE MB1.ventas SET Concepto1 = 'TAR' WHERE VENTA = 32",
                "INSERT INTO MB1.partvta (VENTA, ARTICULO, CANTIDAD, PRECIO, IMPUESTO) VALUES (31, 'ART1', 1, 100, 16), (32, 'ART1', 2, 100, 16)");
        monitoreo();
        Map<String, String> c = Entorno.leerTxt(new File(Entorno.PENDIENTES, "A30.txt"));
        // C2 has no fiscal data, so the global invoice uses the generic public receiver.
        assertEquals("XAXX010101000", c.get("Comprobante.Receptor.Rfc"));
        assertEquals("PUBLICO EN GENERAL", c.get("Comprobante.Receptor.Nombre"));
        assertEquals("26015", c.get("Comprobante.Receptor.CodigoPostal"));
        assertEquals("S01", c.get("Comprobante.Receptor.UsoCfdi"));
        assertEquals("616", c.get("Comprobante.Receptor.RegimenFiscal"));
        assertEquals("PUE", c.get("Comprobante.MetodoPago"));
        // 04 matches the TAR set on sale 32.
        assertEquals("04", c.get("Comprobante.FormaPago"));
        assertEquals("31", c.get("Comprobante.Conceptos[1].ClaveArticulo"));
        assertEquals("32", c.get("Comprobante.Conceptos[2].ClaveArticulo"));
        // 16% of ticket 32's 200.
        assertTrue(igual("32", c.get("Comprobante.Conceptos[2].ImpuestosConcepto[1].Importe")));
        // La nota de crédito que apunta al cierre no es una de sus ventas.
        assertNull(c.get("Comprobante.Conceptos[3].ClaveArticulo"));
        assertEquals("01", c.get("Comprobante.InformacionGlobal.Periodicidad"));
        // Month and year come from the current date because every sale is stamped with
        // CURRENT_TIMESTAMP.
        assertEquals(String.format("%02d", LocalDate.now().getMonthValue()), c.get("Comprobante.InformacionGlobal.Meses"));
        assertEquals(String.valueOf(LocalDate.now().getYear()), c.get("Comprobante.InformacionGlobal.Year"));
        assertEquals("sin impresion", c.get("Comprobante.DatosLocales.Impresora"));
        // 100 + 16 + 200 + 32 from the two tickets.
        assertEquals("348.00", c.get("Comprobante.Total"));
    }

    @Test
    void descuentoRealConPorcentajeFraccionario() throws Exception {
        Entorno.sql(Entorno.VENTA + "(60, 'FAC', 60, 'A', CURRENT_TIMESTAMP, 'C1', 87.5, 14, 'CO', 'MN', 'EFE', 0, 0, 0, 0)",
                "INSERT INTO MB1.partvta (VENTA, ARTICULO, CANTIDAD, PRECIO, DESCUENTO, IMPUESTO, OBSERV) VALUES (60, 'ART1', 1, 100, 12.5, 16, 'Uno')");
        // The flag lives on the configuration singleton, so the finally block restores it for the
        // other tests even if the pass throws.
        ConfiguracionMBP.getInstance().setAplicarDescuento(true);
        try {
            monitoreo();
        } finally {
            ConfiguracionMBP.getInstance().setAplicarDescuento(false);
        }
        Map<String, String> c = Entorno.leerTxt(new File(Entorno.PENDIENTES, "A60.txt"));
        // With aplicarDescuento the 12.5 is reported as a separate discount. The tax base is then
        // 100 − 12.5 = 87.5, IVA is 14, and the total is 101.50.
        assertTrue(igual("12.5", c.get("Comprobante.Conceptos[1].Descuento")));
        assertTrue(igual("87.5", c.get("Comprobante.Conceptos[1].ImpuestosConcepto[1].Base")));
        assertEquals("101.50", c.get("Comprobante.Total"));
    }

    @Test
    void relacionConUnaVentaQueNoExisteNoDetieneElMonitor() throws Exception {
        // Relation to sale 999, which is not seeded.
        Entorno.sql(Entorno.VENTA + "(70, 'FAC', 70, 'A', CURRENT_TIMESTAMP, 'C1', 100, 16, 'CO', 'MN', 'EFE', 0, 0, 0, 0)",
                "UPDATE MB1.ventas SET tipoRelacion = '04', docsTipoRelacion = '999' WHERE VENTA = 70",
                "INSERT INTO MB1.partvta (VENTA, ARTICULO, CANTIDAD, PRECIO, IMPUESTO, OBSERV) VALUES (70, 'ART1', 1, 100, 16, 'Uno')");
        monitoreo();
        Map<String, String> c = Entorno.leerTxt(new File(Entorno.PENDIENTES, "A70.txt"));
        // The TXT is still written, just without the related document.
        assertNull(c.get("Comprobante.ComprobanteRelacionado[1].Uuid"));
    }

    @Test
    void documentoInvalidoVaALaCarpetaDeErrores() throws Exception {
        // Customer C2 lacks RFC, regime, CFDI use and postal code, so validation fails.
        Entorno.sql(Entorno.VENTA + "(40, 'FAC', 40, 'A', CURRENT_TIMESTAMP, 'C2', 100, 16, 'CO', 'MN', 'EFE', 0, 0, 0, 0)",
                "INSERT INTO MB1.partvta (VENTA, ARTICULO, CANTIDAD, PRECIO, IMPUESTO) VALUES (40, 'ART1', 1, 100, 16)");
        monitoreo();
        assertTrue(new File(Entorno.ERRORES, "A40.txt").exists());
        assertFalse(new File(Entorno.PENDIENTES, "A40.txt").exists());
        // A failed document is still recorded as processed.
        assertEquals(1, Entorno.contar("dbo.procesados WHERE FOLIO_FAC = 40"));
        TablaExtractor te = renglon(PROPIEDADES.registrosProperty().get(), "A40");
        assertEquals("El documento no pasó la validación.", te.mensajeProperty().get());
        // The second argument prints the actual error list when the containment check fails.
        assertTrue(te.getProceso().getErroresDetallados().containsAll(List.of("Falta Receptor.Rfc.", "Falta Receptor.RegimenFiscalReceptor.",
                "Falta Receptor.UsoCFDI.", "Falta Receptor.DomicilioFiscalReceptor.")), te.getProceso().getErroresDetallados().toString());
    }

    @Test
    void stopTerminaEntreDocumentosYPlayEmpiezaOtroMonitor() throws Exception {
        // Closing sale 50 with ticket 52 is extracted before the ordinary invoice 51.
        Entorno.sql(Entorno.VENTA + "(50, 'FAC', 50, 'A', CURRENT_TIMESTAMP, 'C2', 100, 16, 'CO', 'MN', NULL, 0, 0, 1, 0), "
                        + "(51, 'FAC', 51, 'A', CURRENT_TIMESTAMP, 'C1', 100, 16, 'CO', 'MN', 'EFE', 0, 0, 0, 0), "
                        + "(52, 'TIC', 52, 'A', CURRENT_TIMESTAMP, 'C2', 100, 16, 'CO', 'MN', 'EFE', 0, 0, 0, 50)",
                "INSERT INTO MB1.partvta (VENTA, ARTICULO, CANTIDAD, PRECIO, IMPUESTO, OBSERV) VALUES (51, 'ART1', 1, 100, 16, 'Uno'), (52, 'ART1', 1, 100, 16, 'Uno')");
        ExtractorMyBusinessPosController controller = new ExtractorMyBusinessPosController();
        Stage ventana = Entorno.abrirExtractor(controller);
        Entorno.pulsar(ventana, "Play");
        // El cierre A50 tarda tres segundos; Stop se pide mientras se procesa.
        Entorno.esperar(() -> Entorno.boton(ventana, "Stop").isDisabled(), "procesando A50");
        Entorno.enFx(() -> {
            controller.stop();
            return null;
        });
        // Play is enabled again right after Stop, even though A50 is still being written.
        assertFalse(Entorno.enFx(() -> Entorno.boton(ventana, "Play").isDisabled()));
        Entorno.esperar(() -> new File(Entorno.PENDIENTES, "A50.txt").exists(), "A50.txt");
        // A grace period: if the stopped monitor went on to the next document, A51 would appear
        // here.
        Thread.sleep(1000);
        assertFalse(new File(Entorno.PENDIENTES, "A51.txt").exists());

        // A second Play must start a fresh monitor that picks up the pending sale 51.
        Entorno.pulsar(ventana, "Play");
        Entorno.esperar(() -> new File(Entorno.PENDIENTES, "A51.txt").exists(), "A51.txt después de Play");
        Entorno.enFx(() -> {
            controller.stop();
            return null;
        });
    }

    private static List<TablaExtractor> registros(Stage ventana) {
        // Takes the items of the first node with style class table-view under the scene root, cast
        // to the extractor row type.
        return ((javafx.scene.control.TableView<TablaExtractor>) ventana.getScene().getRoot().lookup(".table-view")).getItems();
    }
}
