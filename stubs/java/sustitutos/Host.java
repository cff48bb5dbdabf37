package sustitutos;

import com.welrorel.cfdicore.plugins.CorasaPlugin;
import com.welrorel.cfdicore.ux.OpenCorasaDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.h2.tools.Server;

/**
 * Sustituto (stand-in) del arranque del host CFDi: configura log4j, levanta el sustituto de SQL
 * Server y muestra una ventana cuyo menú tiene un elemento por plug-in (nombre, icono y atajo de
 * CorasaPlugin) que llama inicializar(); al cerrarla llama detener() de cada plug-in.
 */
public class Host extends Application {

    private final Logger logger = Logger.getLogger(Host.class);
    private final List<CorasaPlugin> plugins = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Server servidor = ServidorSQL.iniciar(9092, "MYBUSINESS1", "MYBUSINESS2");
        launch(args);
        servidor.stop();
    }

    @Override
    public void start(Stage stage) {
        Menu menu = new Menu("Plug-ins");
        for (CorasaPlugin plugin : ServiceLoader.load(CorasaPlugin.class)) {
            plugins.add(plugin);
            MenuItem item = new MenuItem(plugin.getNombrePlugin());
            try {
                item.setGraphic(new ImageView(plugin.getIcono()));
            } catch (Exception e) {
                logger.error("No se pudo leer el icono del plug-in.", e);
            }
            item.setAccelerator(plugin.getAccelerator());
            item.setOnAction(e -> {
                try {
                    plugin.inicializar();
                } catch (Exception ex) {
                    OpenCorasaDialogs.openStackTrace("Error al abrir el plug-in.", ex);
                }
            });
            menu.getItems().add(item);
        }
        stage.setOnHidden(e -> {
            for (CorasaPlugin plugin : plugins) {
                try {
                    plugin.detener();
                } catch (Exception ex) {
                    logger.warn("El plug-in " + plugin.getNombrePlugin() + " no se pudo detener.", ex);
                }
            }
            Platform.exit();
        });
        stage.setTitle("CFDi");
        stage.setScene(new Scene(new BorderPane(new Label("Host CFDi (sustituto)"), new MenuBar(menu), null, null, null), 420, 200));
        stage.show();
    }
}
