package com.draritra.hdrouter.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversión de fechas a texto. dateToString y stringToDate usan una única forma, con
 * milisegundos, que se lee de vuelta exactamente y que ordena bien como texto en SQLite.
 */
public class DateHelpers {

    private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String VISIBLE_FORMAT = "dd/MM/yyyy";
    private static final String VISIBLE_FORMAT_WITH_HOUR = "dd/MM/yyyy HH:mm";

    /**
     * Convierte una fecha en el texto que se guarda. Una fecha nula da null.
     */
    public static String dateToString(Date date) {
        return date == null ? null : new SimpleDateFormat(STORED_FORMAT, Locale.US).format(date);
    }

    /**
     * Lee una fecha guardada con dateToString. Un texto nulo o que no es una fecha da null.
     */
    public static Date stringToDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(STORED_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToVisibleString(Date date) {
        return new SimpleDateFormat(VISIBLE_FORMAT, Locale.getDefault()).format(date);
    }

    public static String dateToVisibleStringWithHour(Date date) {
        return new SimpleDateFormat(VISIBLE_FORMAT_WITH_HOUR, Locale.getDefault()).format(date);
    }
}
