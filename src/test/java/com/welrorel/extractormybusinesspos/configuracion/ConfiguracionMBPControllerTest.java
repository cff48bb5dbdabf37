/*
 * Opens the configuration window through controller.config and fills its fields. A bd1 that does
 * not exist must give an error dialog naming it, and MB1 must give a success dialog. Saving must
 * confirm, close the window, and write Sistema/configE.xml. Although 1000 and 0 were typed, the
 * saved file and the ConfiguracionMBP singleton are expected to hold a 3500 ms delay and 1 day,
 * together with seriesFijas true and serieFact F. A second config window must show the stored
 * values with serieFact enabled.
 */
package com.welrorel.extractormybusinesspos.configuracion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;
import com.welrorel.extractormybusinesspos.Entorno;
import com.welrorel.extractormybusinesspos.ExtractorMyBusinessPosController;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * Configurar abre la vista, prueba la conexión y guarda.
 */
class ConfiguracionMBPControllerTest {

    private static final String TITULO = "Configurador Extractor MyBusinessPos";

    @Test
    void pruebaLaConexionYGuardaConLosMinimos() throws Exception {
        Entorno.iniciar();
        ExtractorMyBusinessPosController controller = new ExtractorMyBusinessPosController();
        Entorno.abrirExtractor(controller);
        // config is posted rather than awaited, because the test thread has to stay free to find
        // the new window.
        Platform.runLater(controller::config);
        Stage config = Entorno.ventana(TITULO);
        ConfiguracionCFDi cft = ConfiguracionCFDi.getInstance();
        Entorno.enFx(() -> {
            // Server and instance come from the host configuration, so only bd1 decides whether
            // the connection test succeeds.
            texto(config, "servidor").setText(cft.getServidor());
            texto(config, "instancia").setText(cft.getInstancia());
            texto(config, "bd1").setText("NOEXISTE");
            texto(config, "usuario").setText("sa");
            // Both values are below what the test later reads back (3500 and 1), so saving is
            // expected to raise them.
            texto(config, "delayMs").setText("1000");
            texto(config, "diasMonitoreo").setText("0");
            ((CheckBox) config.getScene().lookup("#activarSeries")).setSelected(true);
            texto(config, "serieFact").setText("F");
            return null;
        });
        // Fired through runLater so the test thread stays free to answer the result dialog.
        Platform.runLater(((Button) config.getScene().lookup("#probar"))::fire);
        String error = Entorno.contestarDialogo(ButtonType.OK);
        assertTrue(error.startsWith("Ocurrió un error al probar conexión"), error);
        // The error text must name the database that failed.
        assertTrue(error.contains("NOEXISTE"), error);

        Entorno.enFx(() -> {
            texto(config, "bd1").setText("MB1");
            return null;
        });
        Platform.runLater(((Button) config.getScene().lookup("#probar"))::fire);
        assertTrue(Entorno.contestarDialogo(ButtonType.OK).startsWith("Conexión Exitosa"));

        Platform.runLater(((Button) config.getScene().lookup("#guardar"))::fire);
        assertTrue(Entorno.contestarDialogo(ButtonType.OK).startsWith("Se ha guardado la configuración."));
        Entorno.esperar(() -> !config.isShowing(), "cerrar la configuración");

        Properties guardada = new Properties();
        // The file is a Properties XML document, so loadFromXML reads it directly.
        try (InputStream in = new FileInputStream("Sistema/configE.xml")) {
            guardada.loadFromXML(in);
        }
        assertEquals("3500", guardada.getProperty("delayMs"));
        assertEquals("1", guardada.getProperty("diasMonitoreo"));
        assertEquals("MB1", guardada.getProperty("bd1"));
        assertEquals("true", guardada.getProperty("seriesFijas"));
        ConfiguracionMBP mbp = ConfiguracionMBP.getInstance();
        assertEquals(3500, mbp.getDelayMs());
        assertEquals("F", mbp.getSerieFact());

        Platform.runLater(controller::config);
        Stage otra = Entorno.ventana(TITULO);
        assertEquals("MB1", Entorno.enFx(() -> texto(otra, "bd1").getText()));
        // The field shows the number with a locale-dependent grouping separator; turning '.' into
        // ',' lets both 3,500 and 3.500 match.
        assertEquals("3,500", Entorno.enFx(() -> texto(otra, "delayMs").getText()).replace('.', ','));
        assertFalse(Entorno.enFx(() -> texto(otra, "serieFact").isDisabled()));
    }

    private static TextField texto(Stage ventana, String id) {
        // If the id is missing, the lookup gives null, and the cast still succeeds; the failure
        // surfaces when the field is used.
        return (TextField) ventana.getScene().lookup("#" + id);
    }
}
