package com.welrorel.cfdicore.txt.Complementos;

/**
 * Sustituto (stand-in) del tipo base de los complementos del comprobante del host.
 */
public abstract class Complementos {
}
