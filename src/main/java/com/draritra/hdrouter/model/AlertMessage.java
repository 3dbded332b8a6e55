/*
 * Holds one alert message sent to the phone. It is Serializable, so it can be put into an Intent
 * as an extra. Only visto and aceptado have setters here; every other field is read-only through
 * the shown methods.
 */
package com.draritra.hdrouter.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Mensaje de alerta enviado al teléfono. Viaja como extra de un Intent.
 */
public class AlertMessage implements Serializable {
    /**
     * The fixed value keeps the serialized form readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * A new message starts as not seen, not accepted and active. These flags are Boolean objects,
     * so callers should not assume they are non-null after a set.
     */
    private Boolean visto = Boolean.FALSE;
    private Boolean aceptado = Boolean.FALSE;
    private Boolean activo = Boolean.TRUE;
    private String direccion;
    private String observacionesInstalacion;
    private String descripcion;
    private String persona;
    private String RAE;
    private String codInstalacion;
    /**
     * The date is kept both as a Date and as separate fecha and hora strings; the two are not kept
     * in sync here.
     */
    private Date date;
    private String fecha;
    private String hora;

    public int getId() {
        return id;
    }

    public Boolean getVisto() {
        return visto;
    }

    public void setVisto(Boolean visto) {
        this.visto = visto;
    }

    public Boolean getAceptado() {
        return aceptado;
    }

    public void setAceptado(Boolean aceptado) {
        this.aceptado = aceptado;
    }

    public Boolean getActivo() {
        return activo;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getObservacionesInstalacion() {
        return observacionesInstalacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getPersona() {
        return persona;
    }

    public String getRAE() {
        return RAE;
    }

    public String getCodInstalacion() {
        return codInstalacion;
    }

    public Date getDate() {
        return date;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }
}
