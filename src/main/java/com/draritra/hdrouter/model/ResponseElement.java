/*
 * Holds one search result as a code with a short and a full description. It is a plain bean with
 * no validation, so each field is null until it is set.
 */
package com.draritra.hdrouter.model;

/**
 * Resultado de una búsqueda.
 */
public class ResponseElement {
    private String code;
    private String shortDescription;
    private String fullDescription;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }
}
