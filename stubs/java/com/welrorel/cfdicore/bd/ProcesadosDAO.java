package com.welrorel.cfdicore.bd;

import org.sql2o.Connection;

/**
 * Sustituto (stand-in) de la tabla procesados del host: los folios (ventas, o ids de pago
 * desplazados) que ya se extrajeron.
 */
public class ProcesadosDAO {

    public static void addProcesados(String folio) throws Exception {
        try (Connection con = CFDiBD.getInstance().getConnection()) {
            con.createQuery("INSERT INTO procesados (FOLIO_FAC) VALUES (:folio)").addParameter("folio", folio).executeUpdate();
        }
    }

    public static void deleteProcesados(String folio) throws Exception {
        try (Connection con = CFDiBD.getInstance().getConnection()) {
            con.createQuery("DELETE FROM procesados WHERE FOLIO_FAC = :folio").addParameter("folio", folio).executeUpdate();
        }
    }
}
