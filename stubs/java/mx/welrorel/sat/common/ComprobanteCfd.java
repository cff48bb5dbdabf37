package mx.welrorel.sat.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sustituto (stand-in) de lo que el lector de XML del host da de un CFDI 3.3 o 4.0: el total, los
 * impuestos del comprobante y los de cada concepto. Un nodo que falta queda null.
 */
public class ComprobanteCfd {

    private final BigDecimal total;
    private final Impuestos impuestos;
    private final Conceptos conceptos;

    protected ComprobanteCfd(Element e) {
        total = decimal(e, "Total");
        impuestos = hijo(e, "Impuestos", Impuestos::new);
        conceptos = hijo(e, "Conceptos", Conceptos::new);
    }

    public BigDecimal getTotal() {
        return total;
    }

    public Impuestos getImpuestos() {
        return impuestos;
    }

    public Conceptos getConceptos() {
        return conceptos;
    }

    private static <T> T hijo(Element e, String nombre, Function<Element, T> crear) {
        List<T> lista = hijos(e, nombre, crear);
        return lista.isEmpty() ? null : lista.get(0);
    }

    private static <T> List<T> hijos(Element e, String nombre, Function<Element, T> crear) {
        List<T> lista = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && nombre.equals(n.getLocalName())) {
                lista.add(crear.apply((Element) n));
            }
        }
        return lista;
    }

    private static BigDecimal decimal(Element e, String atributo) {
        return e.hasAttribute(atributo) ? new BigDecimal(e.getAttribute(atributo)) : null;
    }

    private static Clave clave(Element e, String atributo) {
        return e.hasAttribute(atributo) ? new Clave(e.getAttribute(atributo)) : null;
    }

    public static class Impuestos {

        private final Retenciones retenciones;
        private final Traslados traslados;

        Impuestos(Element e) {
            retenciones = hijo(e, "Retenciones", Retenciones::new);
            traslados = hijo(e, "Traslados", Traslados::new);
        }

        public Retenciones getRetenciones() {
            return retenciones;
        }

        public Traslados getTraslados() {
            return traslados;
        }
    }

    public static class Retenciones {

        private final List<Impuesto> retencion;

        Retenciones(Element e) {
            retencion = hijos(e, "Retencion", Impuesto::new);
        }

        public List<Impuesto> getRetencion() {
            return retencion;
        }
    }

    public static class Traslados {

        private final List<Impuesto> traslado;

        Traslados(Element e) {
            traslado = hijos(e, "Traslado", Impuesto::new);
        }

        public List<Impuesto> getTraslado() {
            return traslado;
        }
    }

    public static class Conceptos {

        private final List<Concepto> concepto;

        Conceptos(Element e) {
            concepto = hijos(e, "Concepto", Concepto::new);
        }

        public List<Concepto> getConcepto() {
            return concepto;
        }
    }

    public static class Concepto {

        private final Impuestos impuestos;

        Concepto(Element e) {
            impuestos = hijo(e, "Impuestos", Impuestos::new);
        }

        public Impuestos getImpuestos() {
            return impuestos;
        }
    }

    /**
     * Un Traslado o una Retencion: base, impuesto, tipo factor, tasa o cuota e importe.
     */
    public static class Impuesto {

        private final BigDecimal base;
        private final Clave impuesto;
        private final Clave tipoFactor;
        private final BigDecimal tasaOCuota;
        private final BigDecimal importe;

        Impuesto(Element e) {
            base = decimal(e, "Base");
            impuesto = clave(e, "Impuesto");
            tipoFactor = clave(e, "TipoFactor");
            tasaOCuota = decimal(e, "TasaOCuota");
            importe = decimal(e, "Importe");
        }

        public BigDecimal getBase() {
            return base;
        }

        public Clave getImpuesto() {
            return impuesto;
        }

        public Clave getTipoFactor() {
            return tipoFactor;
        }

        public BigDecimal getTasaOCuota() {
            return tasaOCuota;
        }

        public BigDecimal getImporte() {
            return importe;
        }
    }

    /**
     * Valor de un catálogo del SAT, como "002" o "Tasa".
     */
    public static class Clave {

        private final String valor;

        Clave(String valor) {
            this.valor = valor;
        }

        public String value() {
            return valor;
        }
    }
}
