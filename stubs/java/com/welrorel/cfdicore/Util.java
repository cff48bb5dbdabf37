package com.welrorel.cfdicore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.apache.commons.lang.StringUtils;

/**
 * Sustituto (stand-in) de las utilerías del host.
 */
public class Util {

    public static final DateTimeFormatter DATEFORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private static final Pattern SERIE_FOLIO = Pattern.compile("^\\s*(\\D*?)\\s*(\\d*)\\s*$");

    /**
     * Régimen societario al final de la razón social, que el CFDI 4.0 no lleva.
     */
    private static final Pattern REGIMEN_SOCIETARIO = Pattern.compile(
            "(?i)[,\\s]+(S\\.?\\s?A\\.?\\s?P\\.?\\s?I\\.?|S\\.?\\s?A\\.?|S\\.?\\s?DE\\s?R\\.?\\s?L\\.?|S\\.?\\s?C\\.?)(\\s+DE\\s+C\\.?\\s?V\\.?)?\\s*$");

    public static Image b64ToImage(String b64) throws IOException {
        return new Image(new ByteArrayInputStream(Base64.getDecoder().decode(b64)));
    }

    /**
     * El logo del host: un cuadro de color liso en este sustituto.
     */
    public static Image getLogoCorasa() {
        WritableImage logo = new WritableImage(16, 16);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                logo.getPixelWriter().setColor(x, y, Color.STEELBLUE);
            }
        }
        return logo;
    }

    /**
     * Separa las letras de la serie y los dígitos del folio: "A12" da {"A", "12"}; la parte que
     * falta queda null.
     */
    public static String[] separarSerieFolio(String serieFolio) {
        Matcher m = SERIE_FOLIO.matcher(serieFolio == null ? "" : serieFolio);
        if (!m.matches()) {
            return new String[]{serieFolio, null};
        }
        return new String[]{StringUtils.defaultIfEmpty(m.group(1), null), StringUtils.defaultIfEmpty(m.group(2), null)};
    }

    /**
     * Razón social sin espacios sobrantes ni régimen societario; null da "".
     */
    public static String fixRazonSocial(String razonSocial) {
        String nombre = StringUtils.normalizeSpace(StringUtils.defaultString(razonSocial));
        return REGIMEN_SOCIETARIO.matcher(nombre).replaceFirst("").trim();
    }

    public static boolean isEntero(String valor) {
        try {
            Integer.parseInt(valor);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNumero(String valor) {
        try {
            new BigDecimal(valor.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
