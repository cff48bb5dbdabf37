package com.welrorel.cfdicore.bd;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.sql2o.Connection;
import org.sql2o.Sql2o;
import org.sql2o.converters.ConverterException;
import org.sql2o.converters.LocalDateTimeConverter;
import org.sql2o.quirks.NoQuirks;
import org.sql2o.quirks.parameterparsing.SqlParameterParsingStrategy;
import org.sql2o.quirks.parameterparsing.impl.DefaultSqlParameterParsingStrategy;

/**
 * Sustituto (stand-in) del acceso a SQL Server del host, sobre el sustituto de SQL Server: H2 en
 * modo MSSQLServer por TCP. El servidor es el host (host:puerto) del servidor H2, la instancia su
 * base de datos y cada base de datos de SQL Server un esquema de ella.
 */
public class BD {

    private final Sql2o sql2o;

    public BD(String host, String inst, String db, String uss, String pwd) throws SQLException {
        this.sql2o = new Sql2o(url(host, inst, db), uss, pwd, new QuirksH2());
    }

    public Connection getConnection() {
        return sql2o.open();
    }

    /**
     * Abre y cierra una conexión; lanza el error del driver cuando no se puede conectar.
     */
    public static void testConnection(String host, String inst, String db, String uss, String pwd) throws Exception {
        DriverManager.getConnection(url(host, inst, db), uss, pwd).close();
    }

    private static String url(String host, String inst, String db) {
        return "jdbc:h2:tcp://" + host + "/" + inst + ";MODE=MSSQLServer;IGNORE_CATALOGS=TRUE"
                + (StringUtils.isBlank(db) ? "" : ";SCHEMA=" + db.trim());
    }

    /**
     * H2 no acepta el alias entre comillas simples de SQL Server (UPPER(MONEDA) AS 'MONEDA'); se
     * cambia por un alias simple antes de que H2 vea la consulta.
     */
    private static class QuirksH2 extends NoQuirks {

        /**
         * El LocalDateTimeConverter de sql2o 1.8.0 falla con una columna NULL; aquí NULL da null.
         */
        QuirksH2() {
            super(Map.of(LocalDateTime.class, new LocalDateTimeConverter() {
                @Override
                public LocalDateTime convert(Object val) throws ConverterException {
                    return val == null ? null : super.convert(val);
                }
            }));
        }

        private final SqlParameterParsingStrategy estrategia = new DefaultSqlParameterParsingStrategy() {
            @Override
            public String parseSql(String sql, Map<String, List<Integer>> parametros) {
                return super.parseSql(sql.replaceAll("(?i)\\bAS\\s+'(\\w+)'", "AS $1"), parametros);
            }
        };

        @Override
        public SqlParameterParsingStrategy getSqlParameterParsingStrategy() {
            return estrategia;
        }
    }
}
