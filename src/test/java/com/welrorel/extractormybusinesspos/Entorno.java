/*
 * Shared fixture for the test classes. iniciar must run first in each JVM, because conectar reads
 * the port of the server that iniciar stores. sql and contar open a fresh connection on every
 * call. The JavaFX helpers go through enFx, which posts work to the FX thread and blocks the
 * caller for up to 30 s. esperar and esperarEnFx poll every 100 ms for up to 30 s and then fail
 * with an AssertionError that names what never happened.
 */
package com.welrorel.extractormybusinesspos;

import com.welrorel.cfdicore.ux.extractor.OpenExtractor;
import com.welrorel.extractormybusinesspos.configuracion.ConfiguracionMBP;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.log4j.BasicConfigurator;
import org.h2.tools.Server;

import sustitutos.ServidorSQL;

/**
 * Lo que cada clase de prueba (cada una en su JVM) necesita: el sustituto de SQL Server en un
 * puerto libre con las bases MB1 y MB2, la configuración del host que apunta a él, la empresa 1 con
 * la sucursal de serie A, la configuración del plug-in (bd1 MB1, espera de 50 ms, un día) y JavaFX.
 */
public class Entorno {

    /**
     * Absolute, so that the path stored in the Sucursales row and the files the tests check
     * resolve to the same folder.
     */
    public static final File PENDIENTES = new File("txt/pendientes").getAbsoluteFile();
    public static final File ERRORES = new File("txt/errores").getAbsoluteFile();
    /**
     * Column prefix for ventas inserts; the caller appends one parenthesized tuple holding the
     * fifteen values in this order.
     */
    public static final String VENTA = "INSERT INTO MB1.ventas (VENTA, TIPO_DOC, NO_REFEREN, serieDocumento, F_EMISION, CLIENTE, "
            + "IMPORTE, IMPUESTO, ESTADO, MONEDA, TipoVenta, COBRANZA, OrigenDev, CIERRE, VENTAREF) VALUES ";
    /**
     * Column prefix for clients inserts; the caller appends a tuple of eleven values, ending with
     * usoCfdi and regimenFiscal.
     */
    public static final String CLIENTE = "INSERT INTO MB1.clients (CLIENTE, NOMBRE, CALLE, COLONIA, CIUDAD, ESTADO, PAIS, RFC, CP, "
            + "usoCfdi, regimenFiscal) VALUES ";

    /**
     * Set by iniciar. Until then it is null, so conectar, and therefore sql and contar, throw a
     * NullPointerException.
     */
    static Server servidor;

