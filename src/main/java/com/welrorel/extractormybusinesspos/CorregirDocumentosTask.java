package com.welrorel.extractormybusinesspos;

import com.welrorel.cfdicore.bd.CFDiBD;
import com.welrorel.cfdicore.configuracion.cfdi.ConfiguracionCFDi;
import com.welrorel.cfdicore.email.EmailEnvio;
import com.welrorel.cfdicore.objects.EmailObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javafx.concurrent.Task;

import org.sql2o.Connection;

/**
 * Background task that replaces NULL serie and serieL values in Documentos with empty strings, so
 * lookups that compare on serie never meet a NULL.
 */
public class CorregirDocumentosTask extends Task<Void> {

    private final ConfiguracionCFDi configuracion;

    public CorregirDocumentosTask(ConfiguracionCFDi configuracion) {
        this.configuracion = configuracion;
    }

    @Override
    protected Void call(){
        // The loop runs once per configured company, but neither update uses the company, so each
        // pass repeats the same two table-wide updates.
        configuracion.getEmpresas().forEach(ce -> {
            try {
                updateSeries();
                // Both updates run in their own connection and commit, so if updateSeriesL fails,
                // the serie change already committed stays in place.
                updateSeriesL();
            } catch (Exception ex) {
                // Create a StringWriter, and create a PrintWriter from that
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // Print the exception to the PrintWriter
                ex.printStackTrace(pw);
                // Get the text from the StringWriter
                String exceptionText = sw.toString();
                // Identify the first configured company
                String rfc;
                try {
                    // The report always names the first company of the singleton configuration,
                    // not the company of the current pass; any failure here falls back to a fixed
                    // text.
                    rfc = ConfiguracionCFDi.getInstance().getEmpresas().get(0).toString();
                } catch (Exception e) {
                    rfc = "error al obtener contribuyente";
                }
                // Send StackTrace errors
                EmailObject mail = new EmailObject();
                mail.setPara("soporte@empresa.example");
                mail.setAsunto("StackTrace de la muerte.");
                mail.setFecha(new Date());
                mail.setMensaje("Ocurrió un error al limpiar base de datos de: " + rfc + "\n\nEl error es:\n" + exceptionText);
                // A failure to send the report is swallowed so one company's error cannot stop the
                // remaining passes.
                try {
                    EmailEnvio env = new EmailEnvio();
                    env.sendEmail(mail);
                } catch (Exception e) {
                }
            }
        });
        return null;
    }

    /**
     * Se actualizan las series que sean NULL dejandolas vacias.
     * @throws Exception si ocurrio un error al actualizar.
     */
    public static void updateSeries() throws Exception{
        String query = "UPDATE Documentos SET serie='' WHERE serie IS NULL";
        // The connection is closed by try-with-resources even when the update throws; the commit
        // runs only if executeUpdate succeeded.
        try(Connection conn = CFDiBD.getInstance().getConnection()) {
            conn.createQuery(query, false)
                .executeUpdate();
            conn.commit();
        }
    }

    /**
     * Se actualizan las seriesl que sean NULL dejandolas vacias.
     * @throws Exception si ocurrio un error al actualizar.
     */
    public static void updateSeriesL() throws Exception{
        String query = "UPDATE Documentos SET serieL='' WHERE serieL IS NULL";
        try(Connection conn = CFDiBD.getInstance().getConnection()) {
            conn.createQuery(query, false)
                .executeUpdate();
            conn.commit();
        }
    }

}
