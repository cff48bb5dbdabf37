/*
 * Empty base class with no members; cobdet and ventas extend it.
 */
package com.welrorel.extractormybusinesspos.bd;

public class Datos {
}
