/*
 * Class setup adds client C1 and two stamped invoices, each with a procesados row, a Documentos
 * row and its XML. Sale 1, folio 12, is under cobranza 500 with a 4.0 CFDI of 1160 total, 1000
 * base and 160 tax. Sale 2, folio 13, is under cobranza 501 with a 3.3 CFDI of 116, 100 and 16.
 * Each test inserts cobdet abonos and runs monitoring, through Play or directly with monitoreo().
 * It then reads the pending TXT named series plus folioFE and checks procesados, where abonos are
 * stored as id - 999999999. The database and folder persist across tests, so each test uses its
 * own folioFE values, 89 to 96.
 */
package com.welrorel.extractormybusinesspos.monitors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welrorel.cfdicore.ValidacionesRegex;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;
import com.welrorel.cfdicore.ux.extractor.ExtractorProperties;
import com.welrorel.extractormybusinesspos.Entorno;
import com.welrorel.extractormybusinesspos.ExtractorMyBusinessPosController;
import com.welrorel.extractormybusinesspos.bd.dao.PagosDAO;
import com.welrorel.extractormybusinesspos.configuracion.ConfiguracionMBP;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Complementos de pago de los abonos a facturas timbradas.
 */
class PagosBDMonitorTest {

    /**
     * Twelve columns; each test appends its own tuples.
     */
    private static final String COBDET = "INSERT INTO MB1.cobdet (id, COBRANZA, CLIENTE, FECHA, usufecha, TIPO_DOC, Cargo_ab, MONEDA, IMPORTE, "
            + "ABONO, serieFE, folioFE) VALUES ";
    /**
     * Prefix of the TXT keys for the first payment; DOCUMENTO adds its first related document.
     */
    private static final String PAGO = "Comprobante.Complementos[1].Pagos[1].";
    private static final String DOCUMENTO = PAGO + "DocumentosRelacionados[1].";

    @BeforeAll
    static void iniciar() throws Exception {
        Entorno.iniciar();
        Entorno.sql(Entorno.CLIENTE + "('C1', 'Juan Pérez', 'Juarez #12', 'Centro', 'Torreón', 'Coahuila', 'México', 'XOJI740919U48', '26015', 'G03', '612')");
        factura(1, 12, 500, "UUID-40", "4.0", "http://www.sat.gob.mx/cfd/4", 1160, 1000, 160);
        factura(2, 13, 501, "UUID-33", "3.3", "http://www.sat.gob.mx/cfd/3", 116, 100, 16);
    }

    /**
     * Una factura ya timbrada: la venta marcada como procesada, su documento y su XML guardados.
     */
    private static void factura(int venta, int folio, int cobranza, String uuid, String version, String ns, int total, int base, int iva) throws Exception {
        // One transfer at rate 0.160000, repeated inside the concept and in the document totals.
        String traslado = "<cfdi:Traslados><cfdi:Traslado Base=\"" + base + ".00\" Impuesto=\"002\" TipoFactor=\"Tasa\" TasaOCuota=\"0.160000\" Importe=\""
                + iva + ".00\"/></cfdi:Traslados>";
        String xml = "<cfdi:Comprobante xmlns:cfdi=\"" + ns + "\" Version=\"" + version + "\" Serie=\"A\" Folio=\"" + folio + "\" Total=\"" + total
                + ".00\"><cfdi:Conceptos><cfdi:Concepto Importe=\"" + base + ".00\"><cfdi:Impuestos>" + traslado + "</cfdi:Impuestos></cfdi:Concepto>"
                + "</cfdi:Conceptos><cfdi:Impuestos TotalImpuestosTrasladados=\"" + iva + ".00\">" + traslado + "</cfdi:Impuestos></cfdi:Comprobante>";
        // The cobranza value is what the abonos' COBRANZA column matches: 500 for folio 12 and 501
        // for folio 13.
        Entorno.sql(Entorno.VENTA + "(" + venta + ", 'FAC', " + folio + ", 'A', CURRENT_TIMESTAMP, 'C1', " + base + ", " + iva + ", 'CO', 'MN', 'CRE', "
                        + cobranza + ", 0, 0, 0)",
                "INSERT INTO dbo.procesados VALUES (" + venta + ")",
                "INSERT INTO dbo.Documentos (Id_Empresa, UUID, serie, serieL, folioL, moneda, total) VALUES (1, '" + uuid + "', 'A', 'A', " + folio
                        + ", 'MXN', " + total + ")",
                "INSERT INTO dbo.Cfdi VALUES ('" + uuid + "', '" + xml + "')");
    }

