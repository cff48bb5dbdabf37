/*
 * Loads the first CorasaPlugin found by ServiceLoader and checks its name, shortcut and icon. It
 * expects inicializar to show the extractor with Play enabled and Stop disabled, and detener to
 * hide it. A second inicializar must show the same Stage, with only one window open.
 */
package com.welrorel.extractormybusinesspos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrorel.cfdicore.plugins.CorasaPlugin;

import java.util.ServiceLoader;

import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * El host encuentra el plug-in, lo abre, lo vuelve a mostrar y lo oculta.
 */
class ExtractorMyBusinessPosPluginTest {

    @Test
    void abreLaMismaVentanaYDetenerLaOculta() throws Exception {
        Entorno.iniciar();
        CorasaPlugin plugin = ServiceLoader.load(CorasaPlugin.class).findFirst().orElseThrow();
        assertEquals("Extractor MyBusinessPos", plugin.getNombrePlugin());
        assertEquals("Ctrl+E", plugin.getAccelerator().getDisplayText());
        assertFalse(Entorno.enFx(() -> plugin.getIcono().isError()));

        // The plug-in call and the window lookup share one FX task, so the window is found right
        // after it is shown.
        Stage ventana = Entorno.enFx(() -> {
            plugin.inicializar();
            return extractor();
        });
        assertTrue(ventana.isShowing());
        assertFalse(Entorno.enFx(() -> Entorno.boton(ventana, "Play").isDisabled()));
        assertTrue(Entorno.enFx(() -> Entorno.boton(ventana, "Stop").isDisabled()));

        Entorno.enFx(() -> {
            plugin.detener();
            return null;
        });
        assertFalse(ventana.isShowing());
        assertEquals(ventana, Entorno.enFx(() -> {
            plugin.inicializar();
            return extractor();
        }));
        // Counts every window, so a Stage built again on reopening would make this fail.
        assertEquals(1, Entorno.enFx(() -> Window.getWindows().size()));
    }

    private static Stage extractor() {
        return (Stage) Window.getWindows().stream()
                .filter(w -> "Extractor MyBusinessPos".equals(((Stage) w).getTitle())).findFirst().orElseThrow();
    }
}
