/*
 * Stores the extractor's settings: database connection details, discount and date flags, polling
 * timing, document series, an email field, up to five name-to-printer pairs and a default printer.
 * One shared instance is loaded from a relative XML path on first use, and writeConfig saves it
 * back to the same path. Each getter and setter pair maps to one string key in the inherited
 * store. Values are read back as text, boolean or long. getPrintForUser picks a printer name by
 * matching a user or station against the five stored slots, falling back to the default.
 */
package com.welrorel.extractormybusinesspos.configuracion;

import com.welrorel.cfdicore.configuracion.Configuracion;
import com.welrorel.cfdicore.ux.OpenCorasaDialogs;

import java.io.File;
import java.io.IOException;

public class ConfiguracionMBP extends Configuracion {
    /**
     * Shared instance created by getInstance. It stays null until the first call, and no shown
     * code resets it afterwards.
     */
    private static ConfiguracionMBP instance = null;
    /**
     * Relative path, so File resolves it against the process working directory. Loading and
     * writeConfig both use this field, so changing it moves reads and writes together.
     */
    private static String location = "Sistema" + File.separator + "configE.xml";
    
    /**
     * Loads settings from the given XML file through the inherited constructor. That constructor
     * may throw IOException, which getInstance relies on to fall back to a blank configuration.
     */
    private ConfiguracionMBP(File xml) throws IOException {
        super(xml);
    }

    /**
     * Builds an empty configuration, used only by the fallback in getInstance.
     */
    private ConfiguracionMBP() {
        super();
    }
    
    /**
     * Lazy singleton without synchronization; two threads calling this concurrently on first use
     * could each build an instance. If the constructor throws, the dialog is shown and a blank
     * configuration is kept, which writeConfig later saves over the unreadable file.
     */
    public static ConfiguracionMBP getInstance() {
        if (instance == null) {
            try {
                File f = new File(location);
                instance = new ConfiguracionMBP(f);
            } catch (IOException ex) {
                OpenCorasaDialogs.openStackTrace("Ocurrió un error al leer el archivo de configuración.\n" + "Se inicializará una configuración en blanco.", ex);
                instance = new ConfiguracionMBP();
            }
        }
        return instance;
    }
    
    /**
     * Saves every key currently held to the path the instance was loaded from, including values
     * set through the setters since loading. The controller calls it once, after applying all form
     * fields.
     */
    public void writeConfig() throws Exception {
        File f = new File(location);
        super.escribirConfiguracion(f);
    }

    public String getServidor() {
        return getConfiguracion("servidor");
    }

    public void setServidor(String servidor) {
        super.agregarConfiguracion("servidor", servidor);
    }

    public String getInstancia() {
        return getConfiguracion("instancia");
    }

    public void setInstancia(String instancia) {
        super.agregarConfiguracion("instancia", instancia);
    }

    public String getBd1() {
        return getConfiguracion("bd1");
    }

    public void setBd1(String bd1) {
        super.agregarConfiguracion("bd1", bd1);
    }

    public String getBd2() {
        return getConfiguracion("bd2");
    }

    public void setBd2(String bd2) {
        super.agregarConfiguracion("bd2", bd2);
    }

    public String getUsuario() {
        return getConfiguracion("usuario");
    }

    public void setUsuario(String usuario) {
        super.agregarConfiguracion("usuario", usuario);
    }

    public String getPasswordBD() {
        return getConfiguracion("passwordBD");
    }

    public void setPasswordBD(String password) {
        super.agregarConfiguracion("passwordBD", password);
    }

    /**
     * The stored key is spelled "astericoGravado". Renaming it here would stop values already
     * saved under that key from being read.
     */
    public boolean isAstericoGravado() {
        return getConfiguracionB("astericoGravado");
    }

    public void setAstericoGravado(boolean astericoGravado) {
        super.agregarConfiguracion("astericoGravado", astericoGravado);
    }

    public boolean isPorcentajeDescuento() {
        return getConfiguracionB("porcentajeDescuento");
    }

    public void setPorcentajeDescuento(boolean porcentajeDescuento) {
        super.agregarConfiguracion("porcentajeDescuento", porcentajeDescuento);
    }

    /**
     * Reads the key "descuentoRecalculo", not a key matching the method name.
     */
    public boolean isAplicarDescuento() {
        return getConfiguracionB("descuentoRecalculo");
    }

    /**
     * Writes the same "descuentoRecalculo" key that isAplicarDescuento reads. The controller fills
     * it from the recalculation checkbox.
     */
    public void setAplicarDescuento(boolean descuentoRecalculo) {
        super.agregarConfiguracion("descuentoRecalculo", descuentoRecalculo);
    }

    public boolean isFechaActual() {
        return getConfiguracionB("fechaActual");
    }

    public void setFechaActual(boolean fechaActual) {
        super.agregarConfiguracion("fechaActual", fechaActual);
    }

    /**
     * Read as a long. The controller raises values below 3500 before saving, but a value edited
     * directly in the file arrives here as written.
     */
    public long getDelayMs() {
        return getConfiguracionL("delayMs");
    }

    public void setDelayMs(long delayMs) {
        super.agregarConfiguracion("delayMs", delayMs);
    }

