package com.welrorel.cfdicore.bd;

import com.welrorel.cfdicore.bd.tablas.Cfdi;

import org.sql2o.Connection;

/**
 * Sustituto (stand-in) de la consulta del XML de los CFDI guardados por el host.
 */
public class CfdiDAO {

    public static Cfdi getCFDi(String uuid) throws Exception {
        try (Connection con = CFDiBD.getInstance().getConnection()) {
            return con.createQuery("SELECT UUID, CFDi FROM Cfdi WHERE UUID = :uuid")
                    .addParameter("uuid", uuid)
                    .executeAndFetchFirst(Cfdi.class);
        }
    }
}
