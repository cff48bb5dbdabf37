package com.welrorel.cfdicore.objects;

import java.util.Date;

/**
 * Sustituto (stand-in) de el correo del host.
 */
public class EmailObject {

    private String para;
    private String asunto;
    private Date fecha;
    private String mensaje;

    public String getPara() {
        return para;
    }

    public void setPara(String para) {
        this.para = para;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
