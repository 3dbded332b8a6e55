package com.draritra.hdrouter.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.model.FormLocation;

/**
 * Recibe el resultado del sondeo de localización y lo guarda como la última localización de la
 * aplicación. Un sondeo sin posición no cambia nada.
 */
public class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Location location = intent.getParcelableExtra(LocationPoller.EXTRA_LOCATION);
		if (location != null) {
			((HDRouter) context.getApplicationContext()).setLastLocation(
					new FormLocation(location.getLatitude(), location.getLongitude(), location.getTime()));
		}
	}
}
