package mx.welrorel.sat.common;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Sustituto (stand-in) del CFDI leído por el lector de XML del host: guarda el comprobante leído.
 */
public class CfdCommon {

    private final Object comprobante;

    public CfdCommon(Object comprobante) {
        this.comprobante = comprobante;
    }

    public Object getComprobanteDocument() {
        return comprobante;
    }

    /**
     * Lee el XML con el parser del JDK; falla si la raíz no es un Comprobante de esa versión.
     */
    public static Element leer(InputStream xml, String version) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element raiz = f.newDocumentBuilder().parse(xml).getDocumentElement();
        if (!"Comprobante".equals(raiz.getLocalName()) || !version.equals(raiz.getAttribute("Version"))) {
            throw new IllegalArgumentException("El XML no es un CFDI " + version + ".");
        }
        return raiz;
    }
}
