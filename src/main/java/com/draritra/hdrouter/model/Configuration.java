/*
 * Holds application settings as plain fields, each with a getter and setter, and has no validation
 * or logic of its own. No setting is derived from another, so every value is exactly what the last
 * setter call stored. Every int field starts at zero and most object fields start null until set.
 * The two exceptions are requireOrder, which starts true, and onReceiveSound, which starts false.
 */
package com.draritra.hdrouter.model;

import java.util.Date;

public class Configuration {
	private int interactionExpire;
	private String url;
	private String vercontrol;
	private int popuptimeout; 
	/**
	 * This is boxed rather than primitive, so it reads back null until setAlways_on is called.
	 * Callers that unbox it must set it first or check for null.
	 */
	private Boolean always_on;
	private int gpsexpire;
	private int gpscollect;
	private int gpstimeoutalwayson;
	private int gpstimeoutsinglegps;
	private int horizontal;
	private int vertical;
	private int time;
	private int number;
	/**
	 * The Date is stored by reference: getDate and setDate pass the same instance across. A caller
	 * that mutates the returned Date therefore changes this configuration too.
	 */
	private Date date;
    private String urlSearch;
    private String urlGcmRegisterService;
    private String gcmSenderId;
    /**
     * This defaults to true and onReceiveSound defaults to false, so both hold a value even if
     * never set. Their setters can still store null in either.
     */
    private Boolean requireOrder = true;
    private Boolean onReceiveSound = false;

    public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getVercontrol() {
		return vercontrol;
	}
	public void setVercontrol(String vercontrol) {
		this.vercontrol = vercontrol;
	}
	public int getPopuptimeout() {
		return popuptimeout;
	}
	public void setPopuptimeout(int popuptimeout) {
		this.popuptimeout = popuptimeout;
	}
	public Boolean getAlways_on() {
		return always_on;
	}
	public void setAlways_on(Boolean always_on) {
		this.always_on = always_on;
	}
	public int getGpsexpire() {
		return gpsexpire;
	}
	public void setGpsexpire(int gpsexpire) {
		this.gpsexpire = gpsexpire;
	}
	public int getGpscollect() {
		return gpscollect;
	}
	public void setGpscollect(int gpscollect) {
		this.gpscollect = gpscollect;
	}
	public int getGpstimeoutalwayson() {
		return gpstimeoutalwayson;
	}
	public void setGpstimeoutalwayson(int gpstimeoutalwayson) {
		this.gpstimeoutalwayson = gpstimeoutalwayson;
	}
	public int getGpstimeoutsinglegps() {
		return gpstimeoutsinglegps;
	}
	public void setGpstimeoutsinglegps(int gpstimeoutsinglegps) {
		this.gpstimeoutsinglegps = gpstimeoutsinglegps;
	}
	public int getHorizontal() {
		return horizontal;
	}
	public void setHorizontal(int horizontal) {
		this.horizontal = horizontal;
	}
	public int getVertical() {
		return vertical;
	}
	public void setVertical(int vertical) {
		this.vertical = vertical;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	/**
	 * This is declared among the accessors rather than with the other fields. Like them, it stays
	 * null until setClave runs.
	 */
	private String clave; 
	public String getClave() {
		return clave;
	}
	public void setClave(String clave) {
		this.clave = clave;
	}
    public String getUrlSearch() {
        return urlSearch;
    }
    public void setUrlSearch(String urlSearch) {
        this.urlSearch = urlSearch;
    }
    public String getUrlGcmRegisterService() {
        return urlGcmRegisterService;
    }
    public void setUrlGcmRegisterService(String urlGcmRegisterService) {
        this.urlGcmRegisterService = urlGcmRegisterService;
    }
    public String getGcmSenderId() {
        return gcmSenderId;
    }
    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }
    public Boolean getRequireOrder() {
        return requireOrder;
    }
    public void setRequireOrder(Boolean requireOrder) {
        this.requireOrder = requireOrder;
    }
    public int getInteractionExpire() {
        return interactionExpire;
    }
    public void setInteractionExpire(int interactionExpire) {
        this.interactionExpire = interactionExpire;
    }
    public Boolean getOnReceiveSound() {
        return onReceiveSound;
    }
    public void setOnReceiveSound(Boolean onReceiveSound) {
        this.onReceiveSound = onReceiveSound;
    }
}