    /**
     * The controller saves at least 1 here. Values below that can only come from the file itself.
     */
    public long getDiasMonitoreo() {
        return getConfiguracionL("diasMonitoreo");
    }

    public void setDiasMonitoreo(long diasMonitoreo) {
        super.agregarConfiguracion("diasMonitoreo", diasMonitoreo);
    }

    public boolean isComplementoPago() {
        return getConfiguracionB("complementoPago");
    }

    public void setComplementoPago(boolean complementoPago) {
        super.agregarConfiguracion("complementoPago", complementoPago);
    }

    /**
     * Besides being stored, this flag decides in the controller whether the three series fields
     * can be edited. The series values are saved either way.
     */
    public boolean isSeriesFijas() {
        return getConfiguracionB("seriesFijas");
    }

    public void setSeriesFijas(boolean seriesFijas) {
        super.agregarConfiguracion("seriesFijas", seriesFijas);
    }

    public String getSerieFact() {
        return getConfiguracion("serieFact");
    }

    public void setSerieFact(String serieFact) {
        super.agregarConfiguracion("serieFact", serieFact);
    }

    public String getSerieNc() {
        return getConfiguracion("serieNc");
    }

    public void setSerieNc(String serieNc) {
        super.agregarConfiguracion("serieNc", serieNc);
    }

    public String getSeriePag() {
        return getConfiguracion("seriePag");
    }

    public void setSeriePag(String seriePag) {
        super.agregarConfiguracion("seriePag", seriePag);
    }

    public String getUnEmail() {
        return getConfiguracion("unEmail");
    }

    public void setUnEmail(String unEmail) {
        super.agregarConfiguracion("unEmail", unEmail);
    }

    /**
     * usuN and impN form five pairs used by getPrintForUser: usuN holds a user or station name,
     * and impN holds the printer chosen for it.
     */
    public String getUsu1() {
        return getConfiguracion("usu1");
    }

    public void setUsu1(String usu1) {
        super.agregarConfiguracion("usu1", usu1);
    }

    public String getImp1() {
        return getConfiguracion("imp1");
    }

    public void setImp1(String imp1) {
        super.agregarConfiguracion("imp1", imp1);
    }

    public String getUsu2() {
        return getConfiguracion("usu2");
    }

    public void setUsu2(String usu2) {
        super.agregarConfiguracion("usu2", usu2);
    }

    public String getImp2() {
        return getConfiguracion("imp2");
    }

    public void setImp2(String imp2) {
        super.agregarConfiguracion("imp2", imp2);
    }

    public String getUsu3() {
        return getConfiguracion("usu3");
    }

    public void setUsu3(String usu3) {
        super.agregarConfiguracion("usu3", usu3);
    }

    public String getImp3() {
        return getConfiguracion("imp3");
    }

    public void setImp3(String imp3) {
        super.agregarConfiguracion("imp3", imp3);
    }

    public String getUsu4() {
        return getConfiguracion("usu4");
    }

    public void setUsu4(String usu4) {
        super.agregarConfiguracion("usu4", usu4);
    }

    public String getImp4() {
        return getConfiguracion("imp4");
    }

    public void setImp4(String imp4) {
        super.agregarConfiguracion("imp4", imp4);
    }

    public String getUsu5() {
        return getConfiguracion("usu5");
    }

    public void setUsu5(String usu5) {
        super.agregarConfiguracion("usu5", usu5);
    }

    public String getImp5() {
        return getConfiguracion("imp5");
    }

    public void setImp5(String imp5) {
        super.agregarConfiguracion("imp5", imp5);
    }

    /**
     * Printer returned by getPrintForUser when no slot matches either input.
     */
    public String getImpd() {
        return getConfiguracion("impd");
    }

    public void setImpd(String impd) {
        super.agregarConfiguracion("impd", impd);
    }
    
    public String getPrintForUser(String uss, String estacion) {
        // With both inputs null, no lookup is made and null is returned, not the default printer.
        if(uss == null && estacion == null) {
            return null;
        } else if ((estacion != null && estacion.equalsIgnoreCase(this.getUsu1())) || (uss != null && uss.equalsIgnoreCase(this.getUsu1()))) {
            return this.getImp1();
        } else if ((estacion != null && estacion.equalsIgnoreCase(this.getUsu2())) || (uss != null && uss.equalsIgnoreCase(this.getUsu2()))) {
            return this.getImp2();
        } else if ((estacion != null && estacion.equalsIgnoreCase(this.getUsu3())) || (uss != null && uss.equalsIgnoreCase(this.getUsu3()))) {
            return this.getImp3();
        } else if ((estacion != null && estacion.equalsIgnoreCase(this.getUsu4())) || (uss != null && uss.equalsIgnoreCase(this.getUsu4()))) {
            return this.getImp4();
        } else if ((estacion != null && estacion.equalsIgnoreCase(this.getUsu5())) || (uss != null && uss.equalsIgnoreCase(this.getUsu5()))) {
            return this.getImp5();
        } else {
            // Reached when no slot matches, including when one input is null and the other matches
            // nothing.
            return this.getImpd();
        }
    }
}
