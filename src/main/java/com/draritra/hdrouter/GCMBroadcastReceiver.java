package com.draritra.hdrouter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Recibe las difusiones REGISTRATION y RECEIVE del servicio push y se las pasa a
 * GCMIntentService manteniendo el dispositivo despierto hasta que este llama a
 * completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
	}
}
