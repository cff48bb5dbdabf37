/*
 * Base for the point-of-sale DAOs. It keeps one reusable sql2o connection obtained from BD and
 * offers single-row lookups of a sale by number, a sale by collection, and a customer by code.
 * Subclasses supply getDocumentos, and every query goes through getConnection, so all calls on an
 * instance share the cached connection.
 */
package com.welrorel.extractormybusinesspos.bd.dao;

import com.welrorel.cfdicore.bd.BD;
import com.welrorel.extractormybusinesspos.bd.clients;
import com.welrorel.extractormybusinesspos.bd.ventas;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.List;

import org.sql2o.Connection;

public abstract class MyBusinessBDE extends BD {

    /**
     * Database name spliced into subclass queries as name.dbo.procesados. Rows whose FOLIO_FAC
     * appears in that table are excluded from the pending-document queries.
     */
    final String cfdiDatabase;
    private Connection connection;

    MyBusinessBDE(String host, String inst, String db, String uss, String pwd, String cfdiDatabase) throws SQLException {
        super(host, inst, db, uss, pwd);
        this.cfdiDatabase = cfdiDatabase;
    }

    @Override
    public Connection getConnection() {

        try {
            // A new connection is taken only when none is cached or its JDBC connection reports
            // closed. A null JDBC handle keeps the cached connection.
            if (connection == null || (connection.getJdbcConnection() != null && connection.getJdbcConnection().isClosed())) {
                connection = super.getConnection();
            }
        } catch (Exception ex) {
            connection = super.getConnection();
        }

        return connection;
    }

    abstract public List getDocumentos(LocalDateTime d1, LocalDateTime d2, int times);

    public ventas getVentaResumida(int venta) {
        String sql = "SELECT TIPO_DOC, NO_REFEREN, serieDocumento FROM ventas WHERE venta = :venta";
        Connection con = getConnection();
        // executeAndFetchFirst yields null when no sale matches, so callers must check the result.
        ventas v = con.createQuery(sql)
                .addParameter("venta", venta)
                .executeAndFetchFirst(ventas.class);
        return v;
    }

    public ventas getVentaResumidaPorCobranza(int cobranza) {
        String sql = "SELECT VENTA, TIPO_DOC, NO_REFEREN, IMPUESTO, serieDocumento FROM ventas WHERE cobranza = :cobranza";
        Connection con = getConnection();
        ventas v = con.createQuery(sql)
                .addParameter("cobranza", cobranza)
                .executeAndFetchFirst(ventas.class);
        return v;
    }

    public clients getCliente(String cliente) {
        String sql = "SELECT CLIENTE, NOMBRE, CALLE, NUMERO, COLONIA, POBLA, CIUDAD, ESTADO, PAIS, TELEFONO, RFC, CONTACTO, CP, OBSERV, CORREO, emailcobranza, numerointerior, numeroexterior, "
                + "UPPER(usoCfdi) AS 'usoCfdi', UPPER(metodoPago) AS 'metodoPago', UPPER(regimenFiscal) as 'regimenFiscal' "
                + "FROM clients WHERE cliente = :cli";
        Connection con = getConnection();
        clients cte = con.createQuery(sql)
                .addParameter("cli", cliente)
                .executeAndFetchFirst(clients.class);
        return cte;
    }
}
