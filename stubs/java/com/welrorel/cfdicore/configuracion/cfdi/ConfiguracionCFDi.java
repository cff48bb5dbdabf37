package com.welrorel.cfdicore.configuracion.cfdi;

import com.welrorel.cfdicore.bd.CFDiBD;
import com.welrorel.cfdicore.configuracion.Configuracion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.sql2o.Connection;

/**
 * Sustituto (stand-in) de la configuración CFDi del host: la conexión a su base de datos CFDi sale
 * del archivo de configuración del host en Sistema/; las empresas y sucursales, de esa base de
 * datos.
 */
public class ConfiguracionCFDi extends Configuracion {

    public static final String UBICACION = "Sistema" + File.separator + "configCFDi.xml";

    private static ConfiguracionCFDi instance;

    private List<ConfiguracionEmpresaCFDi> empresas = new ArrayList<>();
    private List<ConfiguracionSucursalCFDi> sucursales = new ArrayList<>();

    private ConfiguracionCFDi(File xml) throws IOException {
        super(xml);
    }

    public static synchronized ConfiguracionCFDi getInstance() throws IOException {
        if (instance == null) {
            File f = new File(UBICACION);
            if (!f.exists()) {
                throw new FileNotFoundException("No existe la configuración del host: " + f.getAbsolutePath());
            }
            instance = new ConfiguracionCFDi(f);
        }
        return instance;
    }

    /**
     * Lee las empresas y sucursales de la base de datos CFDi.
     */
    public void getConfiguracionDatabase() throws Exception {
        try (Connection con = CFDiBD.getInstance().getConnection()) {
            empresas = con.createQuery("SELECT Id_Empresa, rfc, razonSocial, cp, corregirTXT FROM Empresas ORDER BY Id_Empresa")
                    .executeAndFetch(ConfiguracionEmpresaCFDi.class);
            sucursales = con.createQuery("SELECT Id_Sucursal, Id_Empresa, serie, cp, expidiendoSucursal, PAC, txtPendientes, txtErrores FROM Sucursales")
                    .executeAndFetch(ConfiguracionSucursalCFDi.class);
        }
    }

    public List<ConfiguracionEmpresaCFDi> getEmpresas() {
        return empresas;
    }

    public ConfiguracionEmpresaCFDi getEmpresaId(int idEmpresa) {
        return empresas.stream().filter(e -> e.getId_Empresa() == idEmpresa).findFirst().orElse(null);
    }

    /**
     * La sucursal de esa serie, o null.
     */
    public ConfiguracionSucursalCFDi getSucursal(String serie) {
        return sucursales.stream().filter(s -> s.getSerie().equalsIgnoreCase(serie)).findFirst().orElse(null);
    }

    public String getServidor() {
        return getConfiguracion("servidor");
    }

    public String getInstancia() {
        return getConfiguracion("instancia");
    }

    public String getDatabase() {
        return getConfiguracion("database");
    }

    public String getUss() {
        return getConfiguracion("usuario");
    }

    public String getPass() {
        return getConfiguracion("password");
    }
}
