/*
 * Stores and checks this device's GCM registration id and reports it to the app's own SOAP
 * service. saveRegistrationId writes the id, user, app version and a seven-day expiry into the
 * private notifications preferences. It then sets an alarm for that expiry that later wakes
 * RegisterPushBroadcastReceiver. getRegistrationId reads the same keys back and returns an empty
 * string when the record is missing, was saved by another app version, has expired, or belongs to
 * a different device identifier. registroServidor sends the device identifier and registration id
 * to the URL from SystemHelpers and reports whether the service answered 1.
 */
package com.draritra.hdrouter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.draritra.hdrouter.activity.ProblemsPushRegistrationActivity;
import com.draritra.hdrouter.helpers.SystemHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegisterNotificationsHelper {

    private static final String TAG = "RegisterNotificationsHelper";

	/**
	 * 1000 × 3600 × 24 × 7 = 604,800,000 ms, which is seven days. The product is computed in int
	 * and stays below Integer.MAX_VALUE (2,147,483,647) before it is widened to long.
	 */
	public static final long EXPIRATION_TIME_MS = 1000 * 3600 * 24 * 7;

	private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_USER = "user";

	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_EXPIRATION_TIME = "onServerExpirationTimeMs";

	public static final String EXTRA_MESSAGE = "message";

    public static boolean registroServidor(String usuario, String regId, Context context) {
        boolean reg = false;

        String URL = SystemHelpers.getUrlGcmRegisterService(context);
        SoapObject request = new SoapObject("http://tempuri.org/", "RegistrarTelefono");
        request.addProperty("IMEI", SystemHelpers.getImeiOrSerial(context));
        request.addProperty("GCMCodigo", regId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Tells ksoap2 to encode the request in the form .NET services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE se = new HttpTransportSE(URL);

        try {
            se.call("http://tempuri.org/RegistrarTelefono", envelope);
            SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();

            // Only the exact text 1 counts as success. Any other answer returns false without
            // opening the problems screen.
            if (resultado_xml.toString().equals("1")) {
                    Log.d(TAG, "Registrado en mi servidor.");
                    reg = true;
            } else {
                Log.d(TAG, "Ha habido alg\u00ef\u00bf\u00bdn error.");
                    reg = false;
            }

        } catch (Exception e) {
            // Network errors, SOAP faults and a response that is not a SoapPrimitive all end here.
            // The result stays false and the problems activity opens in a new task, which a
            // non-Activity context requires.
            Log.e(TAG, "Error registro en mi servidor: " + e.getCause() + " || " + e.getMessage());

            context.startActivity(new Intent(context, ProblemsPushRegistrationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        return reg;

    }

	public static void saveRegistrationId(Context context, String user, String regId) {
		final SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		// The expiry is an absolute wall-clock time: the current time plus 604,800,000 ms.
		final Long expirationDate = System.currentTimeMillis() + EXPIRATION_TIME_MS;

		int appVersion = getAppVersion(context.getApplicationContext());

		SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_USER, user);
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.putLong(PROPERTY_EXPIRATION_TIME, expirationDate);

		// commit writes synchronously, so the values are stored before the alarm is scheduled.
		editor.commit();

		scheduleRefreshingRegistration(context, expirationDate);
	}

	/**
	 * Gets the application version.
	 */
	public static int getAppVersion(Context context) {
		// saveRegistrationId stores this versionCode and getRegistrationId compares against it, so
		// any build with a different code invalidates the saved id.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Error al obtener versi\u00ef\u00bf\u00bdn: " + e);
		}
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * 
	 * @return registration ID, or empty string if there is no valid
	 *         registration ID.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		
		if (registrationId.length() == 0) {
			Log.d(TAG, "Registro GCM no encontrado.");

            registrationId = "";
		} else {
            // check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.

            final String registeredUser = prefs.getString(PROPERTY_USER, "user");
            // The defaults make a partial record fail the checks below. With no saved expiry, -1
            // is always earlier than the current time, so the id counts as expired.
            final int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            final long expirationTime = prefs.getLong(PROPERTY_EXPIRATION_TIME, -1);

            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            final String expirationDate = sdf.format(new Date(expirationTime));

            Log.d(TAG, "Registro GCM encontrado (usuario=" + registeredUser + ", version=" + registeredVersion + ", expira=" + expirationDate + ")");

            final int currentVersion = getAppVersion(context.getApplicationContext());

            // Checks run in order: version, then expiry, then device identifier. The first
            // mismatch empties the id and logs why.
            if (registeredVersion != currentVersion) {
                Log.d(TAG, "Nueva versi\u00ef\u00bf\u00bdn de la aplicaci\u00ef\u00bf\u00bdn.");

                registrationId = "";
            } else if (System.currentTimeMillis() > expirationTime) {
                Log.d(TAG, "Registro GCM expirado.");

                registrationId = "";				
            } else if (!SystemHelpers.getImeiOrSerial(context).equals(registeredUser)) {
                Log.d(TAG, "Nuevo nombre de usuario.");

                registrationId = "";
            }
		}

		return registrationId;
	}

	private static void scheduleRefreshingRegistration(Context context, Long expirationDate) {
		Intent intentAlarm = new Intent(context, RegisterPushBroadcastReceiver.class);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP can wake the device at about the expiry time. The fixed request code 1 with
		// FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so a new save replaces
		// the pending alarm instead of adding another.
		alarmManager.set(AlarmManager.RTC_WAKEUP, expirationDate, PendingIntent.getBroadcast(context, 1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
