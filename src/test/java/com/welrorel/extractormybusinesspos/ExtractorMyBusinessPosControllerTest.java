/*
 * Three ordered tests share one database in a single JVM, and each one leaves it in the state the
 * next one needs. Test 1 expects opening the window to turn NULL series into empty strings. Test 2
 * drops serieL so that the same cleanup fails, and expects a support mail file. Test 3 stops the
 * server and expects an error dialog with Play and Stop disabled. Because the server stays
 * stopped, that test must run last.
 */
package com.welrorel.extractormybusinesspos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrorel.cfdicore.email.EmailEnvio;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Arranque del extractor, inicializarConfiguracion() llamado por la ventana al construirse.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExtractorMyBusinessPosControllerTest {

    @BeforeAll
    static void iniciar() throws Exception {
        Entorno.iniciar();
    }

    private static Stage abrir() throws Exception {
        return Entorno.abrirExtractor(new ExtractorMyBusinessPosController());
    }

    @Test
    @Order(1)
    void dejaSinNullLasSeriesDeDocumentos() throws Exception {
        // U1 lacks serie and U2 lacks serieL, so the cleanup has to fix both columns.
        Entorno.sql("INSERT INTO dbo.Documentos (Id_Empresa, UUID, serie, serieL, folioL) VALUES (1, 'U1', NULL, 'A', 1), (1, 'U2', 'B', NULL, 2)");
        abrir();
        // The cleanup is awaited by polling rather than assumed finished when abrir returns; a
        // query error counts as not done yet.
        Entorno.esperar(() -> {
            try {
                return Entorno.contar("dbo.Documentos WHERE serie IS NULL OR serieL IS NULL") == 0;
            } catch (Exception e) {
                return false;
            }
        }, "series sin NULL");
        assertEquals(1, Entorno.contar("dbo.Documentos WHERE serie = '' AND UUID = 'U1'"));
        assertEquals(1, Entorno.contar("dbo.Documentos WHERE serieL = '' AND UUID = 'U2'"));
    }

    @Test
    @Order(2)
    void unErrorDeLaLimpiezaSeEnviaASoporte() throws Exception {
        // Without serieL the cleanup query cannot run, which is the error path this test checks.
        Entorno.sql("ALTER TABLE dbo.Documentos DROP COLUMN serieL");
        abrir();
        File correos = new File(EmailEnvio.CARPETA);
        // Both list() calls must return a non-empty array; the mail is read from the first file
        // only.
        Entorno.esperar(() -> correos.list() != null && correos.list().length > 0, "correo a soporte");
        String correo = new String(Files.readAllBytes(correos.listFiles()[0].toPath()));
        assertTrue(correo.contains("Para: soporte@empresa.example"), correo);
        assertTrue(correo.contains("Ocurrió un error al limpiar base de datos de: EKU9003173C9"), correo);
    }

    @Test
    @Order(3)
    void sinBaseDeDatosPlayYStopQuedanDeshabilitados() throws Exception {
        Entorno.servidor.stop();
        Stage ventana = abrir();
        assertTrue(Entorno.contestarDialogo(ButtonType.OK).startsWith("Error al traer la configuración."));
        assertTrue(Entorno.enFx(() -> Entorno.boton(ventana, "Play").isDisabled()));
        assertTrue(Entorno.enFx(() -> Entorno.boton(ventana, "Stop").isDisabled()));
    }
}
