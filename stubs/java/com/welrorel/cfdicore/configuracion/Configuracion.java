package com.welrorel.cfdicore.configuracion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Sustituto (stand-in) de la configuración por llave y valor del host, guardada en el XML que se le
 * da (el formato XML de java.util.Properties). Sin archivo la configuración queda en blanco; un
 * booleano o número que falta se lee false o 0.
 */
public class Configuracion {

    private final Properties propiedades = new Properties();

    /**
     * Una configuración en blanco, sin archivo.
     */
    public Configuracion() {
    }

    public Configuracion(File xml) throws IOException {
        if (xml.exists()) {
            try (InputStream in = new FileInputStream(xml)) {
                propiedades.loadFromXML(in);
            }
        }
    }

    public String getConfiguracion(String llave) {
        return propiedades.getProperty(llave);
    }

    public boolean getConfiguracionB(String llave) {
        return Boolean.parseBoolean(getConfiguracion(llave));
    }

    public long getConfiguracionL(String llave) {
        try {
            return Long.parseLong(getConfiguracion(llave).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void agregarConfiguracion(String llave, String valor) {
        if (valor == null) {
            propiedades.remove(llave);
        } else {
            propiedades.setProperty(llave, valor);
        }
    }

    public void agregarConfiguracion(String llave, boolean valor) {
        agregarConfiguracion(llave, String.valueOf(valor));
    }

    public void agregarConfiguracion(String llave, long valor) {
        agregarConfiguracion(llave, String.valueOf(valor));
    }

    public void escribirConfiguracion(File xml) throws Exception {
        if (xml.getAbsoluteFile().getParentFile() != null) {
            xml.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(xml)) {
            propiedades.storeToXML(out, null);
        }
    }
}
