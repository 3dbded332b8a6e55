package com.draritra.hdrouter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Posición asociada a un formulario: latitud, longitud y el instante de la lectura en
 * milisegundos. Viaja dentro del parcel de Envio y se guarda como JSON en la base de datos.
 */
public class FormLocation implements Parcelable {
    private double latitude;
    private double longitude;
    private long time;

    public FormLocation(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public FormLocation(Parcel in) {
        this(in.readDouble(), in.readDouble(), in.readLong());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<FormLocation> CREATOR = new Parcelable.Creator<FormLocation>() {
        public FormLocation createFromParcel(Parcel source) {
            return new FormLocation(source);
        }

        public FormLocation[] newArray(int size) {
            return new FormLocation[size];
        }
    };
}
