package com.welrorel.cfdicore.bd.tablas;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * Sustituto (stand-in) de la tabla Pagos de la base de datos CFDi del host: un pago registrado contra un documento.
 */
public class Pagos {

    private int id_Pago;
    private int id_Documento;
    private LocalDateTime fecha;
    private BigDecimal monto;
}
