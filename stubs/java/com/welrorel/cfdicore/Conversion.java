package com.welrorel.cfdicore;

import java.util.Locale;
import java.util.Map;

/**
 * Sustituto (stand-in) de las conversiones del host: claves de documento y de pago de MyBusiness a
 * claves del SAT.
 */
public class Conversion {

    /**
     * Formas de pago del SAT por clave de MyBusiness; "*" es un movimiento sin forma de pago (notas
     * de crédito, devoluciones y bonificaciones aplicadas).
     */
    private static final Map<String, String> FORMAS_PAGO = Map.ofEntries(
            Map.entry("EFE", "01"), Map.entry("EFECTIVO", "01"),
            Map.entry("CHE", "02"), Map.entry("CHEQUE", "02"),
            Map.entry("TRA", "03"), Map.entry("TRANSFERENCIA", "03"),
            Map.entry("TAR", "04"), Map.entry("TARJETA", "04"), Map.entry("TC", "04"),
            Map.entry("MON", "05"), Map.entry("VAL", "08"),
            Map.entry("TD", "28"), Map.entry("TDD", "28"),
            Map.entry("CRE", "99"), Map.entry("CREDITO", "99"),
            Map.entry("NC", "*"), Map.entry("NCR", "*"), Map.entry("DV", "*"), Map.entry("DEV", "*"), Map.entry("BON", "*"));

    /**
     * FAC da ingreso (I), NCR y DV egreso (E); cualquier otra clave (P) se devuelve igual.
     */
    public static String getClaveCFDI(String tipoDoc) {
        switch (tipoDoc.trim().toUpperCase(Locale.ROOT)) {
            case "FAC":
                return "I";
            case "NCR":
            case "DV":
                return "E";
            default:
                return tipoDoc.trim().toUpperCase(Locale.ROOT);
        }
    }

    /**
     * Una clave del SAT de dos dígitos se deja igual; una clave desconocida queda por definir (99).
     */
    public static String getFormaPago(String codigo) {
        if (codigo == null) {
            return "99";
        }
        String clave = codigo.trim().toUpperCase(Locale.ROOT);
        return clave.matches("\\d{2}") ? clave : FORMAS_PAGO.getOrDefault(clave, "99");
    }
}
