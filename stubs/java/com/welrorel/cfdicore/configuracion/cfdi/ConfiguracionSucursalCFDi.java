package com.welrorel.cfdicore.configuracion.cfdi;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Sustituto (stand-in) de la configuración de una sucursal del host, leída de la tabla Sucursales: su serie, código postal, PAC y sus carpetas de TXT pendientes y de errores.
 */
public class ConfiguracionSucursalCFDi {

    private int id_Sucursal;
    private int id_Empresa;
    private String serie;
    private String cp;
    private boolean expidiendoSucursal;
    private String PAC;
    private String txtPendientes;
    private String txtErrores;

    public int getId_Empresa() {
        return id_Empresa;
    }

    public String getSerie() {
        return serie;
    }

    public boolean isExpidiendoSucursal() {
        return expidiendoSucursal;
    }

    public String getPAC() {
        return PAC;
    }

    public String getcp() {
        return cp;
    }

    /**
     * La carpeta de pendientes de la sucursal, terminada en separador; la sucursal tiene una sola
     * carpeta para todo tipo de comprobante.
     */
    public String getTxtPendientes(String tipoComprobante) {
        return carpeta(txtPendientes);
    }

    public String getTxtErrores(String tipoComprobante) {
        return carpeta(txtErrores);
    }

    public List<String> getTxtPendientes() {
        return Collections.singletonList(carpeta(txtPendientes));
    }

    public List<String> getTxtErrores() {
        return Collections.singletonList(carpeta(txtErrores));
    }

    private static String carpeta(String ruta) {
        return ruta.endsWith("/") || ruta.endsWith(File.separator) ? ruta : ruta + File.separator;
    }
}
