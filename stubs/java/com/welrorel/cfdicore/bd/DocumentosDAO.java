package com.welrorel.cfdicore.bd;

import com.welrorel.cfdicore.bd.tablas.Documentos;

import org.sql2o.Connection;

/**
 * Sustituto (stand-in) de la consulta de documentos timbrados del host.
 */
public class DocumentosDAO {

    /**
     * El documento de la empresa con esa serie y folio timbrados, o null.
     */
    public static Documentos getDocumento(String serie, String folio, int idEmpresa) throws Exception {
        String sql = "SELECT Id_Documento, Id_Empresa, UUID, serie, serieL, folioL, moneda, tipoCambios, total FROM Documentos "
                + "WHERE serieL = :serie AND folioL = :folio AND Id_Empresa = :empresa";
        try (Connection con = CFDiBD.getInstance().getConnection()) {
            return con.createQuery(sql)
                    .addParameter("serie", serie)
                    .addParameter("folio", folio)
                    .addParameter("empresa", idEmpresa)
                    .executeAndFetchFirst(Documentos.class);
        }
    }
}
