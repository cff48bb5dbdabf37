package com.welrorel.cfdicore.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Sustituto (stand-in) de la respuesta de proceso del host: éxito, error general y errores detallados.
 */
public class Respuesta {

    private boolean exito;
    private String errorGeneral;
    private List<String> erroresDetallados;

    public boolean isExito() {
        return exito;
    }

    public void setExito(boolean exito) {
        this.exito = exito;
    }

    public String getErrorGeneral() {
        return errorGeneral;
    }

    public void setErrorGeneral(String errorGeneral) {
        this.errorGeneral = errorGeneral;
    }

    public List<String> getErroresDetallados() {
        return erroresDetallados;
    }

    public void addErrorDetallado(String error) {
        if (erroresDetallados == null) {
            erroresDetallados = new ArrayList<>();
        }
        erroresDetallados.add(error);
    }
}
