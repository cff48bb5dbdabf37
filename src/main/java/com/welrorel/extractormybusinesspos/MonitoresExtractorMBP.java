/*
 * Background task that polls MyBusinessPos databases through a list of monitors. call builds a
 * sales monitor for each non-blank database name, plus a payments monitor when the payment
 * complement is enabled, so there are between zero and four. It then runs every monitor's
 * monitoreo in turn, sleeps the configured delay, and repeats until cancelled. At the end it calls
 * forzarDetener on each monitor. cancelled, on the JavaFX thread, does the same through the shared
 * monitores list, so a cancel stops the monitors during a round and not only after it.
 */
package com.welrorel.extractormybusinesspos;

import com.welrorel.cfdicore.ValidacionesRegex;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;
import com.welrorel.cfdicore.ux.OpenCorasaDialogs;
import com.welrorel.cfdicore.ux.extractor.ExtractorProperties;
import com.welrorel.extractormybusinesspos.bd.dao.PagosDAO;
import com.welrorel.extractormybusinesspos.bd.dao.VentasDAO;
import com.welrorel.extractormybusinesspos.configuracion.ConfiguracionMBP;
import com.welrorel.extractormybusinesspos.monitors.BDMonitor;
import com.welrorel.extractormybusinesspos.monitors.PagosBDMonitor;
import com.welrorel.extractormybusinesspos.monitors.VentasBDMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.concurrent.Task;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MonitoresExtractorMBP extends Task<Void> {

    private final Logger logger = Logger.getLogger(MonitoresExtractorMBP.class);
    private ExtractorProperties properties;
    private ConfiguracionMBP cfe;
    private ConfiguracionCFDi cft;
    private ValidacionesRegex regex;
    private HashMap<String, Boolean> quienEs;
    private List<BDMonitor> monitores;

    MonitoresExtractorMBP(ExtractorProperties properties, ConfiguracionMBP cfe, ConfiguracionCFDi cft) {
        this.properties = properties;
        this.cfe = cfe;
        this.cft = cft;
        this.regex = new ValidacionesRegex();
        this.quienEs = definirQuien();
    }

    /**
     * Sets a code key to true for each configured company whose upper-cased RFC matches a case.
     * Two RFCs share one key. Unmatched companies add nothing, so the monitors see a missing key
     * rather than false.
     */
    private HashMap<String, Boolean> definirQuien() {
        HashMap<String, Boolean> mapa = new HashMap<>();

        cft.getEmpresas().forEach(ce -> {
            switch (ce.getRfc().toUpperCase()) {
                case "COA0106136Z4":
                case "CCD150617EI6":
                    mapa.put("COA", true);
                    break;
                case "CPN940104HI1":
                    mapa.put("CPN", true);
                    break;
                case "TMS860822UB9":
                    mapa.put("TMS", true);
                    break;
                case "FCA080205I53":
                    mapa.put("FCA", true);
                    break;
            }
        });
        return mapa;
    }

    @Override
    public Void call() {
        try {
            monitores = new ArrayList<>();
            // Databases are activated in order, which sets the polling order. An exception on the
            // first database skips the second; monitores is then set to null and the loop never
            // runs.
            activarBD(cfe.getBd1(), monitores);
            activarBD(cfe.getBd2(), monitores);
        } catch (Exception ex) {
            monitores = null;
            logger.error("Error al iniciar monitores.", ex);
            OpenCorasaDialogs.openStackTrace("Error al iniciar monitores.", ex);
        }

        if (monitores != null && !monitores.isEmpty()) {
            while (!isCancelled()) {
                monitores.forEach(mon -> {
                    // Checked again for each monitor, so a cancel in the middle of a round skips
                    // the monitors that remain.
                    if (!isCancelled()) {
                        try {

                            mon.monitoreo();

                        } catch (Exception e) {
                            logger.error("Error al monitorear base de datos en ventas.", e);
                            OpenCorasaDialogs.openStackTrace("Error al monitorear base de datos en ventas." , e);
                        }
                    }
                });
                try {
                    // The delay is read again each round, so a changed setting applies without a
                    // restart. Cancelling the task interrupts this sleep; the exception is
                    // swallowed and the while condition then ends the loop.
                    Thread.sleep(ConfiguracionMBP.getInstance().getDelayMs());
                } catch (Exception e) {
                }
            }
            // Monitors are stopped again after the loop and the list is emptied, so a later
            // cancelled call finds nothing to stop.
            monitores.forEach(BDMonitor::forzarDetener);
            monitores.clear();
        }
        return null;
    }

    /**
     * Runs on the JavaFX thread once the task is cancelled: each monitor is stopped, so it ends
     * between documents instead of finishing its pass.
     */
    @Override
    protected void cancelled() {
        if (monitores != null) {
            monitores.forEach(BDMonitor::forzarDetener);
        }
    }

    /**
     * A blank name adds no monitor. Each monitor gets its own DAO on the same server and
     * credentials, differing only in the database name.
     */
    private void activarBD(String bd, List<BDMonitor> monitores) throws Exception {
        if (!StringUtils.isBlank(bd)) {
            VentasDAO vtasDao = new VentasDAO(cft.getServidor(), cft.getInstancia(), bd, cft.getUss(), cft.getPass(), cft.getDatabase());
            VentasBDMonitor vtasMonitor = new VentasBDMonitor(vtasDao, properties, cfe, cft, regex, quienEs);
            monitores.add(vtasMonitor);
            if (cfe.isComplementoPago()) {
                PagosDAO pagosDao = new PagosDAO(cft.getServidor(), cft.getInstancia(), bd, cft.getUss(), cft.getPass(), cft.getDatabase());
                PagosBDMonitor pagosMonitor = new PagosBDMonitor(pagosDao, properties, cfe, cft, regex, quienEs);
                monitores.add(pagosMonitor);
            }
        }
    }

}
