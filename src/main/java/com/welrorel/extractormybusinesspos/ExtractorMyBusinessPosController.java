/*
 * JavaFX extractor controller that connects the toolbar actions to background work.
 * inicializarConfiguracion loads the configuration singletons and starts a one-off task that turns
 * NULL series into empty strings in Documentos. play starts at most one daemon
 * MonitoresExtractorMBP thread and toggles the play/stop button properties. stop cancels that task
 * and clears the field so a later play starts a fresh one. secondaryAction re-extracts the
 * selected folio: it deletes its error and pending text files and removes its processed records,
 * found by sale or payment ids in each configured database. play relies on cft and mbp having been
 * set by inicializarConfiguracion.
 */
package com.welrorel.extractormybusinesspos;

import com.welrorel.cfdicore.Util;
import com.welrorel.cfdicore.bd.ProcesadosDAO;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionSucursalCFDi;
import com.welrorel.cfdicore.ux.OpenCorasaDialogs;
import com.welrorel.cfdicore.ux.extractor.ExtractorController;
import com.welrorel.cfdicore.ux.extractor.TablaExtractor;
import com.welrorel.extractormybusinesspos.bd.cobdet;
import com.welrorel.extractormybusinesspos.bd.dao.PagosDAO;
import com.welrorel.extractormybusinesspos.bd.dao.VentasDAO;
import com.welrorel.extractormybusinesspos.bd.ventas;
import com.welrorel.extractormybusinesspos.configuracion.ConfiguracionMBP;
import com.mysql.jdbc.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class ExtractorMyBusinessPosController extends ExtractorController{

    private final Logger logger = Logger.getLogger(ExtractorMyBusinessPosController.class);
    private ConfiguracionCFDi cft;
    private ConfiguracionMBP mbp;
    private MonitoresExtractorMBP monitor;

    public ExtractorMyBusinessPosController() {
        super();
    }

    @Override
    public void inicializarConfiguracion() {
        try {
            cft = ConfiguracionCFDi.getInstance();
            // The result is not kept. Because the call sits inside the try, a failure here goes to
            // the catch, which disables both play and stop.
            cft.getConfiguracionDatabase();
            mbp = ConfiguracionMBP.getInstance();
            // The cleanup runs on a plain non-daemon thread and does not wait for anything. It
            // runs both NULL-series updates once for each configured company.
            CorregirDocumentosTask corregirTask = new CorregirDocumentosTask(cft);
            Thread t = new Thread(corregirTask);
            t.start();
        } catch (Exception ex) {
            // With no configuration the monitors cannot be built, so both buttons stay disabled
            // until the window is reopened.
            properties.disablePlayProperty().setValue(true);
            properties.disableStopProperty().setValue(true);
            logger.error("Error al traer configuración.", ex);
            OpenCorasaDialogs.openStackTrace("Error al traer la configuración.", ex);
        }
    }

    @Override
    public void play() {
        properties.disablePlayProperty().setValue(true);
        properties.disableStopProperty().setValue(false);
        // The null check keeps a second press from starting a second monitor thread while one is
        // still referenced.
        if (monitor == null) {
            monitor = new MonitoresExtractorMBP(properties,mbp,cft);
            Thread t = new Thread(monitor);
            // Daemon, so a running monitor loop does not keep the JVM alive after the application
            // closes.
            t.setDaemon(true);
            t.start();
        }
    }

    @Override
    public void stop() {
        properties.disablePlayProperty().setValue(false);
        properties.disableStopProperty().setValue(true);
        if (monitor != null) {
            // cancel flags the task and stops its monitors, which end between documents; the old
            // thread may still finish the document in hand after monitor is cleared.
            monitor.cancel();
            monitor = null;
        }
    }

    @Override
    public void config() {
        try (InputStream fxml = this.getClass().getResource("/fxml/ConfiguracionMBP.fxml").openStream()) {
            FXMLLoader loader = new FXMLLoader();
            Parent root = loader.load(fxml);
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setTitle("Configurador Extractor MyBusinessPos");
            stage.getIcons().add(Util.getLogoCorasa());
            stage.setScene(scene);
            stage.initOwner(tabla.getScene().getWindow());
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.showAndWait();
        } catch (IOException e) {
            logger.error("Error al abrir la configuración del extractor MyBusinessPos.", e);
            OpenCorasaDialogs.openStackTrace("Error al abrir la configuración del extractor MyBusinessPos.", e);
        }
    }

    @Override
    public void secondaryAction(TableView<TablaExtractor> tabla) {
        try {
            String[] serieFolio = Util.separarSerieFolio(tabla.getSelectionModel().getSelectedItem().folioProperty().getValue());
            // Missing parts become empty strings. For example, a null series with folio 123 builds
            // the file name 123.txt and looks up the branch for the empty series.
            String serie = serieFolio[0] == null ? "" : serieFolio[0];
            String folio = serieFolio[1] == null ? "" : serieFolio[1];

            if (!OpenCorasaDialogs.confirmationDialog("ReExtracción del documento", "Se volvera a extraer el documento " + serie + folio, null)) {
                return;
            }

            // The series picks the branch whose error and pending directories are cleaned below.
            ConfiguracionSucursalCFDi cs = ConfiguracionCFDi.getInstance().getSucursal(serie);
            ConfiguracionMBP mbpDB = ConfiguracionMBP.getInstance();

            List<String> paths = new ArrayList<>();
            paths.addAll(cs.getTxtErrores());
            paths.addAll(cs.getTxtPendientes());

            // distinct avoids handling a directory twice when it is listed both as errors and as
            // pending. Paths are joined by plain concatenation, so each directory needs its
            // trailing separator.
            paths.stream().distinct().forEach(path -> {
                File f = new File(path + serie + folio + ".txt");
                if (f.exists()) {
                    f.delete();
                }
            });

            // Only non-empty database names are searched. With none configured, no processed
            // record is removed.
            List<String> bds = new ArrayList<>();
            if(!StringUtils.isNullOrEmpty(mbpDB.getBd1())){
                bds.add(mbpDB.getBd1());
            }
            if(!StringUtils.isNullOrEmpty(mbpDB.getBd2())){
                bds.add(mbpDB.getBd2());
            }
            // In each database the folio is tried first as a sale. If no sale matches, it is
            // treated as a payment and every matching collection id is removed from the processed
            // records.
            for(String bd : bds){
                VentasDAO vtasDao = new VentasDAO(cft.getServidor(), cft.getInstancia(), bd, cft.getUss(), cft.getPass(), cft.getDatabase());
                ventas v = vtasDao.getVenta(serie, folio);
                if(v != null){
                    ProcesadosDAO.deleteProcesados(String.valueOf(v.getVENTA()));
                }else{
                    PagosDAO pagsDao = new PagosDAO(cft.getServidor(), cft.getInstancia(), bd, cft.getUss(), cft.getPass(), cft.getDatabase());
                    List<cobdet> pags = pagsDao.getIdsCobranza(serie, folio);
                    for(cobdet p : pags){
                        ProcesadosDAO.deleteProcesados(String.valueOf(p.getId()));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Error al abrir la configuración del extractor MyBusinessPos.", e);
            OpenCorasaDialogs.openStackTrace("Error al abrir la configuración del extractor MyBusinessPos.", e);
        }
    }

}
