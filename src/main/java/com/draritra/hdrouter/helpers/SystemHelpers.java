package com.draritra.hdrouter.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.model.Configuration;
import com.draritra.hdrouter.services.ConfigurationService;
import com.google.gson.GsonBuilder;

/**
 * Acceso a la configuración guardada y a los datos del dispositivo. La configuración se guarda
 * como JSON bajo "Configuration" en las preferencias "Configuracion"; cuando falta, o falta un
 * valor, se usa el valor por defecto de los recursos.
 */
public class SystemHelpers {

    private static final String TAG = "SystemHelpers";

    /**
     * Devuelve la configuración guardada, o null si no hay ninguna.
     */
    public static Configuration getConfiguration(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Configuracion", Context.MODE_PRIVATE);
        String json = prefs.getString("Configuration", "");
        return new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(json, Configuration.class);
    }

    /**
     * Descarga y guarda la configuración desde la URL de configuración, fuera del hilo principal.
     */
    public static void loadConfiguration(Context context) {
        new ConfigurationService((Application) context.getApplicationContext()).execute(getConfigurationUrl(context));
    }

    public static String getConfigurationUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Configuracion", Context.MODE_PRIVATE);
        return prefs.getString("ConfigurationUrl", context.getString(R.string.default_configuration_url));
    }

    /**
     * Contraseña de la configuración, o null si no hay.
     */
    public static String getClave(Context context) {
        Configuration configuration = getConfiguration(context);
        return configuration == null ? null : configuration.getClave();
    }

    public static boolean doesItRequireOrder(Context context) {
        Configuration configuration = getConfiguration(context);
        if (configuration == null || configuration.getRequireOrder() == null) {
            return context.getResources().getBoolean(R.bool.default_require_order);
        }
        return configuration.getRequireOrder();
    }

    /**
     * Horas hasta que caduca una interacción; cero o menos la deja sin caducidad.
     */
    public static int getInteractionExpireTime(Context context) {
        Configuration configuration = getConfiguration(context);
        return configuration == null ? context.getResources().getInteger(R.integer.default_interaction_expire)
                : configuration.getInteractionExpire();
    }

    /**
     * Días que se guardan los envíos finalizados (formexpire/time).
     */
    public static int getDaysToDelete(Context context) {
        Configuration configuration = getConfiguration(context);
        return configuration == null || configuration.getTime() <= 0
                ? context.getResources().getInteger(R.integer.default_days_to_delete) : configuration.getTime();
    }

    /**
     * Número máximo de envíos finalizados que se guardan (formexpire/number).
     */
    public static int getMaxNumberOfSentEnvios(Context context) {
        Configuration configuration = getConfiguration(context);
        return configuration == null || configuration.getNumber() <= 0
                ? context.getResources().getInteger(R.integer.default_max_sent_envios) : configuration.getNumber();
    }

    public static boolean getGpsActive(Context context) {
        Configuration configuration = getConfiguration(context);
        if (configuration == null || configuration.getAlways_on() == null) {
            return context.getResources().getBoolean(R.bool.default_gps_active);
        }
        return configuration.getAlways_on();
    }

    /**
     * Periodo de localización en segundos.
     */
    public static int getGpsCollect(Context context) {
        Configuration configuration = getConfiguration(context);
        return configuration == null ? context.getResources().getInteger(R.integer.default_gps_collect)
                : configuration.getGpscollect();
    }

    public static String getUrlSearch(Context context) {
        Configuration configuration = getConfiguration(context);
        return configuration == null ? null : configuration.getUrlSearch();
    }

    public static String getUrlGcmRegisterService(Context context) {
        Configuration configuration = getConfiguration(context);
        return configuration == null ? null : configuration.getUrlGcmRegisterService();
    }

    public static String getGcmSenderId(Context context) {
        Configuration configuration = getConfiguration(context);
        return configuration == null ? null : configuration.getGcmSenderId();
    }

    /**
     * Las notificaciones push están activas cuando la configuración da el servicio de registro y
     * el identificador del emisor.
     */
    public static boolean isPushMessagesActive(Context context) {
        String url = getUrlGcmRegisterService(context);
        String senderId = getGcmSenderId(context);
        return url != null && url.length() > 0 && senderId != null && senderId.length() > 0;
    }

    public static boolean isRemoteLogActive(Context context) {
        return context.getResources().getBoolean(R.bool.remote_log_active);
    }

    /**
     * Identificador del dispositivo, o su número de serie cuando no lo hay.
     */
    public static String getImeiOrSerial(Context context) {
        String id = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            Log.d(TAG, "Sin permiso para leer el IMEI");
        }
        return id == null || id.length() == 0 ? Build.SERIAL : id;
    }

    /**
     * Suena el sonido de notificación del teléfono, si tiene uno que se pueda abrir.
     */
    public static void playNotificationSound(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