    private static void monitoreo() throws Exception {
        ConfiguracionCFDi cft = ConfiguracionCFDi.getInstance();
        // Builds the DAO on MB1 with the host credentials and runs a single monitoring cycle on
        // the test thread, with no window.
        PagosDAO dao = new PagosDAO(cft.getServidor(), cft.getInstancia(), "MB1", cft.getUss(), cft.getPass(), cft.getDatabase());
        new PagosBDMonitor(dao, new ExtractorProperties(), ConfiguracionMBP.getInstance(), cft, new ValidacionesRegex(), new HashMap<>()).monitoreo();
    }

    @Test
    void abonoAFacturaTimbradaConPlay() throws Exception {
        // Abono 100 (232, partial 1, folio 89) is already processed; only abono 101 (580, partial
        // 2, folio 90) is expected to produce a file.
        Entorno.sql(COBDET + "(100, 500, 'C1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'EFE', 'A', 'MN', 232, 1, 'A', 89), "
                        + "(101, 500, 'C1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'EFE', 'A', 'MN', 580, 2, 'A', 90)",
                "INSERT INTO dbo.procesados VALUES (100 - 999999999)");
        // Enabled before the controller is built, so the Play cycle includes payments.
        ConfiguracionMBP.getInstance().setComplementoPago(true);
        ExtractorMyBusinessPosController controller = new ExtractorMyBusinessPosController();
        Stage ventana = Entorno.abrirExtractor(controller);
        Entorno.pulsar(ventana, "Play");
        File txt = new File(Entorno.PENDIENTES, "A90.txt");
        Entorno.esperar(txt::exists, "A90.txt");
        Entorno.enFx(() -> {
            controller.stop();
            return null;
        });
        Map<String, String> c = Entorno.leerTxt(txt);
        assertEquals("P", c.get("Comprobante.ClaveCfdi"));
        assertEquals("CP01", c.get("Comprobante.Receptor.UsoCfdi"));
        assertEquals("Pago", c.get("Comprobante.Conceptos[1].Descripcion"));
        assertEquals("0", c.get("Comprobante.Conceptos[1].Importe"));
        assertEquals("01", c.get(PAGO + "FormaPago"));
        assertEquals("MXN", c.get(PAGO + "Moneda"));
        assertEquals("580.00", c.get(PAGO + "Monto"));
        assertEquals("UUID-40", c.get(DOCUMENTO + "IdDocumento"));
        assertEquals("12", c.get(DOCUMENTO + "Folio"));
        // The earlier abono of 232 is the first partial, so this one is number 2.
        assertEquals("2", c.get(DOCUMENTO + "NumParcialidad"));
        // Previous balance 1160 - 232 = 928; after paying 580, the unpaid balance is 928 - 580 =
        // 348.
        assertEquals("928.00", c.get(DOCUMENTO + "ImpSaldoAnt"));
        assertEquals("580.00", c.get(DOCUMENTO + "ImpPagado"));
        assertEquals("348.00", c.get(DOCUMENTO + "ImpSaldoInsoluto"));
        // The paid amount is split in the invoice's proportions: 580 × 1000 / 1160 = 500 base and
        // 580 × 160 / 1160 = 80 tax.
        assertEquals("500.000000", c.get(DOCUMENTO + "ImpuestosTrasladados[1].Base"));
        assertEquals("80.000000", c.get(DOCUMENTO + "ImpuestosTrasladados[1].ImporteTraslado"));
        assertEquals("500.00", c.get("Comprobante.Complementos[1].RecepcionPagosTotales.TotalTrasladosBaseIVA16"));
        assertEquals("80.00", c.get("Comprobante.Complementos[1].RecepcionPagosTotales.TotalTrasladosImpuestoIVA16"));
        assertEquals("580.00", c.get("Comprobante.Complementos[1].RecepcionPagosTotales.MontoTotalPagos"));
        // Abono 101 is marked as processed once its TXT is written.
        assertEquals(1, Entorno.contar("dbo.procesados WHERE FOLIO_FAC = 101 - 999999999"));
    }

