/*
 * Holds the state of a JavaFX configuration form as observable properties: database connection
 * text fields, option flags and numbers, series text fields with their disabled flags, a printer
 * list with six printer selections, and the labels and disabled flags of two buttons. Each value
 * gets a plain getter, a setter where writable, and an accessor returning the live property, so
 * controls can bind to it and listeners fire on every change. The monitoring-days number is the
 * only value whose accessors enforce a floor of 1. The six printer-selection fields are public and
 * start unassigned, so outside code must set them before their getters are used.
 */
package com.welrorel.extractormybusinesspos.configuracion;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Every non-public property is created once in its field initializer and never replaced, so each
 * xxxProperty() call returns the same instance and bindings made earlier stay attached to the
 * value the getters and setters use.
 */
public class ConfiguracionMBPProperties {

    //MyBusiness SQL

    private StringProperty stringServidor = new SimpleStringProperty();

    /**
     * Like every SimpleStringProperty here created without an argument, this starts with a null
     * value, not an empty string, until a setter or binding fills it.
     */
    private StringProperty stringInstancia = new SimpleStringProperty();

    private StringProperty stringBd1 = new SimpleStringProperty();

    private StringProperty stringBd2 = new SimpleStringProperty();

    private StringProperty stringUser = new SimpleStringProperty();

    private StringProperty stringPassword = new SimpleStringProperty();

    //Tab conf extra

    private BooleanProperty selectedAsteriscoGravado = new SimpleBooleanProperty();

    /**
     * SimpleBooleanProperty() starts false, so this flag and the other check-box flags below begin
     * unselected.
     */
    private BooleanProperty selectedPorcentajeDescuento = new SimpleBooleanProperty();

    private BooleanProperty selectedDescuentoRecalculo = new SimpleBooleanProperty();

    private BooleanProperty selectedFechaActual = new SimpleBooleanProperty();

    /**
     * Starts at 3500; setNumberDelayMs applies no range check, so zero or negative values are
     * stored as given.
     */
    private IntegerProperty numberDelayMs = new SimpleIntegerProperty(3500);

    /**
     * Starts at 1, the same floor that the three accessors below enforce.
     */
    private IntegerProperty numberDiasMonitoreo = new SimpleIntegerProperty(1);

    private BooleanProperty selectedComplementoPago = new SimpleBooleanProperty();

    private BooleanProperty selectedActivarSeries = new SimpleBooleanProperty();

    private StringProperty stringSerieFact = new SimpleStringProperty();

    /**
     * Starts true, so a control bound to it starts disabled; only setDisableSerieFact or a binding
     * on the property changes it, and nothing in this class ties it to selectedActivarSeries.
     */
    private BooleanProperty disableSerieFact = new SimpleBooleanProperty(true);

    private StringProperty stringSerieNc = new SimpleStringProperty();

    /**
     * Starts true like disableSerieFact and changes only through its setter or a binding.
     */
    private BooleanProperty disableSerieNc = new SimpleBooleanProperty(true);

    private StringProperty stringSeriePag = new SimpleStringProperty();

    /**
     * Starts true like the other two series flags.
     */
    private BooleanProperty disableSeriePag = new SimpleBooleanProperty(true);

    private StringProperty stringUnEmail = new SimpleStringProperty();

    /**
     * One of five string slots, usu1 to usu5, each starting null and each with the same getter,
     * setter and property trio.
     */
    private StringProperty usu1 = new SimpleStringProperty();

    private StringProperty usu2 = new SimpleStringProperty();

    private StringProperty usu3 = new SimpleStringProperty();

    private StringProperty usu4 = new SimpleStringProperty();

    private StringProperty usu5 = new SimpleStringProperty();

    //Tab conf imp

    private ObjectProperty<ObservableList<String>> listImpresoras = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * No initializer, so this and the five fields below are null until outside code assigns them;
     * the type is read-only and the class has no setter for it, so the public field itself is the
     * only way in.
     */
    public ReadOnlyObjectProperty<String> selectedImp1;
    public ReadOnlyObjectProperty<String> selectedImp2;
    public ReadOnlyObjectProperty<String> selectedImp3;
    public ReadOnlyObjectProperty<String> selectedImp4;
    public ReadOnlyObjectProperty<String> selectedImp5;
    public ReadOnlyObjectProperty<String> selectedImpD;

