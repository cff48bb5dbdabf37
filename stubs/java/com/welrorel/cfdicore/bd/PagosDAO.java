package com.welrorel.cfdicore.bd;

import com.welrorel.cfdicore.bd.tablas.Pagos;

import java.util.List;

import org.sql2o.Connection;

/**
 * Sustituto (stand-in) de la consulta de los pagos que el host registró contra un documento.
 */
public class PagosDAO {

    public static List<Pagos> getPagos(int idDocumento) throws Exception {
        try (Connection con = CFDiBD.getInstance().getConnection()) {
            return con.createQuery("SELECT Id_Pago, Id_Documento, fecha, monto FROM Pagos WHERE Id_Documento = :documento")
                    .addParameter("documento", idDocumento)
                    .executeAndFetch(Pagos.class);
        }
    }
}