    @Test
    void leeLosImpuestosDeUnCfdi33() throws Exception {
        // TRA is expected to map to form 03, while EFE gives 01.
        Entorno.sql(COBDET + "(110, 501, 'C1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'TRA', 'A', 'MN', 58, 3, 'A', 91)");
        monitoreo();
        Map<String, String> c = Entorno.leerTxt(new File(Entorno.PENDIENTES, "A91.txt"));
        assertEquals("03", c.get(PAGO + "FormaPago"));
        assertEquals("UUID-33", c.get(DOCUMENTO + "IdDocumento"));
        // The same split applies to the 3.3 invoice: 58 × 100 / 116 = 50 and 58 × 16 / 116 = 8.
        assertEquals("50.000000", c.get(DOCUMENTO + "ImpuestosTrasladados[1].Base"));
        assertEquals("8.000000", c.get(DOCUMENTO + "ImpuestosTrasladados[1].ImporteTraslado"));
    }

    @Test
    void unDocumentoPorClienteYAbonoYNingunoSinFormaDePago() throws Exception {
        // Abonos 120 and 121 share partial 4 and folio 92, giving one TXT with two related
        // documents for 10 + 20 = 30. Abono 122 alone gives A93 with 30. Abono 123 is written with
        // client c1, and the NC abono 130 is expected to produce nothing.
        Entorno.sql(COBDET + "(120, 500, 'C1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'EFE', 'A', 'MN', 10, 4, 'A', 92), "
                + "(121, 501, 'C1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'EFE', 'A', 'MN', 20, 4, 'A', 92), "
                + "(122, 500, 'C1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'EFE', 'A', 'MN', 30, 5, 'A', 93), "
                + "(123, 501, 'c1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'EFE', 'A', 'MN', 5, 7, 'A', 95), "
                + "(130, 500, 'C1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'NC', 'A', 'MN', 40, 6, 'A', 94)");
        monitoreo();
        Map<String, String> dos = Entorno.leerTxt(new File(Entorno.PENDIENTES, "A92.txt"));
        assertEquals("30.00", dos.get(PAGO + "Monto"));
        assertEquals("UUID-40", dos.get(DOCUMENTO + "IdDocumento"));
        assertEquals("UUID-33", dos.get(PAGO + "DocumentosRelacionados[2].IdDocumento"));
        Map<String, String> uno = Entorno.leerTxt(new File(Entorno.PENDIENTES, "A93.txt"));
        assertEquals("30.00", uno.get(PAGO + "Monto"));
        assertNull(uno.get(PAGO + "DocumentosRelacionados[2].IdDocumento"));
        // El cliente escrito C1 y c1 es uno solo: cada abono da un documento una vez.
        assertEquals(4, Entorno.contar("dbo.procesados WHERE FOLIO_FAC IN (120 - 999999999, 121 - 999999999, 122 - 999999999, 123 - 999999999)"));
        // The NC abono is neither written nor marked as processed.
        assertFalse(new File(Entorno.PENDIENTES, "A94.txt").exists());
        assertEquals(0, Entorno.contar("dbo.procesados WHERE FOLIO_FAC = 130 - 999999999"));
    }

    @Test
    void unErrorAlConsultarLosPagosTerminaElCiclo() throws Exception {
        Entorno.sql(COBDET + "(140, 500, 'C1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'EFE', 'A', 'MN', 10, 8, 'A', 96)",
                "ALTER TABLE MB1.cobdet ALTER COLUMN rfcBancoOrdenante RENAME TO rfcBanco");
        // With no catch, an exception from monitoreo would fail the test, so the cycle is expected
        // to end without throwing. The finally block restores the column for the other tests.
        try {
            monitoreo();
        } finally {
            Entorno.sql("ALTER TABLE MB1.cobdet ALTER COLUMN rfcBanco RENAME TO rfcBancoOrdenante");
        }
        assertFalse(new File(Entorno.PENDIENTES, "A96.txt").exists());
    }
}