    //Tab conf global buttons

    private StringProperty guardar = new SimpleStringProperty("Guardar");

    /**
     * Starts false, so the button bound to it starts enabled.
     */
    private BooleanProperty disableGuardar = new SimpleBooleanProperty(false);

    /**
     * Starts with a fixed label text, which setProbar can replace for any bound control.
     */
    private StringProperty probar = new SimpleStringProperty("Probar Conexión");

    /**
     * Starts false, the SimpleBooleanProperty default.
     */
    private BooleanProperty disableProbar = new SimpleBooleanProperty();

    /**
     * Each value uses this trio: get reads the current value, xxxProperty returns the live
     * property for bind or bindBidirectional, and set writes through the property so listeners and
     * bound controls update.
     */
    public String getStringServidor() {
        return stringServidor.get();
    }

    public StringProperty stringServidorProperty() {
        return stringServidor;
    }

    public void setStringServidor(String stringServidor) {
        this.stringServidor.set(stringServidor);
    }

    public String getStringInstancia() {
        return stringInstancia.get();
    }

    public StringProperty stringInstanciaProperty() {
        return stringInstancia;
    }

    public void setStringInstancia(String stringInstancia) {
        this.stringInstancia.set(stringInstancia);
    }

    public String getStringBd1() {
        return stringBd1.get();
    }

    public StringProperty stringBd1Property() {
        return stringBd1;
    }

    public void setStringBd1(String stringBd1) {
        this.stringBd1.set(stringBd1);
    }

    public String getStringBd2() {
        return stringBd2.get();
    }

    public StringProperty stringBd2Property() {
        return stringBd2;
    }

    public void setStringBd2(String stringBd2) {
        this.stringBd2.set(stringBd2);
    }

    public String getStringUser() {
        return stringUser.get();
    }

    public StringProperty stringUserProperty() {
        return stringUser;
    }

    public void setStringUser(String stringUser) {
        this.stringUser.set(stringUser);
    }

    public String getStringPassword() {
        return stringPassword.get();
    }

    public StringProperty stringPasswordProperty() {
        return stringPassword;
    }

    public void setStringPassword(String stringPassword) {
        this.stringPassword.set(stringPassword);
    }

    /**
     * Boolean values use the is prefix instead of get, following the JavaFX bean naming that tools
     * expect.
     */
    public boolean isSelectedAsteriscoGravado() {
        return selectedAsteriscoGravado.get();
    }

    public BooleanProperty selectedAsteriscoGravadoProperty() {
        return selectedAsteriscoGravado;
    }

    public void setSelectedAsteriscoGravado(boolean selectedAsteriscoGravado) {
        this.selectedAsteriscoGravado.set(selectedAsteriscoGravado);
    }

    public boolean isSelectedPorcentajeDescuento() {
        return selectedPorcentajeDescuento.get();
    }

    public BooleanProperty selectedPorcentajeDescuentoProperty() {
        return selectedPorcentajeDescuento;
    }

    public void setSelectedPorcentajeDescuento(boolean selectedPorcentajeDescuento) {
        this.selectedPorcentajeDescuento.set(selectedPorcentajeDescuento);
    }

    public boolean isSelectedDescuentoRecalculo() {
        return selectedDescuentoRecalculo.get();
    }

    public BooleanProperty selectedDescuentoRecalculoProperty() {
        return selectedDescuentoRecalculo;
    }

    public void setSelectedDescuentoRecalculo(boolean selectedDescuentoRecalculo) {
        this.selectedDescuentoRecalculo.set(selectedDescuentoRecalculo);
    }

    public boolean isSelectedFechaActual() {
        return selectedFechaActual.get();
    }

    public BooleanProperty selectedFechaActualProperty() {
        return selectedFechaActual;
    }

    public void setSelectedFechaActual(boolean selectedFechaActual) {
        this.selectedFechaActual.set(selectedFechaActual);
    }

    public int getNumberDelayMs() {
        return numberDelayMs.get();
    }

    public IntegerProperty numberDelayMsProperty() {
        return numberDelayMs;
    }

    /**
     * Stores the argument unchanged, unlike setNumberDiasMonitoreo.
     */
    public void setNumberDelayMs(int numberDelayMs) {
        this.numberDelayMs.set(numberDelayMs);
    }

