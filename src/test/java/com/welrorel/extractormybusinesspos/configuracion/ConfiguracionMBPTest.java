/*
 * Writes non-XML text to Sistema/configE.xml before ConfiguracionMBP.getInstance is first called.
 * It expects an error dialog and a delay of 0, and then expects writeConfig to replace the file
 * with readable XML that holds bd1.
 */
package com.welrorel.extractormybusinesspos.configuracion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrorel.extractormybusinesspos.Entorno;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

/**
 * Un archivo de configuración ilegible da una configuración en blanco.
 */
class ConfiguracionMBPTest {

    @Test
    void unArchivoIlegibleDaUnaConfiguracionEnBlanco() throws Exception {
        // Entorno.iniciar is not called here, so JavaFX is started directly for the error dialog.
        Platform.startup(() -> { });
        new File("Sistema").mkdirs();
        // Must exist before getInstance, whose dialog the test answers next.
        Files.writeString(new File("Sistema/configE.xml").toPath(), "no es XML");
        ConfiguracionMBP mbp = ConfiguracionMBP.getInstance();
        assertTrue(Entorno.contestarDialogo(ButtonType.OK).startsWith("Ocurrió un error al leer el archivo de configuración."));
        assertEquals(0, mbp.getDelayMs());
        mbp.setBd1("MB1");
        mbp.writeConfig();
        Properties guardada = new Properties();
        try (InputStream in = new FileInputStream("Sistema/configE.xml")) {
            guardada.loadFromXML(in);
        }
        assertEquals("MB1", guardada.getProperty("bd1"));
    }
}
