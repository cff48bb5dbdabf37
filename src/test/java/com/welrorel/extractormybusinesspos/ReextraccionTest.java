/*
 * Class setup inserts client C1, product ART1, and sale 1 (folio 12, series A) with its line, then
 * opens the window. The first test extracts A12.txt with Play, then answers the re-extraction
 * prompt. Cancel leaves everything in place, and OK removes the file and the procesados row of
 * sale 1. A second Play then writes A12.txt again together with a new table row. The second test
 * marks three abonos as processed and adds an A90 row by hand, expecting only the abonos of folio
 * 90 to be cleared.
 */
package com.welrorel.extractormybusinesspos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrorel.cfdicore.objects.Respuesta;
import com.welrorel.cfdicore.ux.extractor.TablaExtractor;

import java.io.File;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Volver a extraer un documento de la tabla (acción secundaria).
 */
class ReextraccionTest {

    private static ExtractorMyBusinessPosController controller;
    private static Stage ventana;
    private static TableView<TablaExtractor> tabla;

    @BeforeAll
    static void iniciar() throws Exception {
        Entorno.iniciar();
        Entorno.sql(Entorno.CLIENTE + "('C1', 'Juan Pérez', 'Juarez #12', 'Centro', 'Torreón', 'Coahuila', 'México', 'XOJI740919U48', '26015', 'G03', '612')",
                "INSERT INTO MB1.prods (ARTICULO, DESCRIP, UNIDAD, claveprodserv, claveunidad, IMPUESTO) VALUES ('ART1', 'Uno', 'PZA', '01010101', 'H87', 'IVA')",
                Entorno.VENTA + "(1, 'FAC', 12, 'A', CURRENT_TIMESTAMP, 'C1', 100, 16, 'CO', 'MN', 'EFE', 0, 0, 0, 0)",
                "INSERT INTO MB1.partvta (VENTA, ARTICULO, CANTIDAD, PRECIO, IMPUESTO, OBSERV) VALUES (1, 'ART1', 1, 100, 16, 'Uno')");
        controller = new ExtractorMyBusinessPosController();
        ventana = Entorno.abrirExtractor(controller);
        tabla = (TableView<TablaExtractor>) ventana.getScene().getRoot().lookup(".table-view");
    }

    /**
     * Selecciona el renglón, pide volver a extraerlo y contesta la confirmación.
     */
    private static void reextraer(String folio, ButtonType respuesta) throws Exception {
        Entorno.enFx(() -> {
            // If no row has that folio, nothing is selected.
            tabla.getItems().stream().filter(t -> folio.equals(t.folioProperty().get())).findFirst().ifPresent(tabla.getSelectionModel()::select);
            return null;
        });
        // Posted without waiting, so the test thread is free to answer the confirmation dialog
        // that the action opens.
        Platform.runLater(() -> controller.secondaryAction(tabla));
        assertTrue(Entorno.contestarDialogo(respuesta).contains("Se volvera a extraer el documento A"));
        // An empty FX task returns only after the events queued before it, including the rest of
        // secondaryAction, have run.
        Entorno.enFx(() -> null);
    }

    @Test
    void ventaExtraidaSeVuelveAExtraer() throws Exception {
        File txt = new File(Entorno.PENDIENTES, "A12.txt");
        // Row count taken before Play, so the new row is checked relative to it.
        int renglones = Entorno.enFx(() -> tabla.getItems().size());
        Entorno.pulsar(ventana, "Play");
        Entorno.esperar(txt::exists, "A12.txt");
        Entorno.enFx(() -> {
            // Stopped before re-extracting, so the monitor does not write A12.txt again in
            // between.
            controller.stop();
            return null;
        });
        Entorno.esperar(() -> tabla.getItems().size() == renglones + 1, "renglón A12");

        reextraer("A12", ButtonType.CANCEL);
        assertTrue(txt.exists());
        assertEquals(1, Entorno.contar("dbo.procesados WHERE FOLIO_FAC = 1"));

        reextraer("A12", ButtonType.OK);
        assertFalse(txt.exists());
        assertEquals(0, Entorno.contar("dbo.procesados WHERE FOLIO_FAC = 1"));

        Entorno.pulsar(ventana, "Play");
        Entorno.esperar(txt::exists, "A12.txt otra vez");
        Entorno.esperar(() -> tabla.getItems().size() == renglones + 2, "renglón nuevo de A12");
        Entorno.enFx(() -> {
            controller.stop();
            return null;
        });
    }

    @Test
    void pagoSeVuelveAExtraerPorSusAbonos() throws Exception {
        // Abono ids are stored in procesados as id - 999999999, so 100 becomes -999999899. Abonos
        // 100 and 101 carry folioFE 90, while 102 carries 91.
        Entorno.sql("INSERT INTO MB1.cobdet (id, COBRANZA, CLIENTE, TIPO_DOC, Cargo_ab, IMPORTE, ABONO, serieFE, folioFE) VALUES "
                        + "(100, 500, 'C1', 'EFE', 'A', 10, 1, 'A', 90), (101, 500, 'C1', 'EFE', 'A', 20, 1, 'A', 90), (102, 500, 'C1', 'EFE', 'A', 30, 2, 'A', 91)",
                "INSERT INTO dbo.procesados VALUES (100 - 999999999), (101 - 999999999), (102 - 999999999)");
        // The row is added directly with an empty Respuesta, so the re-extraction has only the
        // folio text A90 to go on.
        Entorno.enFx(() -> tabla.getItems().add(new TablaExtractor("A90", "Documeto procesado correctamente.", new Respuesta())));
        reextraer("A90", ButtonType.OK);
        assertEquals(0, Entorno.contar("dbo.procesados WHERE FOLIO_FAC IN (100 - 999999999, 101 - 999999999)"));
        // Abono 102 belongs to folio 91, so it stays marked as processed.
        assertEquals(1, Entorno.contar("dbo.procesados WHERE FOLIO_FAC = 102 - 999999999"));
    }
}