    /**
     * Reading repairs the stored value: if it is 0 or negative, it is first set to 1, which also
     * notifies listeners, and then returned. For example, a stored -3 becomes 1 and 1 is returned,
     * while a stored 5 is returned as is. If the property has been bound with bind(), JavaFX
     * rejects the setValue call with an exception, so the repair works only while it is unbound.
     */
    public int getNumberDiasMonitoreo() {
        if (numberDiasMonitoreo.get() <= 0){
            numberDiasMonitoreo.setValue(1);
        }
        return numberDiasMonitoreo.get();
    }

    /**
     * Applies the same floor before handing out the property, so a binding made now starts from a
     * value of at least 1. Writes made later through the returned property skip this check until
     * the next call to an accessor.
     */
    public IntegerProperty numberDiasMonitoreoProperty() {
        if (numberDiasMonitoreo.get() <= 0){
            numberDiasMonitoreo.setValue(1);
        }
        return numberDiasMonitoreo;
    }

    /**
     * Clamps the argument, not the stored value: 0 or -5 is stored as 1, and 7 is stored as 7.
     */
    public void setNumberDiasMonitoreo(int numberDiasMonitoreo) {
        if (numberDiasMonitoreo <= 0){
            numberDiasMonitoreo = 1;
        }
        this.numberDiasMonitoreo.set(numberDiasMonitoreo);
    }

    public boolean isSelectedComplementoPago() {
        return selectedComplementoPago.get();
    }

    public BooleanProperty selectedComplementoPagoProperty() {
        return selectedComplementoPago;
    }

    public void setSelectedComplementoPago(boolean selectedComplementoPago) {
        this.selectedComplementoPago.set(selectedComplementoPago);
    }

    public boolean isSelectedActivarSeries() {
        return selectedActivarSeries.get();
    }

    public BooleanProperty selectedActivarSeriesProperty() {
        return selectedActivarSeries;
    }

    public void setSelectedActivarSeries(boolean selectedActivarSeries) {
        this.selectedActivarSeries.set(selectedActivarSeries);
    }

    public String getStringSerieFact() {
        return stringSerieFact.get();
    }

    public StringProperty stringSerieFactProperty() {
        return stringSerieFact;
    }

    public void setStringSerieFact(String stringSerieFact) {
        this.stringSerieFact.set(stringSerieFact);
    }

    public boolean isDisableSerieFact() {
        return disableSerieFact.get();
    }

    public BooleanProperty disableSerieFactProperty() {
        return disableSerieFact;
    }

    public void setDisableSerieFact(boolean disableSerieFact) {
        this.disableSerieFact.set(disableSerieFact);
    }

    public String getStringSerieNc() {
        return stringSerieNc.get();
    }

    public StringProperty stringSerieNcProperty() {
        return stringSerieNc;
    }

    public void setStringSerieNc(String stringSerieNc) {
        this.stringSerieNc.set(stringSerieNc);
    }

    public boolean isDisableSerieNc() {
        return disableSerieNc.get();
    }

    public BooleanProperty disableSerieNcProperty() {
        return disableSerieNc;
    }

    public void setDisableSerieNc(boolean disableSerieNc) {
        this.disableSerieNc.set(disableSerieNc);
    }

    public String getStringSeriePag() {
        return stringSeriePag.get();
    }

    public StringProperty stringSeriePagProperty() {
        return stringSeriePag;
    }

    public void setStringSeriePag(String stringSeriePag) {
        this.stringSeriePag.set(stringSeriePag);
    }

    public boolean isDisableSeriePag() {
        return disableSeriePag.get();
    }

    public BooleanProperty disableSeriePagProperty() {
        return disableSeriePag;
    }

    public void setDisableSeriePag(boolean disableSeriePag) {
        this.disableSeriePag.set(disableSeriePag);
    }

    public String getStringUnEmail() {
        return stringUnEmail.get();
    }

    public StringProperty stringUnEmailProperty() {
        return stringUnEmail;
    }

    public void setStringUnEmail(String stringUnEmail) {
        this.stringUnEmail.set(stringUnEmail);
    }

    public String getUsu1() {
        return usu1.get();
    }

    public StringProperty usu1Property() {
        return usu1;
    }

