/*
 * Reads payment rows (cobdet credits on collected FAC invoices) that are not yet recorded in the
 * CFDI database's procesados table. countDocumentos and getDocumentos share one WHERE clause, so
 * the count matches the list for the same dates. Both retry selected failures by calling
 * themselves with times plus one. getIdsCobranza returns ids in the same shifted form used against
 * procesados, and getDocumentosPorCobranza lists a collection's entries that belong to no sale.
 */
package com.welrorel.extractormybusinesspos.bd.dao;

import com.welrorel.extractormybusinesspos.bd.cobdet;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.List;

import org.sql2o.Connection;
import org.sql2o.Sql2oException;

public class PagosDAO extends MyBusinessBDE {

    public PagosDAO(String host, String inst, String db, String uss, String pwd, String cfdiDatabase) throws SQLException {
        super(host, inst, db, uss, pwd, cfdiDatabase);
    }

    /**
     * Counts credit rows (Cargo_ab 'A') whose own type is not FAC, NCR or DV, from collections
     * whose sale is a FAC with ESTADO 'CO', and whose usufecha lies inclusively between d1 and d2.
     * Because of the offset, payment id 1 is looked up as FOLIO_FAC -999999998. The times
     * parameter holds the number of retries already made.
     */
    public Integer countDocumentos(LocalDateTime d1, LocalDateTime d2, int times) {
        // Payment ids are matched against procesados with an offset of -999999999
        String sql = "SELECT COUNT(*) FROM cobdet c JOIN ventas v ON v.COBRANZA=c.COBRANZA WHERE v.TIPO_DOC = 'FAC' AND "
                + "(c.TIPO_DOC <> 'FAC' AND c.TIPO_DOC <> 'NCR' AND c.TIPO_DOC <> 'DV') AND v.ESTADO = 'CO' AND c.Cargo_ab='A' AND NOT EXISTS "
                + "(SELECT FOLIO_FAC FROM " + this.cfdiDatabase + ".dbo.procesados WHERE (-999999999+c.id) = FOLIO_FAC) AND c.usufecha BETWEEN :ini AND :fin";
        try {
            Connection con = getConnection();
            Integer count = con.createQuery(sql)
                    .addParameter("ini", d1)
                    .addParameter("fin", d2)
                    .executeAndFetchFirst(Integer.class);
            return count;
        } catch (Sql2oException e) {
            // Retry up to 5 times on deadlocks or when no pooled connection is available
            if (e.getMessage().contains("fue elegida como sujeto del interbloqueo")
                    || e.getMessage().contains("deadlock victim")
                    || e.getMessage().contains("acquire a connection from DataSource")) {
                // With times starting at 0, retries run at times 0 through 4. That gives up to
                // five extra attempts 3 s apart, about 15 s in all, before the original error is
                // rethrown; a call made with times 5 fails at once.
                if (times < 5) {
                    try {
                        Thread.sleep(3000L);
                        times = times + 1;
                        return countDocumentos(d1, d2, times);
                    } catch (Exception ex) {
                        throw new Sql2oException(e);
                    }
                } else {
                    throw new Sql2oException(e);
                }
            } else {
                // Any other database error is rethrown wrapped, with no retry.
                throw new Sql2oException(e);
            }
        }
    }

    /**
     * Applies the same filter as countDocumentos but returns the payment details, with MONEDA
     * upper-cased. The list is empty when nothing matches.
     */
    @Override
    public List<cobdet> getDocumentos(LocalDateTime d1, LocalDateTime d2, int times) {
        String sql = "SELECT c.id, c.COBRANZA, c.CLIENTE, c.FECHA, c.TIPO_DOC, UPPER(c.MONEDA) AS 'MONEDA', c.TIP_CAM, c.ABONO, c.IMPORTE, c.no_referen, c.rfcBancoOrdenante, c.nombreCuentaOrdenante, "
                + "c.cuentaOrdenante, c.rfcBancoBeneficiario, c.cuentaBeneficiario, c.serieFE, c.folioFE "
                + "FROM cobdet c JOIN ventas v ON v.COBRANZA=c.COBRANZA WHERE v.TIPO_DOC = 'FAC' AND "
                + "(c.TIPO_DOC <> 'FAC' AND c.TIPO_DOC <> 'NCR' AND c.TIPO_DOC <> 'DV') AND v.ESTADO = 'CO' AND c.Cargo_ab='A' AND NOT EXISTS "
                + "(SELECT FOLIO_FAC FROM " + this.cfdiDatabase + ".dbo.procesados WHERE (-999999999+c.id) = FOLIO_FAC) AND c.usufecha BETWEEN :ini AND :fin";
        try {
            Connection con = getConnection();
            List<cobdet> vtasCobDet = con.createQuery(sql)
                    .addParameter("ini", d1)
                    .addParameter("fin", d2)
                    .executeAndFetch(cobdet.class);
            return vtasCobDet;
        } catch (Sql2oException e) {
            // Retry rules match countDocumentos: the same messages, the same times < 5 limit and
            // the same 3 s pause.
            if (e.getMessage().contains("fue elegida como sujeto del interbloqueo")
                    || e.getMessage().contains("deadlock victim")
                    ||e.getMessage().contains("acquire a connection from DataSource")) {
                if (times < 5) {
                    try {
                        Thread.sleep(3000L);
                        times = times + 1;
                        return getDocumentos(d1, d2, times);
                    } catch (Exception ex) {
                        throw new Sql2oException(e);
                    }
                } else {
                    throw new Sql2oException(e);
                }
            } else {
                throw new Sql2oException(e);
            }
        }
    }

    /**
     * Lists entries of one collection that belong to no sale (venta zero, negative or NULL) and
     * are dated on or before fecha, inclusive. It retries the same way getDocumentos does.
     */
    public List<cobdet> getDocumentosPorCobranza(int cobranza, LocalDateTime fecha, int times) {
        String sql = "SELECT c.id, c.cobranza, c.Cargo_ab, c.Importe FROM cobdet c WHERE (c.venta<=0 OR c.venta IS NULL) AND c.cobranza=:cobranza AND c.Fecha<=:fecha";
        try {
            Connection con = getConnection();
            List<cobdet> vtasCobDet = con.createQuery(sql)
                    .addParameter("cobranza", cobranza)
                    .addParameter("fecha", fecha)
                    .executeAndFetch(cobdet.class);
            return vtasCobDet;
        } catch (Sql2oException e) {
            if (e.getMessage().contains("fue elegida como sujeto del interbloqueo")
                    || e.getMessage().contains("deadlock victim")
                    ||e.getMessage().contains("acquire a connection from DataSource")) {
                if (times < 5) {
                    try {
                        Thread.sleep(3000L);
                        times = times + 1;
                        return getDocumentosPorCobranza(cobranza, fecha, times);
                    } catch (Exception ex) {
                        throw new Sql2oException(e);
                    }
                } else {
                    throw new Sql2oException(e);
                }
            } else {
                throw new Sql2oException(e);
            }
        }
    }

    public List<cobdet> getIdsCobranza(String serie, String folio) {
        // Ids come back already shifted by -999999999, the same form the pending queries compare
        // with FOLIO_FAC; for example, id 1000000005 returns as 6. This query has no retry.
        String sql = "SELECT id-999999999 AS id FROM cobdet WHERE serieFE=:serie AND folioFE=:folio";
        Connection con = getConnection();
        List<cobdet> cobdets = con.createQuery(sql)
                .addParameter("serie", serie)
                .addParameter("folio", folio)
                .executeAndFetch(cobdet.class);
        return cobdets;
    }
}
