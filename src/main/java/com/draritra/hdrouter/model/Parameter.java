package com.draritra.hdrouter.model;

import java.io.Serializable;

/**
 * Parámetro de un criterio de búsqueda. Se usa como clave de mapa con la igualdad por
 * identidad: cada parámetro es un objeto distinto del criterio.
 */
public class Parameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private Boolean force;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public void setForce(Boolean force) {
        this.force = force;
    }
}
