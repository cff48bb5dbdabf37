package com.welrorel.cfdicore.email;

import com.welrorel.cfdicore.objects.EmailObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Sustituto (stand-in) del envío de correo del host: aquí no hay servidor de correo, así que cada
 * mensaje se guarda como archivo en Sistema/correos y se escribe en el log.
 */
public class EmailEnvio {

    public static final String CARPETA = "Sistema" + File.separator + "correos";

    private final Logger logger = Logger.getLogger(EmailEnvio.class);

    public void sendEmail(EmailObject mail) throws Exception {
        String texto = "Para: " + mail.getPara() + "\nAsunto: " + mail.getAsunto() + "\nFecha: " + mail.getFecha()
                + "\n\n" + mail.getMensaje();
        File carpeta = new File(CARPETA);
        carpeta.mkdirs();
        File archivo = File.createTempFile(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-", ".txt", carpeta);
        Files.write(archivo.toPath(), texto.getBytes(StandardCharsets.UTF_8));
        logger.info("Correo guardado en " + archivo.getPath() + ":\n" + texto);
    }
}
