/*
 * Holds one router interaction, a set of string fields plus an id and a date, and carries it
 * between Android components as a Parcelable. Envio embeds it through writeParcelable and
 * readParcelable, and whether one is attached changes the state Envio reports. writeToParcel and
 * the Parcel constructor must keep the same field order, since Parcel values carry no names.
 */
package com.draritra.hdrouter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draritra.hdrouter.helpers.DateHelpers;

import java.util.Date;

public class Interaction implements Parcelable {
	private Integer id;
	private Date date;
	private String router_Interaction_BaseURL;
	private String router_Interaction_Actions;
	private String router_Interaction_Instruction;
	private String router_Interaction_Image;
	private String router_Interaction_Constraints;
	private String router_Interaction_Default;
	private String router_Interaction_Selected;

	/**
	 * This leaves id null. Such an instance cannot be written to a Parcel until setId is called,
	 * because writeToParcel unboxes the id.
	 */
	public Interaction() {
	}

	public String getRouter_Interaction_BaseURL() {
		return router_Interaction_BaseURL;
	}

	public void setRouter_Interaction_BaseURL(String router_Interaction_BaseURL) {
		this.router_Interaction_BaseURL = router_Interaction_BaseURL;
	}

	public String getRouter_Interaction_Actions() {
		return router_Interaction_Actions;
	}

	public void setRouter_Interaction_Actions(String router_Interaction_Actions) {
		this.router_Interaction_Actions = router_Interaction_Actions;
	}

	public String getRouter_Interaction_Instruction() {
		return router_Interaction_Instruction;
	}

	public void setRouter_Interaction_Instruction(
			String router_Interaction_Instruction) {
		this.router_Interaction_Instruction = router_Interaction_Instruction;
	}

	public String getRouter_Interaction_Image() {
		return router_Interaction_Image;
	}

	public void setRouter_Interaction_Image(String router_Interaction_Image) {
		this.router_Interaction_Image = router_Interaction_Image;
	}

	public String getRouter_Interaction_Constraints() {
		return router_Interaction_Constraints;
	}

	public void setRouter_Interaction_Constraints(
			String router_Interaction_Constraints) {
		this.router_Interaction_Constraints = router_Interaction_Constraints;
	}

	public String getRouter_Interaction_Default() {
		return router_Interaction_Default;
	}

	public void setRouter_Interaction_Default(String router_Interaction_Default) {
		this.router_Interaction_Default = router_Interaction_Default;
	}

	public String getRouter_Interaction_Selected() {
		return router_Interaction_Selected;
	}

	public void setRouter_Interaction_Selected(
			String router_Interaction_Selected) {
		this.router_Interaction_Selected = router_Interaction_Selected;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nine values in a fixed order that the Parcel constructor reads back one for one. The
	 * id is unboxed for writeInt, so a null id throws NullPointerException.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// The date travels as a string through DateHelpers and is turned back into a Date when
		// read.
		dest.writeString(DateHelpers.dateToString(date));
		dest.writeString(router_Interaction_BaseURL);
		dest.writeString(router_Interaction_Actions);
		dest.writeString(router_Interaction_Instruction);
		dest.writeString(router_Interaction_Image);
		dest.writeString(router_Interaction_Constraints);
		dest.writeString(router_Interaction_Default);
		dest.writeString(router_Interaction_Selected);
	}
	
	/**
	 * The id is read as a primitive int and boxed, so a rebuilt instance always has a non-null id.
	 */
	public Interaction(Parcel in) {
		setId(in.readInt());
		setDate(DateHelpers.stringToDate(in.readString()));
		setRouter_Interaction_BaseURL(in.readString());
		setRouter_Interaction_Actions(in.readString());
		setRouter_Interaction_Instruction(in.readString());
		setRouter_Interaction_Image(in.readString());
		setRouter_Interaction_Constraints(in.readString());
		setRouter_Interaction_Default(in.readString());
		setRouter_Interaction_Selected(in.readString());
	}

	/**
	 * Envio's readParcelable call and Android use this to rebuild instances from a Parcel.
	 * createFromParcel only delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Interaction> CREATOR = new Parcelable.Creator<Interaction>() {
		public Interaction createFromParcel(Parcel pIn) {
			return new Interaction(pIn);
		}

		public Interaction[] newArray(int size) {
			return new Interaction[size];
		}
	};

}
