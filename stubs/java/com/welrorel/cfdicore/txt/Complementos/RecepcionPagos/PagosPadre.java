package com.welrorel.cfdicore.txt.Complementos.RecepcionPagos;

import com.welrorel.cfdicore.txt.Complementos.Complementos;
import java.util.List;

/**
 * Sustituto (stand-in) de el complemento de recepción de pagos del host.
 */
public class PagosPadre extends Complementos {

    private RecepcionPagosTotales recepcionPagosTotales;
    private List<RecepcionPagos> pagos;

    public void setRecepcionPagosTotales(RecepcionPagosTotales recepcionPagosTotales) {
        this.recepcionPagosTotales = recepcionPagosTotales;
    }

    public List<RecepcionPagos> getPagos() {
        return pagos;
    }

    public void setPagos(List<RecepcionPagos> pagos) {
        this.pagos = pagos;
    }
}
