package com.welrorel.cfdicore.bd;

import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;

import java.sql.SQLException;

/**
 * Sustituto (stand-in) de la conexión del host a su base de datos CFDi; sus tablas viven en el
 * esquema dbo del sustituto de SQL Server.
 */
public class CFDiBD extends BD {

    private static CFDiBD instance;

    private CFDiBD(String host, String inst, String uss, String pwd) throws SQLException {
        super(host, inst, "dbo", uss, pwd);
    }

    public static synchronized CFDiBD getInstance() throws Exception {
        if (instance == null) {
            ConfiguracionCFDi c = ConfiguracionCFDi.getInstance();
            instance = new CFDiBD(c.getServidor(), c.getInstancia(), c.getUss(), c.getPass());
        }
        return instance;
    }
}
