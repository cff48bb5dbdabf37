/*
 * Reads pending sales documents (FAC, NCR and DV with ESTADO 'CO' not yet listed in procesados)
 * and the data that describes one sale: line items, products, lots, per-tax bases, seller,
 * warehouse, customer and referencing sales. countDocumentos and getDocumentos share one filter
 * and one retry scheme, comparing VENTA directly with FOLIO_FAC with no offset. The single-sale
 * lookups take a VENTA number and each runs one query through the shared cached connection,
 * without retry.
 */
package com.welrorel.extractormybusinesspos.bd.dao;

import com.welrorel.extractormybusinesspos.bd.ImpuestoPartidasMBP;
import com.welrorel.extractormybusinesspos.bd.almacen;
import com.welrorel.extractormybusinesspos.bd.clients;
import com.welrorel.extractormybusinesspos.bd.lotes;
import com.welrorel.extractormybusinesspos.bd.partvta;
import com.welrorel.extractormybusinesspos.bd.prods;
import com.welrorel.extractormybusinesspos.bd.vends;
import com.welrorel.extractormybusinesspos.bd.ventas;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.List;

import org.sql2o.Connection;
import org.sql2o.Sql2oException;

public class VentasDAO extends MyBusinessBDE {

    public VentasDAO(String host, String inst, String db, String uss, String pwd, String cfdiDatabase) throws SQLException {
        super(host, inst, db, uss, pwd, cfdiDatabase);
    }

    /**
     * Counts the same rows getDocumentos returns for the same dates, with F_EMISION inclusively
     * between d1 and d2. The times parameter holds the number of retries already made.
     */
    public Integer countDocumentos(LocalDateTime d1, LocalDateTime d2, int times) {
        String sql = "SELECT COUNT(*) FROM ventas v WHERE (v.TIPO_DOC='FAC' OR v.TIPO_DOC='NCR' OR v.TIPO_DOC='DV') AND v.ESTADO = 'CO' AND NOT EXISTS "
                + "(SELECT FOLIO_FAC FROM " + super.cfdiDatabase + ".dbo.procesados WHERE v.VENTA = FOLIO_FAC) AND v.F_EMISION BETWEEN :ini AND :fin";
        try {
            Connection con = getConnection();
            Integer count = con.createQuery(sql)
                    .addParameter("ini", d1)
                    .addParameter("fin", d2)
                    .executeAndFetchFirst(Integer.class);
            return count;
        } catch (Sql2oException e) {
            if (e.getMessage().contains("fue elegida como sujeto del interbloqueo")
                    || e.getMessage().contains("deadlock victim")
                    || e.getMessage().contains("acquire a connection from DataSource")) {
                // With times starting at 0, up to five retries 3 s apart follow the first try; a
                // call made with times 5 fails at once on the first matching error.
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
                throw new Sql2oException(e);
            }
        }
    }

