/*
 * Starts device registration with GCM when no usable registration id is stored.
 * registerOnPushNotificationServer keeps the context and asks RegisterNotificationsHelper for the
 * stored id. If that comes back empty, it runs an AsyncTask whose background thread checks again
 * and registers through GCMRegistrar. The background task and the private helpers all share the
 * context field, so registerOnPushNotificationServer must set it before any of them runs.
 */
package com.draritra.hdrouter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.draritra.hdrouter.activity.ProblemsGooglePlayServicesActivity;
import com.draritra.hdrouter.activity.ProblemsPushRegistrationActivity;
import com.draritra.hdrouter.helpers.SystemHelpers;

import java.io.IOException;

public class RegisterNotifications {

	private static final String TAG = "RegisterNofitications";

    private Context context;

	private GoogleCloudMessaging gcm;
	private String regid;

	public void registerOnPushNotificationServer(Context context) {
		this.context = context;

		gcm = GoogleCloudMessaging.getInstance(context);
		regid = RegisterNotificationsHelper.getRegistrationId(context);

		if (regid.equals("")) {
			TareaRegistroGCM tarea = new TareaRegistroGCM();
			tarea.execute(SystemHelpers.getImeiOrSerial(context));
		}
	}

	private class TareaRegistroGCM extends AsyncTask<String, Integer, Void> {
	
		@Override
		protected Void doInBackground(String... reg) {
            // Read again on the worker thread, so a task that starts after a valid id has been
            // saved does nothing.
            if (RegisterNotificationsHelper.getRegistrationId(context).equals("")) {
				// The GCMRegistrar path is used on every API level
				oldSchoolRegister();
			}

			return null;
		}
	}

	/**
	 * Registers through GoogleCloudMessaging only when Play services is available. The returned id
	 * is kept only in regid, and an IOException is logged and leaves regid unchanged.
	 */
	private void modernRegister() {
		if (checkPlayServices(context)) {
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}

				regid = gcm.register(SystemHelpers.getGcmSenderId(context));

			} catch (IOException ex) {
				Log.e(TAG, "Error registro en GCM:" + ex.getMessage());
			}
		} else {
			Log.i(TAG, "No se ha encontrado Google Play Services.");
		}
	}

	private void oldSchoolRegister() {
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);

			String regId = GCMRegistrar.getRegistrationId(context);

			// GCMRegistrar keeps its own stored id, separate from the notifications preferences. A
			// register request to the sender id is sent only when that id is also empty.
			if (regId.equals("")) {

				String SENDER_ID = SystemHelpers.getGcmSenderId(context);

				GCMRegistrar.register(context, SENDER_ID);
			}

		} catch (Exception e) {
			// Any failure from the device or manifest checks or from register lands here; it is
			// logged and then the problems screen opens.
			Log.e(TAG, "Error registro en GCM:" + e.getMessage());
			
			// FLAG_ACTIVITY_NEW_TASK is needed because the context may be a receiver or
			// application context rather than an Activity.
			context.startActivity(new Intent(context, ProblemsPushRegistrationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * Returns true only for SUCCESS. A user-recoverable error opens
	 * ProblemsGooglePlayServicesActivity, any other code is only logged, and both of those cases
	 * return false.
	 */
	private boolean checkPlayServices(Context context) {
		boolean resultado = false;
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				
				context.startActivity(new Intent(context, ProblemsGooglePlayServicesActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				Log.e(TAG, "Dispositivo no soportado.");
			}
		} else {
			resultado = true;
		}

		return resultado;
	}

}
