/*
 * Plain serializable bean for a search concept: its name, an image URL and the list of criteria
 * that make it up.
 */
package com.draritra.hdrouter.model;

import java.io.Serializable;
import java.util.List;

/**
 * Concepto de búsqueda con sus criterios.
 */
public class SearchOption implements Serializable {
    /**
     * Explicit serialization version; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String imageUrl;
    private List<Criterion> criteria;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    public void setCriteria(List<Criterion> criteria) {
        this.criteria = criteria;
    }
}
