package com.welrorel.cfdicore.txt;

import com.welrorel.cfdicore.objects.Respuesta;
import com.welrorel.cfdicore.txt.comprobante.Comprobante;
import com.welrorel.cfdicore.txt.comprobante.Concepto.DetalleConcepto;
import com.welrorel.cfdicore.txt.comprobante.Receptor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Sustituto (stand-in) del TXT del host. Guarda el comprobante y las etiquetas de datos
 * adicionales, valida que el comprobante tenga lo que un CFDI requiere y lo escribe en un formato de
 * texto propio: un valor por línea, con la ruta del campo, por ejemplo
 * "Comprobante.Receptor.Rfc=XAXX010101000" o "Comprobante.Conceptos[1].Importe=100.00".
 */
public class TXT {

    private static final String PAQUETE_TXT = "com.welrorel.cfdicore.txt";

    private final boolean corregirTXT;
    private final List<DatosAdicionales> etiquetas = new ArrayList<>();
    private Comprobante comprobante;

    public TXT(boolean corregirTXT) {
        this.corregirTXT = corregirTXT;
    }

    public void addEtiquetas(DatosAdicionales etiqueta) {
        etiquetas.add(etiqueta);
    }

    public Comprobante getComprobante() {
        return comprobante;
    }

    public void setComprobante(Comprobante comprobante) {
        this.comprobante = comprobante;
    }

    /**
     * Revisa los campos que un CFDI requiere; cada campo faltante queda en los errores detallados.
     */
    public Respuesta validar() {
        Respuesta resp = new Respuesta();
        Comprobante c = comprobante;
        String tipo = c.getClaveCfdi() == null ? null : c.getClaveCfdi().getC_TipoDeComprobante();
        falta(resp, tipo, "TipoDeComprobante");
        falta(resp, c.getFechaEmision(), "Fecha");
        falta(resp, c.getLugarExpedicion(), "LugarExpedicion");
        falta(resp, c.getMoneda(), "Moneda");
        falta(resp, c.getSubtotal(), "SubTotal");
        falta(resp, c.getTotal(), "Total");
        falta(resp, c.getExportacion(), "Exportacion");
        if ("I".equals(tipo)) {
            falta(resp, c.getFormaPago(), "FormaPago");
            falta(resp, c.getMetodoPago(), "MetodoPago");
        }
        if ("P".equals(tipo)) {
            falta(resp, c.getComplementos(), "Complemento de pagos");
        }
        Receptor r = c.getReceptor();
        falta(resp, r, "Receptor");
        if (r != null) {
            falta(resp, r.getRfc(), "Receptor.Rfc");
            falta(resp, r.getNombre(), "Receptor.Nombre");
            falta(resp, r.getCodigoPostal(), "Receptor.DomicilioFiscalReceptor");
            falta(resp, r.getRegimenFiscal(), "Receptor.RegimenFiscalReceptor");
            falta(resp, r.getUsoCfdi(), "Receptor.UsoCFDI");
            if ("XAXX010101000".equals(r.getRfc()) && "PUBLICO EN GENERAL".equals(r.getNombre())) {
                falta(resp, c.getInformacionGlobal(), "InformacionGlobal");
            }
        }
        falta(resp, c.getConceptos(), "Conceptos");
        if (c.getConceptos() != null) {
            int i = 0;
            for (DetalleConcepto con : c.getConceptos()) {
                String campo = "Concepto " + (++i) + ".";
                falta(resp, con.getClaveProdServ(), campo + "ClaveProdServ");
                falta(resp, con.getCantidad(), campo + "Cantidad");
                falta(resp, con.getClaveUnidad(), campo + "ClaveUnidad");
                falta(resp, con.getDescripcion(), campo + "Descripcion");
                falta(resp, con.getValorUnitario(), campo + "ValorUnitario");
                falta(resp, con.getImporte(), campo + "Importe");
                falta(resp, con.getObjetoImp(), campo + "ObjetoImp");
            }
        }
        resp.setExito(resp.getErroresDetallados() == null);
        if (!resp.isExito()) {
            resp.setErrorGeneral("El comprobante no tiene todos los datos que requiere un CFDI.");
        }
        return resp;
    }

    private static void falta(Respuesta resp, Object valor, String campo) {
        if (valor == null || (valor instanceof String && StringUtils.isBlank((String) valor))
                || (valor instanceof List && ((List<?>) valor).isEmpty())) {
            resp.addErrorDetallado("Falta " + campo + ".");
        }
    }

    /**
     * Escribe cada campo con valor del comprobante y después las etiquetas de datos adicionales.
     */
    public void escribirTXT(String ruta) throws Exception {
        List<String> lineas = new ArrayList<>();
        escribir("Comprobante", comprobante, lineas);
        for (DatosAdicionales da : etiquetas) {
            escribir("DatosAdicionales." + da.getEtiqueta(), da.getValor(), lineas);
        }
        Files.write(Paths.get(ruta), lineas, StandardCharsets.UTF_8);
    }

    private void escribir(String ruta, Object valor, List<String> lineas) throws IllegalAccessException {
        if (valor == null) {
            return;
        }
        if (valor instanceof List) {
            int i = 0;
            for (Object elemento : (List<?>) valor) {
                escribir(ruta + "[" + (++i) + "]", elemento, lineas);
            }
        } else if (valor.getClass().getName().startsWith(PAQUETE_TXT)) {
            for (Class<?> c = valor.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        escribir(ruta + "." + StringUtils.capitalize(f.getName()), f.get(valor), lineas);
                    }
                }
            }
        } else {
            String texto = valor instanceof BigDecimal ? ((BigDecimal) valor).toPlainString() : valor.toString();
            texto = texto.replaceAll("[\\r\\n]+", " ");
            lineas.add(ruta + "=" + (corregirTXT ? StringUtils.normalizeSpace(texto) : texto));
        }
    }
}