    /**
     * Fetches full headers of the pending sales. Currency, payment and CFDI code columns are
     * upper-cased in SQL, so the mapped values arrive in one case.
     */
    @Override
    public List<ventas> getDocumentos(LocalDateTime d1, LocalDateTime d2, int times) {
        String sql = "SELECT v.VENTA, v.ESTADO, v.CLIENTE, v.TIPO_DOC, v.NO_REFEREN, v.serieDocumento, v.F_EMISION, v.F_VENC, v.COBRANZA, "
                + "v.USUHORA, UPPER(v.MONEDA) AS 'MONEDA', v.TIPO_CAM, UPPER(v.TipoVenta) AS 'TipoVenta', v.Cierre, "
                + "UPPER(v.Concepto1) AS 'Concepto1', UPPER(v.Concepto2) AS 'Concepto2', v.Pago2, UPPER(v.Concepto3) AS 'Concepto3', v.comodin, v.IMPUESTO, v.OBSERV, "
                + "v.OrigenDev, v.VEND, v.IMPORTE, v.IMPUESTO, v.USUARIO, v.estacion, UPPER(v.usoCfdi) AS 'usoCfdi', UPPER(v.metodoPago) AS 'metodoPago', "
                + "UPPER(v.regimenFiscal) AS 'regimenFiscal', UPPER(v.tipoRelacion) AS 'tipoRelacion', v.docsTipoRelacion "
                + "FROM ventas v WHERE (v.TIPO_DOC='FAC' OR v.TIPO_DOC='NCR' OR v.TIPO_DOC='DV') AND v.ESTADO = 'CO' AND NOT EXISTS "
                + "(SELECT FOLIO_FAC FROM " + this.cfdiDatabase + ".dbo.procesados WHERE v.VENTA = FOLIO_FAC) AND v.F_EMISION BETWEEN :ini AND :fin";
        try {
            Connection con = getConnection();
            List<ventas> vtas = con.createQuery(sql)
                    .addParameter("ini", d1)
                    .addParameter("fin", d2)
                    .executeAndFetch(ventas.class);
            return vtas;
        } catch (Sql2oException e) {
            // Only the deadlock messages (Spanish or English server text) and the pool-exhaustion
            // message lead to a retry; any other error is rethrown at once.
            if (e.getMessage().contains("fue elegida como sujeto del interbloqueo")
                    || e.getMessage().contains("deadlock victim")
                    || e.getMessage().contains("acquire a connection from DataSource")) {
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
     * Only TipoVenta and Concepto1 are read, both upper-cased. Returns null when the sale does not
     * exist.
     */
    public ventas getFormaPago(int venta) {
        String sql = "SELECT  UPPER(TipoVenta) AS 'TipoVenta', UPPER(Concepto1) AS 'Concepto1' FROM ventas WHERE venta=:venta";
        Connection con = getConnection();
        ventas vtas = con.createQuery(sql)
                .addParameter("venta", venta)
                .executeAndFetchFirst(ventas.class);
        return vtas;
    }

    /**
     * Reads only no_referen for the given sale number; returns null when no sale matches.
     */
    public ventas getNoReferen(int venta) {
        String sql = "SELECT no_referen FROM ventas WHERE venta=:venta";
        Connection con = getConnection();
        ventas vtas = con.createQuery(sql)
                .addParameter("venta", venta)
                .executeAndFetchFirst(ventas.class);
        return vtas;
    }

    /**
     * Finds a FAC by series and folio (no_referen). If several rows match, only the first one
     * returned is used; returns null when none match.
     */
    public ventas getVenta(String serie, String folio) {
        String sql = "SELECT venta FROM ventas WHERE TIPO_DOC='FAC' AND serieDocumento=:serie AND no_referen=:folio";
        Connection con = getConnection();
        ventas vtas = con.createQuery(sql)
                .addParameter("serie", serie)
                .addParameter("folio", folio)
                .executeAndFetchFirst(ventas.class);
        return vtas;
    }

    /**
     * Works like getDocumentos but is capped at TOP 5 with no ORDER BY, so the database chooses
     * which pending sales come back. It also reads almacen and PEDCLI, and it does not retry.
     */
    public List<ventas> getVentasTOMASON(LocalDateTime d1, LocalDateTime d2) {
        String sql = "SELECT TOP 5 VENTA, ESTADO, CLIENTE, TIPO_DOC, NO_REFEREN, serieDocumento, F_EMISION, F_VENC, COBRANZA, "
                + "USUHORA, UPPER(MONEDA) AS 'MONEDA', TIPO_CAM, UPPER(TipoVenta) AS 'TipoVenta', Cierre, "
                + "UPPER(Concepto1) AS 'Concepto1', UPPER(Concepto2) AS 'Concepto2', Pago2, UPPER(Concepto3) AS 'Concepto3', "
                + "IMPUESTO, OBSERV, OrigenDev, estacion, almacen, VEND, IMPORTE, IMPUESTO, PEDCLI, USUARIO, UPPER(usoCfdi) AS 'usoCfdi', "
                + "UPPER(metodoPago) AS 'metodoPago' "
                + "FROM ventas WHERE (TIPO_DOC='FAC' OR TIPO_DOC='NCR' OR TIPO_DOC='DV') AND ESTADO = 'CO' AND NOT EXISTS "
                + "(SELECT FOLIO_FAC FROM " + this.cfdiDatabase + ".dbo.procesados WHERE VENTA = FOLIO_FAC) AND F_EMISION BETWEEN :ini AND :fin";
        Connection con = getConnection();
        List<ventas> vtas = con.createQuery(sql)
                .addParameter("ini", d1)
                .addParameter("fin", d2)
                .executeAndFetch(ventas.class);
        return vtas;
    }

    /**
     * Differs from getCliente by reading nombreComercial and not reading regimenFiscal.
     */
    public clients getClienteCPN(String cliente) {
        String sql = "SELECT CLIENTE, NOMBRE, CALLE, NUMERO, COLONIA, POBLA, CIUDAD, ESTADO, PAIS, TELEFONO, RFC, CONTACTO, CP, OBSERV, CORREO, emailcobranza, numerointerior, numeroexterior, nombreComercial, "
                + "UPPER(usoCfdi) AS 'usoCfdi', UPPER(metodoPago) AS 'metodoPago' FROM clients WHERE cliente = :cli";
        Connection con = getConnection();
        clients cte = con.createQuery(sql)
                .addParameter("cli", cliente)
                .executeAndFetchFirst(clients.class);
        return cte;
    }

    /**
     * Returns the INDTurno value as a String, or null when the sale does not exist.
     */
    public String getIndTurno(int venta) {
        String sql = "SELECT INDTurno FROM ventas WHERE venta = :vta";
        Connection con = getConnection();
        String s = con.createQuery(sql)
                .addParameter("vta", venta)
                .executeAndFetchFirst(String.class);
        return s;
    }

    /**
     * Looks up the seller by code, returning only Vend and Nombre, or null for an unknown code.
     */
    public vends getVendedor(String vend) {
        String sql = "SELECT Vend, Nombre FROM vends WHERE Vend = :vend";
        Connection con = getConnection();
        vends v = con.createQuery(sql)
                .addParameter("vend", vend)
                .executeAndFetchFirst(vends.class);
        return v;
    }

    /**
     * Looks up the warehouse by code, returning only almacen and descrip, or null for an unknown
     * code.
     */
    public almacen getAlmacen(String alm) {
        String sql = "SELECT almacen, descrip FROM Almacen WHERE Almacen = :alm";
        Connection con = getConnection();
        almacen a = con.createQuery(sql)
                .addParameter("alm", alm)
                .executeAndFetchFirst(almacen.class);
        return a;
    }

    /**
     * Returns one row per partvta line of the sale; the list is empty when the sale has no lines.
     */
    public List<partvta> getParts(int venta) {
        String conceptosSql = "SELECT VENTA, ARTICULO, CANTIDAD, PRECIO, COSTO, DESCUENTO, IMPUESTO, OBSERV FROM partvta WHERE venta = :vta";
        Connection con = getConnection();
        List<partvta> parts = con.createQuery(conceptosSql)
                .addParameter("vta", venta)
                .executeAndFetch(partvta.class);
        return parts;
    }

    /**
     * Lots are matched by numerooperacion, which is compared with the sale number.
     */
    public List<lotes> getLotes(int venta) {
        String sql = "SELECT articulo, cantidad, pedimento FROM lotes WHERE numerooperacion = :vta";
        Connection con = getConnection();
        List<lotes> lotesVenta = con.createQuery(sql)
                .addParameter("vta", venta)
                .executeAndFetch(lotes.class);
        return lotesVenta;
    }

    /**
     * Returns sales whose VENTAREF points at the given sale. ESTADO is compared after trimming
     * spaces, so a padded 'CO ' still matches. NC, NCR, DEV, DV and CRE types are excluded, and
     * results are sorted by NO_REFEREN ascending.
     */
    public List<ventas> getVentasRef(int venta) {
        String sql = "SELECT VENTA, ESTADO, CLIENTE, TIPO_DOC, NO_REFEREN, serieDocumento, F_EMISION, F_VENC, COBRANZA, "
                + "UPPER(TipoVenta) AS 'TipoVenta', Cierre, UPPER(Concepto1) AS 'Concepto1', Pago1, UPPER(Concepto2) AS 'Concepto2', Pago2, UPPER(Concepto3) AS 'Concepto3', "
                + "Pago3, IMPUESTO, OBSERV, OrigenDev, VEND, IMPORTE, IMPUESTO, USUARIO FROM ventas "
                + "WHERE LTRIM(RTRIM(ESTADO)) = 'CO' AND VENTAREF = :vta AND TIPO_DOC<>'NC' AND TIPO_DOC<>'NCR' AND TIPO_DOC<>'DEV' AND TIPO_DOC<>'DV' AND TIPO_DOC<>'CRE' ORDER BY NO_REFEREN ASC ";
        Connection con = getConnection();
        List<ventas> cierreVtas = con.createQuery(sql)
                .addParameter("vta", venta)
                .executeAndFetch(ventas.class);
        return cierreVtas;
    }

    /**
     * The join yields one product row per matching line item, so an article sold on two lines of
     * the sale appears twice. Lines whose article is missing from prods are dropped.
     */
    public List<prods> getProds(int venta) {
        String sql = "SELECT p.ARTICULO, p.DESCRIP, p.UNIDAD, UPPER(claveprodserv) AS 'claveprodserv', UPPER(claveunidad) AS 'claveunidad', "
                + "p.IMPUESTO, p.LOTE FROM prods p JOIN partvta pv ON pv.articulo=p.articulo WHERE pv.venta=:venta";
        Connection con = getConnection();
        List<prods> p = con.createQuery(sql)
                .addParameter("venta", venta)
                .executeAndFetch(prods.class);
        return p;
    }

    /**
     * Groups the sale's lines by tax code and rate, and Base is gross amount minus total discount.
     * For example, lines of 2 x 10 with discount 1 and 1 x 5 with no discount under one tax give
     * 25 - 1 = 24. The inner joins leave out lines whose product has no matching impuestos row.
     */
    public List<ImpuestoPartidasMBP> getImpuestosVenta(int venta) {
        String sql = "SELECT i.Impuesto, i.Valor, (SUM(pv.cantidad*pv.precio)-SUM(pv.DESCUENTO)) AS 'Base' FROM partvta pv "
                + "JOIN prods pr ON pr.ARTICULO=pv.ARTICULO JOIN impuestos i ON i.Impuesto=pr.IMPUESTO "
                + "WHERE pv.venta=:id GROUP BY i.impuesto, i.valor";
        Connection con = getConnection();
        List<ImpuestoPartidasMBP> ips = con.createQuery(sql)
                .addParameter("id", venta)
                .executeAndFetch(ImpuestoPartidasMBP.class);
        return ips;
    }
}
