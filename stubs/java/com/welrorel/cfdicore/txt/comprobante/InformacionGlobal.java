package com.welrorel.cfdicore.txt.comprobante;

import com.welrorel.cfdicore.bd.catalogos.c_Meses;
import com.welrorel.cfdicore.bd.catalogos.c_Periodicidad;

/**
 * Sustituto (stand-in) de la información global (factura a público en general) del host.
 */
public class InformacionGlobal {

    private c_Periodicidad periodicidad;
    private c_Meses meses;
    private int year;

    public c_Periodicidad getPeriodicidad() {
        return periodicidad;
    }

    public void setPeriodicidad(c_Periodicidad periodicidad) {
        this.periodicidad = periodicidad;
    }

    public void setMeses(c_Meses meses) {
        this.meses = meses;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
