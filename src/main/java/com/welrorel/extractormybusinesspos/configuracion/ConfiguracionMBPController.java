/*
 * Drives the settings window: JavaFX controls are bound two-way to a ConfiguracionMBPProperties
 * holder, the holder is filled from the shared ConfiguracionMBP, and the buttons act on the
 * holder's values. initialize runs bindings first, since bindings creates the holder. It then
 * loads the printer list, then the stored settings, and finally wires the buttons. The test button
 * checks a database connection built from the form's server, instance, first database, user and
 * password. The save button copies every field into the configuration, clamps the two numeric
 * fields, writes the file and closes the window on success.
 */
package com.welrorel.extractormybusinesspos.configuracion;

import com.welrorel.cfdicore.bd.BD;
import com.welrorel.cfdicore.ux.FxDialogs;
import com.welrorel.cfdicore.ux.OpenCorasaDialogs;

import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.util.converter.NumberStringConverter;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.log4j.Logger;

public class ConfiguracionMBPController implements Initializable {

    private final Logger logger = Logger.getLogger(ConfiguracionMBPController.class);
    
    /**
     * Holder of the observable values that the controls bind to. bindings creates it, so it is
     * null until initialize starts.
     */
    private ConfiguracionMBPProperties properties;
    
    /**
     * The shared singleton, assigned in cargarConfiguracion. The save handler writes into this
     * same instance, so other code holding it sees the new values even if writing the file then
     * fails.
     */
    private ConfiguracionMBP c;

    @FXML private TextField servidor;
    @FXML private TextField instancia;
    @FXML private TextField bd1;
    @FXML private TextField bd2;
    @FXML private TextField usuario;
    @FXML private PasswordField password;

    @FXML private CheckBox asteriscoGravados;
    @FXML private CheckBox porcentajeDescuento;
    @FXML private CheckBox descuentosRecalculos;
    @FXML private CheckBox fechaActual;
    
    @FXML private TextField delayMs;
    @FXML private TextField diasMonitoreo;
    
    @FXML private CheckBox complementoPago;
    
    @FXML private CheckBox activarSeries;
    @FXML private TextField serieFact;
    @FXML private TextField serieNc;
    @FXML private TextField seriePag;
    
    @FXML private TextField unEmail;
    
    @FXML private TextField usu1;
    @FXML private TextField usu2;
    @FXML private TextField usu3;
    @FXML private TextField usu4;
    @FXML private TextField usu5;

    /**
     * The six printer pickers share one item list. Their selections reach the holder as read-only
     * selected-item properties rather than bindings.
     */
    @FXML private ComboBox<String> imp1;
    @FXML private ComboBox<String> imp2;
    @FXML private ComboBox<String> imp3;
    @FXML private ComboBox<String> imp4;
    @FXML private ComboBox<String> imp5;
    @FXML private ComboBox<String> impD;
    