    public void setUsu1(String usu1) {
        this.usu1.set(usu1);
    }

    public String getUsu2() {
        return usu2.get();
    }

    public StringProperty usu2Property() {
        return usu2;
    }

    public void setUsu2(String usu2) {
        this.usu2.set(usu2);
    }

    public String getUsu3() {
        return usu3.get();
    }

    public StringProperty usu3Property() {
        return usu3;
    }

    public void setUsu3(String usu3) {
        this.usu3.set(usu3);
    }

    public String getUsu4() {
        return usu4.get();
    }

    public StringProperty usu4Property() {
        return usu4;
    }

    public void setUsu4(String usu4) {
        this.usu4.set(usu4);
    }

    public String getUsu5() {
        return usu5.get();
    }

    public StringProperty usu5Property() {
        return usu5;
    }

    public void setUsu5(String usu5) {
        this.usu5.set(usu5);
    }

    /**
     * Returns the list held inside the property, which starts as an empty observable list, so the
     * result is not null unless setListImpresoras(null) was called.
     */
    public ObservableList<String> getListImpresoras() {
        return listImpresoras.get();
    }

    public ObjectProperty<ObservableList<String>> listImpresorasProperty() {
        return listImpresoras;
    }

    /**
     * Replaces the whole list, which notifies listeners of the property; listeners attached to the
     * old list stay on that list and do not see changes to the new one.
     */
    public void setListImpresoras(ObservableList<String> listImpresoras) {
        this.listImpresoras.set(listImpresoras);
    }

    /**
     * Dereferences the public field directly, so calling this before selectedImp1 is assigned
     * throws NullPointerException; the same holds for the getters of the other five selection
     * fields below.
     */
    public String getSelectedImp1() {
        return selectedImp1.get();
    }

    /**
     * Returns the field as it stands, so it is null until assigned.
     */
    public ReadOnlyObjectProperty<String> selectedImp1Property() {
        return selectedImp1;
    }

    public String getSelectedImp2() {
        return selectedImp2.get();
    }

    public ReadOnlyObjectProperty<String> selectedImp2Property() {
        return selectedImp2;
    }

    public String getSelectedImp3() {
        return selectedImp3.get();
    }

    public ReadOnlyObjectProperty<String> selectedImp3Property() {
        return selectedImp3;
    }

    public String getSelectedImp4() {
        return selectedImp4.get();
    }

    public ReadOnlyObjectProperty<String> selectedImp4Property() {
        return selectedImp4;
    }

    public String getSelectedImp5() {
        return selectedImp5.get();
    }

    public ReadOnlyObjectProperty<String> selectedImp5Property() {
        return selectedImp5;
    }

    /**
     * Follows the same rule as getSelectedImp1: selectedImpD must be assigned before this is
     * called.
     */
    public String getSelectedImpD() {
        return selectedImpD.get();
    }

    public ReadOnlyObjectProperty<String> selectedImpDProperty() {
        return selectedImpD;
    }

    /**
     * Returns the current label text, which starts as the initializer's value until setGuardar or
     * a binding changes it.
     */
    public String getGuardar() {
        return guardar.get();
    }

    public StringProperty guardarProperty() {
        return guardar;
    }

    public void setGuardar(String guardar) {
        this.guardar.set(guardar);
    }

    public boolean isDisableGuardar() {
        return disableGuardar.get();
    }

    public BooleanProperty disableGuardarProperty() {
        return disableGuardar;
    }

    /**
     * Writing true disables any button bound to this property; writing false enables it again.
     */
    public void setDisableGuardar(boolean disableGuardar) {
        this.disableGuardar.set(disableGuardar);
    }

    public String getProbar() {
        return probar.get();
    }

    public StringProperty probarProperty() {
        return probar;
    }

    /**
     * Replaces the label text; a control bound to probarProperty shows the new text right away.
     */
    public void setProbar(String Probar) {
        this.probar.set(Probar);
    }

    public boolean isDisableProbar() {
        return disableProbar.get();
    }

    public BooleanProperty disableProbarProperty() {
        return disableProbar;
    }

    /**
     * Writing true disables any control bound to disableProbarProperty, and writing false enables
     * it again.
     */
    public void setDisableProbar(boolean disableProbar) {
        this.disableProbar.set(disableProbar);
    }

}