    public static void iniciar() throws Exception {
        // Removes the saved configuration under Sistema and any TXT files from an earlier run, so
        // each JVM starts from empty folders.
        borrar(new File("Sistema"));
        borrar(new File("txt"));
        // Resetting first keeps a second call to iniciar in the same JVM from adding another
        // console appender, which would print every log line twice.
        BasicConfigurator.resetConfiguration();
        BasicConfigurator.configure();
        int puerto;
        // Port 0 lets the operating system pick a free port; the socket is closed right away so
        // the server can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        servidor = ServidorSQL.iniciar(puerto, "MB1", "MB2");
        // Company 1 with series A; its pending and error folders are the absolute paths above, so
        // TXT files land where the tests look for them.
        sql("INSERT INTO dbo.Empresas VALUES (1, 'EKU9003173C9', 'ESCUELA KEMPER URGATE', '26015', 0)",
                "INSERT INTO dbo.Sucursales VALUES (1, 1, 'A', '26015', 0, '', '" + PENDIENTES + "', '" + ERRORES + "')");
        // The 50 ms delay and a single day of monitoring keep extraction cycles short; writeConfig
        // stores these values on disk.
        ConfiguracionMBP mbp = ConfiguracionMBP.getInstance();
        mbp.setBd1("MB1");
        mbp.setDelayMs(50);
        mbp.setDiasMonitoreo(1);
        mbp.writeConfig();
        // Platform.startup throws if JavaFX is already running in the JVM. setImplicitExit(false)
        // keeps the FX runtime alive after the last window is hidden, since the tests hide windows
        // and reopen them.
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    /**
     * Runs the statements in order on one connection in JDBC's default autocommit mode; the first
     * statement that fails throws, and the ones after it are not run.
     */
    public static void sql(String... sentencias) throws Exception {
        try (Connection con = conectar();
             Statement st = con.createStatement()) {
            for (String s : sentencias) {
                st.execute(s);
            }
        }
    }

    private static Connection conectar() throws Exception {
        // Opens a new TCP connection to the server's current port in SQL Server compatibility
        // mode; once servidor.stop() has run, this throws.
        return DriverManager.getConnection("jdbc:h2:tcp://localhost:" + servidor.getPort() + "/cfdi;MODE=MSSQLServer", "sa", "");
    }

    /**
     * The argument is the text after FROM, a table plus an optional WHERE clause, for example
     * "dbo.procesados WHERE FOLIO_FAC = 1"; COUNT(*) always yields one row, so rs.next() needs no
     * check.
     */
    public static int contar(String consulta) throws Exception {
        try (Connection con = conectar();
             ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + consulta)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Las líneas "campo=valor" de un TXT escrito.
     */
    public static Map<String, String> leerTxt(File txt) throws Exception {
        // Keeps the file's line order; a repeated key keeps its last value. The split is at the
        // first '=', so a value may itself contain '=', while a line with no '=' makes substring
        // throw.
        Map<String, String> campos = new LinkedHashMap<>();
        for (String linea : Files.readAllLines(txt.toPath())) {
            campos.put(linea.substring(0, linea.indexOf('=')), linea.substring(linea.indexOf('=') + 1));
        }
        return campos;
    }

    /**
     * Must be called off the FX thread. Any exception from the action comes back wrapped in an
     * ExecutionException, and an action that does not finish within 30 s raises a
     * TimeoutException.
     */
    public static <T> T enFx(Callable<T> accion) throws Exception {
        CompletableFuture<T> r = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                r.complete(accion.call());
            } catch (Throwable e) {
                r.completeExceptionally(e);
            }
        });
        return r.get(30, TimeUnit.SECONDS);
    }

    /**
     * Construye la ventana del extractor con ese controlador, como lo hace el plug-in.
     */
    public static Stage abrirExtractor(ExtractorMyBusinessPosController controller) throws Exception {
        return enFx(() -> {
            Stage ventana = new OpenExtractor().openExtractor(controller, "Extractor MyBusinessPos");
            ventana.show();
            return ventana;
        });
    }

    /**
     * Pulsa el botón de la ventana en el hilo de JavaFX.
     */
    public static void pulsar(Stage ventana, String texto) throws Exception {
        enFx(() -> {
            boton(ventana, texto).fire();
            return null;
        });
    }

    public static Button boton(Stage ventana, String texto) {
        // Returns the first node with the button style class whose text equals texto; if none
        // matches, it throws NoSuchElementException. Callers reach it through enFx.
        return (Button) ventana.getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> texto.equals(((Button) b).getText())).findFirst().orElseThrow();
    }

    /**
     * Espera la ventana de ese título y la devuelve.
     */
    public static Stage ventana(String titulo) throws Exception {
        // Yields null while no showing window has that title, which makes esperarEnFx try again.
        return esperarEnFx(() -> (Stage) Window.getWindows().stream()
                .filter(w -> w.isShowing() && titulo.equals(((Stage) w).getTitle())).findFirst().orElse(null), "ventana " + titulo);
    }

    /**
     * Espera un diálogo abierto, lo contesta con ese botón y devuelve su encabezado y contenido.
     */
    public static String contestarDialogo(ButtonType respuesta) throws Exception {
        // Only the first showing DialogPane is answered. The button fires in the same FX task,
        // before the header and content are read, and a null result means no dialog is open yet.
        return esperarEnFx(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane).findFirst()
                .map(w -> {
                    DialogPane d = (DialogPane) w.getScene().getRoot();
                    ((Button) d.lookupButton(respuesta)).fire();
                    return d.getHeaderText() + "\n" + d.getContentText();
                }).orElse(null), "diálogo");
    }

    /**
     * Repite la búsqueda en el hilo de JavaFX hasta que da algo, y lo devuelve.
     */
    private static <T> T esperarEnFx(Callable<T> busqueda, String que) throws Exception {
        // Each attempt is its own FX task, so between polls the FX thread is free to open the
        // window or dialog being waited for.
        long limite = System.currentTimeMillis() + 30000;
        T encontrado;
        while ((encontrado = enFx(busqueda)) == null) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("No pasó: " + que);
            }
            Thread.sleep(100);
        }
        return encontrado;
    }

    /**
     * Evaluates the condition on the calling thread, not on the FX thread, which suits file and
     * database checks.
     */
    public static void esperar(BooleanSupplier condicion, String que) throws Exception {
        long limite = System.currentTimeMillis() + 30000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("No pasó: " + que);
            }
            Thread.sleep(100);
        }
    }

    private static void borrar(File f) throws Exception {
        if (f.exists()) {
            // Reverse order visits children before their parents, so each directory is already
            // empty when it is deleted; the results of delete are ignored.
            Files.walk(f.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