    @FXML private Button guardar;
    @FXML private Button probar;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        this.bindings();
        // Fills the shared list with the name of every print service the platform reports. This
        // must follow bindings, which created the list holder, and precede cargarConfiguracion, so
        // the saved printer names are selected from a filled list.
        this.properties.listImpresorasProperty().getValue().addAll(Arrays.stream(PrintServiceLookup.lookupPrintServices(null, null))
                .map(PrintService::getName).collect(Collectors.toList())
        );
        this.cargarConfiguracion();
        // The connection test uses only the first database name; bd2 is not part of it.
        probar.setOnAction((ev) -> {
            properties.probarProperty().setValue("Probando . . .");
            properties.disableProbarProperty().setValue(true);
            try {
                // Any exception, including one thrown by testConnection, is logged and then shown
                // in the error dialog with its message as the detail.
                BD.testConnection(properties.stringServidorProperty().getValue(),
                        properties.stringInstanciaProperty().getValue(),
                        properties.stringBd1Property().getValue(),
                        properties.stringUserProperty().getValue(),
                        properties.stringPasswordProperty().getValue());
                FxDialogs.messageDialog(probar.getScene().getWindow(), "Correcto", 
                        "Conexión Exitosa", null, Alert.AlertType.INFORMATION);
            } catch (Exception ex) {
                this.logger.error("Error al intentar hacer pruebas de conexión con MyBP.", ex);
                FxDialogs.messageDialog(probar.getScene().getWindow(), "Error", 
                        "Ocurrió un error al probar conexión con base de datos MyBusinessPos.", 
                        ex.getMessage(), Alert.AlertType.ERROR);
            } finally {
                // finally restores the label and re-enables the button whether the test passed or
                // failed.
                properties.probarProperty().setValue("Probar Conexión");
                properties.disableProbarProperty().setValue(false);
            }
        });
        guardar.setOnAction((ev) -> {
            properties.guardarProperty().setValue("Guardando . . .");
            properties.disableGuardarProperty().setValue(true);
            // The setters change only the in-memory configuration. Nothing reaches disk until
            // writeConfig below, and a failure before then leaves the earlier setters applied in
            // memory.
            try {
                c.setServidor(properties.stringServidorProperty().getValue());
                c.setInstancia(properties.stringInstanciaProperty().getValue());
                c.setBd1(properties.stringBd1Property().getValue());
                c.setBd2(properties.stringBd2Property().getValue());
                c.setUsuario(properties.stringUserProperty().getValue());
                c.setPasswordBD(properties.stringPasswordProperty().getValue());
                
                c.setAstericoGravado(properties.selectedAsteriscoGravadoProperty().getValue());
                c.setPorcentajeDescuento(properties.selectedPorcentajeDescuentoProperty().getValue());
                c.setAplicarDescuento(properties.selectedDescuentoRecalculoProperty().getValue());
                c.setFechaActual(properties.selectedFechaActualProperty().getValue());
                
                // Delays under 3500 are raised in the property first, so the bidirectional binding
                // also shows the clamped value in the form. Example: 1200 becomes 3500 in both the
                // field and the file.
                if(properties.numberDelayMsProperty().getValue().intValue() < 3500) {
                    properties.numberDelayMsProperty().setValue(3500);
                }
                // intValue narrows the number to int, and setDelayMs widens it back to long.
                c.setDelayMs(properties.numberDelayMsProperty().getValue().intValue());
                
                // At least one day is kept: an entry of 0 or below is saved as 1 and shown as 1.
                if(properties.numberDiasMonitoreoProperty().getValue().intValue() < 1) {
                    properties.numberDiasMonitoreoProperty().setValue(1);
                }
                c.setDiasMonitoreo(properties.numberDiasMonitoreoProperty().getValue().intValue());
                
                c.setComplementoPago(properties.selectedComplementoPagoProperty().getValue());
                
                c.setSeriesFijas(properties.selectedActivarSeriesProperty().getValue());
                c.setSerieFact(properties.stringSerieFactProperty().getValue());
                c.setSerieNc(properties.stringSerieNcProperty().getValue());
                c.setSeriePag(properties.stringSeriePagProperty().getValue());
                
                c.setUnEmail(properties.stringUnEmailProperty().getValue());
                
                c.setUsu1(properties.usu1Property().getValue());
                // selectedImpN reads the combo's current selection, which is null when nothing is
                // chosen; that null is passed straight to the setter.
                c.setImp1(properties.selectedImp1.getValue());
                c.setUsu2(properties.usu2Property().getValue());
                c.setImp2(properties.selectedImp2.getValue());
                c.setUsu3(properties.usu3Property().getValue());
                c.setImp3(properties.selectedImp3.getValue());
                c.setUsu4(properties.usu4Property().getValue());
                c.setImp4(properties.selectedImp4.getValue());
                c.setUsu5(properties.usu5Property().getValue());
                c.setImp5(properties.selectedImp5.getValue());
                c.setImpd(properties.selectedImpD.getValue());
                
                // Writes all keys at once. If it throws, the catch logs the error, shows the stack
                // trace and leaves the window open for another try.
                c.writeConfig();
                FxDialogs.messageDialog(guardar.getScene().getWindow(), "Correcto", 
                        "Se ha guardado la configuración.", "Configuración guardada de manera correcta.", 
                        Alert.AlertType.INFORMATION);
                // The window closes only after a successful write and the confirmation dialog.
                guardar.getScene().getWindow().hide();
            } catch (Exception ex) {
                this.logger.error("Error al guardar configuración del extractor.", ex);
                OpenCorasaDialogs.openStackTrace("Error al guardar configuración del extractor.", ex);
            } finally {
                // Restores the button on both paths; after a successful save the window is already
                // hidden.
                properties.guardarProperty().setValue("Guardar");
                properties.disableGuardarProperty().setValue(false);
            }
        });
    }

    /**
     * Creates the holder and ties each control to it two-way. Values set in code then appear in
     * the form, and user edits reach the properties the handlers read.
     */
    private void bindings() {
        this.properties = new ConfiguracionMBPProperties();
        
        servidor.textProperty().bindBidirectional(properties.stringServidorProperty());
        instancia.textProperty().bindBidirectional(properties.stringInstanciaProperty());
        bd1.textProperty().bindBidirectional(properties.stringBd1Property());
        bd2.textProperty().bindBidirectional(properties.stringBd2Property());
        usuario.textProperty().bindBidirectional(properties.stringUserProperty());
        password.textProperty().bindBidirectional(properties.stringPasswordProperty());
        
        asteriscoGravados.selectedProperty().bindBidirectional(properties.selectedAsteriscoGravadoProperty());
        porcentajeDescuento.selectedProperty().bindBidirectional(properties.selectedPorcentajeDescuentoProperty());
        descuentosRecalculos.selectedProperty().bindBidirectional(properties.selectedDescuentoRecalculoProperty());
        fechaActual.selectedProperty().bindBidirectional(properties.selectedFechaActualProperty());
        
        // NumberStringConverter converts between the text and the numeric property in both
        // directions, using the default locale's number format. In some locales, 3500 may
        // therefore be shown with a grouping separator.
        delayMs.textProperty().bindBidirectional(properties.numberDelayMsProperty(), new NumberStringConverter());
        diasMonitoreo.textProperty().bindBidirectional(properties.numberDiasMonitoreoProperty(), new NumberStringConverter());
        
        complementoPago.selectedProperty().bindBidirectional(properties.selectedComplementoPagoProperty());
        
        activarSeries.selectedProperty().bindBidirectional(properties.selectedActivarSeriesProperty());
        serieFact.textProperty().bindBidirectional(properties.stringSerieFactProperty());
        // Each series field's disabled state is held in the holder and driven by the listener at
        // the end of this method.
        serieFact.disableProperty().bindBidirectional(properties.disableSerieFactProperty());
        serieNc.textProperty().bindBidirectional(properties.stringSerieNcProperty());
        serieNc.disableProperty().bindBidirectional(properties.disableSerieNcProperty());
        seriePag.textProperty().bindBidirectional(properties.stringSeriePagProperty());
        seriePag.disableProperty().bindBidirectional(properties.disableSeriePagProperty());
        
        unEmail.textProperty().bindBidirectional(properties.stringUnEmailProperty());
        
        usu1.textProperty().bindBidirectional(properties.usu1Property());
        usu2.textProperty().bindBidirectional(properties.usu2Property());
        usu3.textProperty().bindBidirectional(properties.usu3Property());
        usu4.textProperty().bindBidirectional(properties.usu4Property());
        usu5.textProperty().bindBidirectional(properties.usu5Property());
        
        // All six pickers bind to the same list property, so they show one shared list of printer
        // names.
        imp1.itemsProperty().bindBidirectional(properties.listImpresorasProperty());
        imp2.itemsProperty().bindBidirectional(properties.listImpresorasProperty());
        imp3.itemsProperty().bindBidirectional(properties.listImpresorasProperty());
        imp4.itemsProperty().bindBidirectional(properties.listImpresorasProperty());
        imp5.itemsProperty().bindBidirectional(properties.listImpresorasProperty());
        impD.itemsProperty().bindBidirectional(properties.listImpresorasProperty());
        
        // Not a binding: the holder keeps each combo's read-only selected-item property, and the
        // save handler reads from it.
        properties.selectedImp1 = imp1.getSelectionModel().selectedItemProperty();
        properties.selectedImp2 = imp2.getSelectionModel().selectedItemProperty();
        properties.selectedImp3 = imp3.getSelectionModel().selectedItemProperty();
        properties.selectedImp4 = imp4.getSelectionModel().selectedItemProperty();
        properties.selectedImp5 = imp5.getSelectionModel().selectedItemProperty();
        properties.selectedImpD = impD.getSelectionModel().selectedItemProperty();
        
        // Button text and disabled state go through the holder, so the handlers change them by
        // setting properties.
        guardar.textProperty().bindBidirectional(properties.guardarProperty());
        guardar.disableProperty().bindBidirectional(properties.disableGuardarProperty());
        
        probar.textProperty().bindBidirectional(properties.probarProperty());
        probar.disableProperty().bindBidirectional(properties.disableProbarProperty());
        
        // Invalidation listener: when the series checkbox changes, the three series fields are
        // disabled while it is unchecked and enabled while it is checked. It does not run at
        // registration, only on later changes such as the one made while loading.
        this.properties.selectedActivarSeriesProperty().addListener((ev)->{
            boolean flag = !this.properties.selectedActivarSeriesProperty().getValue();
            properties.disableSerieFactProperty().setValue(flag);
            properties.disableSerieNcProperty().setValue(flag);
            properties.disableSeriePagProperty().setValue(flag);
        });
    }

    /**
     * Any exception is only logged, so the window opens with whatever fields were filled before
     * the failure. An unreadable settings file gives a blank configuration, shown with empty
     * fields.
     */
    private void cargarConfiguracion() {
        try {
            // getInstance reads the file only on first use. Opening the window again reuses the
            // same instance, including any values set since.
            c = ConfiguracionMBP.getInstance();
            properties.stringServidorProperty().setValue(c.getServidor());
            properties.stringInstanciaProperty().setValue(c.getInstancia());
            properties.stringBd1Property().setValue(c.getBd1());
            properties.stringBd2Property().setValue(c.getBd2());
            properties.stringUserProperty().setValue(c.getUsuario());
            properties.stringPasswordProperty().setValue(c.getPasswordBD());

            properties.selectedAsteriscoGravadoProperty().setValue(c.isAstericoGravado());
            properties.selectedPorcentajeDescuentoProperty().setValue(c.isPorcentajeDescuento());
            properties.selectedDescuentoRecalculoProperty().setValue(c.isAplicarDescuento());
            properties.selectedFechaActualProperty().setValue(c.isFechaActual());

            // The stored long goes into the numeric property, and through the converter into the
            // text field.
            properties.numberDelayMsProperty().setValue(c.getDelayMs());
            properties.numberDiasMonitoreoProperty().setValue(c.getDiasMonitoreo());
            
            properties.selectedComplementoPagoProperty().setValue(c.isComplementoPago());

            // Setting this can fire the series listener, which enables or disables the three
            // series fields to match the stored flag.
            properties.selectedActivarSeriesProperty().setValue(c.isSeriesFijas());
            properties.stringSerieFactProperty().setValue(c.getSerieFact());
            properties.stringSerieNcProperty().setValue(c.getSerieNc());
            properties.stringSeriePagProperty().setValue(c.getSeriePag());

            properties.stringUnEmailProperty().setValue(c.getUnEmail());

            properties.usu1Property().setValue(c.getUsu1());
            // Selects the stored printer name in the list filled earlier in initialize. The user
            // and printer of each slot are loaded together.
            imp1.getSelectionModel().select(c.getImp1());
            properties.usu2Property().setValue(c.getUsu2());
            imp2.getSelectionModel().select(c.getImp2());
            properties.usu3Property().setValue(c.getUsu3());
            imp3.getSelectionModel().select(c.getImp3());
            properties.usu4Property().setValue(c.getUsu4());
            imp4.getSelectionModel().select(c.getImp4());
            properties.usu5Property().setValue(c.getUsu5());
            imp5.getSelectionModel().select(c.getImp5());
            // The default printer is loaded last, and it has no paired user field.
            impD.getSelectionModel().select(c.getImpd());
        } catch (Exception e) {
            this.logger.error("Error al cargar configuración", e);
        }
    }
    
}
