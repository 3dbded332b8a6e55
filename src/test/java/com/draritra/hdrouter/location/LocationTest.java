/*
 * Checks location polling with GPS always on. The app schedules a repeating LocationPoller alarm;
 * firing it and simulating a GPS fix stores the last location, and a form sent afterwards carries
 * that fix as latitude and longitude fields. Saving a configuration with GPS off must cancel the
 * alarm. GPS settings live on the shared server, so they are set before the class and set back
 * after each test, and a test that turns GPS off cannot leak into the next.
 */
package com.draritra.hdrouter.location;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RouterTestCase;
import com.draritra.hdrouter.activity.ConfigurationActivity;
import com.draritra.hdrouter.activity.MainActivity;
import com.draritra.hdrouter.model.FormLocation;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.RouterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Location polling with GPS on: the poller's alarm, the fix it brings, and a form carrying it. */
public class LocationTest extends RouterTestCase {

	@BeforeClass
	public static void gpsOn() {
		// Turning GPS always on is what leads the app to schedule the poller alarm that both tests
		// look for.
		server.settings().setProperty("gps.always_on", "1");
		server.settings().setProperty("gcmIntent", ""); // no push registration in the way
		configurationStoredAtStart = true;
	}

	@After
	public void gpsBackOn() {
		// savingConfigurationWithGpsOffStopsPolling turns GPS off on the server; this puts it back
		// for whichever test runs next.
		server.settings().setProperty("gps.always_on", "1");
	}

	/**
	 * Finds the alarm whose PendingIntent targets LocationPoller, by the component's class name;
	 * returns null when none is scheduled.
	 */
	private static ScheduledAlarm pollerAlarm() {
		AlarmManager alarms = (AlarmManager) application().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (LocationPoller.class.getName().equals(intent.getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void pollerFixFeedsNewForms() throws Exception {
		ScheduledAlarm alarm = pollerAlarm();
		assertNotNull(alarm);
		// The repeat interval is in milliseconds: 300 s becomes 300000.
		assertEquals(300 * 1000, alarm.interval); // gps.gpscollect seconds

		LocationManager locationManager = (LocationManager) application().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Sending the alarm's PendingIntent runs the poller now; the fix is simulated only after a
		// GPS listener has been registered, since none would receive it before.
		alarm.operation.send();
		waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.4168);
		fix.setLongitude(-3.7038);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);
		// The fix reaches the application asynchronously, so the test polls before reading it.
		waitFor(() -> application().getLastLocation() != null);
		FormLocation last = application().getLastLocation();
		assertEquals(40.4168, last.getLatitude(), 1e-9);
		assertEquals(-3.7038, last.getLongitude(), 1e-9);

		queueForm("located.stf2", "PARTE 1");
		registerServices();
		Robolectric.buildActivity(MainActivity.class).setup(); // the launcher screen sends the queue
		// Several uploads may be recorded, so this one is picked out by its file name.
		waitFor(() -> server.uploads().stream().anyMatch(u -> "located.stf2".equals(u.fileName())));
		Map<String, String> fields = server.uploads().stream().filter(u -> "located.stf2".equals(u.fileName()))
				.findFirst().map(RouterServer.Upload::fields).get();
		assertEquals("40.4168", fields.get("latitude"));
		assertEquals("-3.7038", fields.get("longitude"));
	}

	@Test
	public void savingConfigurationWithGpsOffStopsPolling() {
		assertNotNull(pollerAlarm());

		server.settings().setProperty("gps.always_on", "0");
		ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		settings.findViewById(R.id.save).performClick();
		// Saving shows a progress dialog; its closing marks the moment the new configuration has
		// been applied.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// With GPS off the poller alarm must no longer be scheduled.
		assertNull(pollerAlarm());
	}
}
