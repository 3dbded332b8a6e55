/*
 * Describes one search criterion: its name, an image URL, the name of the concept it searches and
 * the parameters to fill in. Parameter is also Serializable, so a whole Criterion with its list
 * can go into an Intent extra.
 */
package com.draritra.hdrouter.model;

import java.io.Serializable;
import java.util.List;

/**
 * Criterio de búsqueda de un concepto, con los parámetros que pide el formulario.
 */
public class Criterion implements Serializable {
    /**
     * Fixed so serialized criteria stay compatible while the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String imageUrl;
    private String conceptName;
    private List<Parameter> parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getConceptName() {
        return conceptName;
    }

    public void setConceptName(String conceptName) {
        this.conceptName = conceptName;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }
}
