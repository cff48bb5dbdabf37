package com.welrorel.cfdicore.txt.comprobante;

import com.welrorel.cfdicore.bd.catalogos.c_RegimenFiscal;
import com.welrorel.cfdicore.bd.catalogos.c_UsoCFDI;

/**
 * Sustituto (stand-in) de el receptor del comprobante del host.
 */
public class Receptor {

    private String claveCliente;
    private String rfc;
    private String nombre;
    private String codigoPostal;
    private c_RegimenFiscal regimenFiscal;
    private c_UsoCFDI usoCfdi;
    private String email;
    private String contacto;
    private String telefono;
    private String domicilio1;
    private String domicilio2;
    private String domicilio3;

    public String getClaveCliente() {
        return claveCliente;
    }

    public void setClaveCliente(String claveCliente) {
        this.claveCliente = claveCliente;
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public c_RegimenFiscal getRegimenFiscal() {
        return regimenFiscal;
    }

    public void setRegimenFiscal(c_RegimenFiscal regimenFiscal) {
        this.regimenFiscal = regimenFiscal;
    }

    public c_UsoCFDI getUsoCfdi() {
        return usoCfdi;
    }

    public void setUsoCfdi(c_UsoCFDI usoCfdi) {
        this.usoCfdi = usoCfdi;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getDomicilio1() {
        return domicilio1;
    }

    public void setDomicilio1(String domicilio1) {
        this.domicilio1 = domicilio1;
    }

    public String getDomicilio2() {
        return domicilio2;
    }

    public void setDomicilio2(String domicilio2) {
        this.domicilio2 = domicilio2;
    }

    public String getDomicilio3() {
        return domicilio3;
    }

    public void setDomicilio3(String domicilio3) {
        this.domicilio3 = domicilio3;
    }
}
