package sustitutos;

import com.welrorel.cfdicore.configuracion.Configuracion;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * Sustituto (stand-in) de SQL Server, que no puede correr aquí: H2 en modo MSSQLServer, servido
 * por TCP en este equipo. Una sola base de datos H2 (la instancia "cfdi", en Sistema/h2) tiene el
 * esquema dbo con las tablas de la base de datos CFDi del host y un esquema por cada base de datos
 * de MyBusiness con sus tablas; se crean vacías cuando no existen. Si falta la configuración del
 * host (Sistema/configCFDi.xml), se escribe una que apunta a este servidor.
 */
public class ServidorSQL {

    public static final String INSTANCIA = "cfdi";

    public static Server iniciar(int puerto, String... basesMyBusiness) throws Exception {
        File carpeta = new File("Sistema" + File.separator + "h2").getAbsoluteFile();
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + new File(carpeta, INSTANCIA).getPath() + ";MODE=MSSQLServer", "sa", "")) {
            ejecutar(con, "cfdi.sql");
            for (String bd : basesMyBusiness) {
                con.createStatement().execute("CREATE SCHEMA IF NOT EXISTS " + bd + "; SET SCHEMA " + bd);
                ejecutar(con, "mybusiness.sql");
            }
        }
        Server servidor = Server.createTcpServer("-tcpPort", String.valueOf(puerto), "-baseDir", carpeta.getPath()).start();
        File xml = new File(ConfiguracionCFDi.UBICACION);
        if (!xml.exists()) {
            Configuracion host = new Configuracion(xml);
            host.agregarConfiguracion("servidor", "localhost:" + servidor.getPort());
            host.agregarConfiguracion("instancia", INSTANCIA);
            host.agregarConfiguracion("database", "CFDi");
            host.agregarConfiguracion("usuario", "sa");
            host.agregarConfiguracion("password", "");
            host.escribirConfiguracion(xml);
        }
        return servidor;
    }

    private static void ejecutar(Connection con, String script) throws Exception {
        try (InputStreamReader sql = new InputStreamReader(ServidorSQL.class.getResourceAsStream("/sql/" + script), StandardCharsets.UTF_8)) {
            RunScript.execute(con, sql);
        }
    }
}
