package com.welrorel.cfdicore;

import java.util.regex.Pattern;

/**
 * Sustituto (stand-in) de las validaciones por expresión regular del host.
 */
public class ValidacionesRegex {

    private static final Pattern CORREO = Pattern.compile("^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$");

    public boolean isCorreo(String correo) {
        return correo != null && CORREO.matcher(correo.trim()).matches();
    }
}
