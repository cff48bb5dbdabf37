package com.welrorel.cfdicore.bd.catalogos;

/**
 * Sustituto (stand-in) de los catálogos del SAT del host: cada catálogo guarda sólo su clave, que
 * es lo que el TXT escribe.
 */
public abstract class Catalogo {

    private final String clave;

    protected Catalogo(String clave) {
        this.clave = clave;
    }

    public String getClave() {
        return clave;
    }

    @Override
    public String toString() {
        return clave;
    }
}
