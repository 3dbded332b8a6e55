/*
 * Checks the app's push handling end to end against the test server. In each test the app's
 * receiver starts the push intent service, runPushService runs that service on the test thread,
 * and the test then checks what was stored, scheduled, opened or posted. Push is on from the first
 * test, so a registration is already under way when each test begins. storedId and refreshAlarm
 * read the stored registration id and the alarm aimed at RegisterPushBroadcastReceiver. setPushUrl
 * rewrites the saved configuration, so the next registration goes to a different address.
 */
package com.draritra.hdrouter.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.draritra.hdrouter.GCMIntentService;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RegisterNotificationsHelper;
import com.draritra.hdrouter.RegisterPushBroadcastReceiver;
import com.draritra.hdrouter.RouterTestCase;
import com.draritra.hdrouter.activity.ConfigurationActivity;
import com.draritra.hdrouter.activity.ProblemsPushRegistrationActivity;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.AlertMessage;
import com.draritra.hdrouter.model.Configuration;
import com.google.gson.GsonBuilder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.ServerSocket;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: registration at start, refresh alarm, problem screen with retry, incoming messages. */
public class PushTest extends RouterTestCase {

	/**
	 * Actions of the service intents the receiver starts: REGISTRATION for a registration result,
	 * RECEIVE for an incoming message; runPushService waits for an intent with one of them.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Runs once, before any test in the class, so the flag holds for every test.
	 */
	@BeforeClass
	public static void configurationAtStart() {
		configurationStoredAtStart = true; // push is on in the default configuration
	}

	/** Waits for the service intent the push receiver starts, and runs it as the system would. */
	private static Intent runPushService(String action) {
		// Polls the started-service queue. An intent with a different action, such as a RECEIVE
		// while REGISTRATION is wanted, is popped and dropped so it cannot hide the wanted one.
		// The wait ends with the wanted intent still at the head.
		waitFor(() -> {
			Intent next = shadowOf(application()).peekNextStartedService();
			if (next != null && !action.equals(next.getAction())) {
				shadowOf(application()).getNextStartedService(); // another push intent: not this one
			}
			return next != null && action.equals(next.getAction());
		});
		// Takes the matched intent, then checks that the receiver aimed it at GCMIntentService.
		Intent intent = shadowOf(application()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// Robolectric's IntentService controller calls handleIntent directly, so the service's
		// work happens here on the test thread rather than on a worker.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		waitFor(() -> true);
		// The handled intent goes back to the caller, which can read extras such as
		// registration_id.
		return intent;
	}

	/**
	 * Comes back empty when no id is stored and, as the expiry test shows, when the stored id has
	 * expired.
	 */
	private static String storedId() {
		return RegisterNotificationsHelper.getRegistrationId(application());
	}

	/**
	 * Matches alarms by the component of the intent saved in their PendingIntent. It returns null
	 * when none matches, so a caller reading a field of the result would throw.
	 */
	private static ScheduledAlarm refreshAlarm() {
		AlarmManager alarms = (AlarmManager) application().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (RegisterPushBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Only the push registration address changes. commit writes synchronously, so the value is
	 * already saved when the next registration runs.
	 */
	private static void setPushUrl(String url) {
		Configuration configuration = SystemHelpers.getConfiguration(application());
		configuration.setUrlGcmRegisterService(url);
		application().getSharedPreferences("Configuracion", 0).edit().putString("Configuration",
				new GsonBuilder().setDateFormat("yyyy-MM-dd").create().toJson(configuration)).commit();
	}

	/**
	 * Checks three things: the server recorded the id sent in the REGISTRATION intent, the app
	 * stored it, and a wake-up alarm is due EXPIRATION_TIME_MS from now. The 60000 ms slack covers
	 * the time the test itself takes. Last, the settings screen is expected to show push as
	 * activated.
	 */
	@Test
	public void registersAtStartAndSettingsShowPushActive() {
		Intent registration = runPushService(REGISTRATION);
		String id = registration.getStringExtra("registration_id");
		assertTrue(id.length() > 0);
		assertTrue(server.registrations().containsValue(id));
		assertEquals(id, storedId());
		ScheduledAlarm refresh = refreshAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, refresh.type);
		long week = RegisterNotificationsHelper.EXPIRATION_TIME_MS;
		assertTrue(Math.abs(refresh.triggerAtTime - (System.currentTimeMillis() + week)) < 60000);

		ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		TextView status = (TextView) settings.findViewById(R.id.push_alerts_status);
		assertEquals(settings.getString(R.string.activated), status.getText().toString());
	}

	/**
	 * The alarm fires twice. Before expiry, no service is queued. Then the expiry time in the
	 * "notifications" preferences is set 1 ms in the past, which alone empties storedId, and the
	 * same alarm leads to a new registration with a non-empty id.
	 */
	@Test
	public void refreshAlarmRegistersAgainOnceTheIdHasExpired() throws Exception {
		runPushService(REGISTRATION);
		ScheduledAlarm refresh = refreshAlarm();

		// Fired while the id is still valid: nothing to do.
		refresh.operation.send();
		waitFor(() -> true);
		// An empty started-service queue shows the receiver found nothing to do.
		assertNull(shadowOf(application()).peekNextStartedService());

		// A week later (the app reads the wall clock, which Robolectric does not move): expired.
		application().getSharedPreferences("notifications", 0).edit()
				.putLong("onServerExpirationTimeMs", System.currentTimeMillis() - 1).commit();
		assertEquals("", storedId());
		refresh.operation.send();
		runPushService(REGISTRATION);
		assertTrue(storedId().length() > 0);
	}

	/**
	 * A free port is taken from a socket that is closed at once, so the registration address most
	 * likely refuses connections. Registration then stores no id and opens the problem screen. The
	 * real address is restored before Ok is pressed, so the retry's registration succeeds.
	 */
	@Test
	public void failedRegistrationOpensProblemScreenWhoseRetryRegisters() throws Exception {
		String pushUrl = SystemHelpers.getUrlGcmRegisterService(application());
		ServerSocket socket = new ServerSocket(0);
		setPushUrl("http://127.0.0.1:" + socket.getLocalPort() + "/soap");
		socket.close();
		runPushService(REGISTRATION);
		assertEquals("", storedId());
		// The screen is read from the application's started-activity queue, because it was started
		// from outside any activity.
		Intent problem = shadowOf(application()).getNextStartedActivity();
		assertEquals(ProblemsPushRegistrationActivity.class.getName(), problem.getComponent().getClassName());

		setPushUrl(pushUrl);
		ProblemsPushRegistrationActivity screen = Robolectric.buildActivity(ProblemsPushRegistrationActivity.class, problem).setup().get();
		TextView text = (TextView) screen.findViewById(R.id.dialog_content);
		assertEquals(screen.getString(R.string.push_register_problems), text.getText().toString());
		// Ok closes the screen and starts a new registration, which runPushService then handles.
		screen.findViewById(R.id.ButtonOk).performClick();
		assertTrue(screen.isFinishing());
		runPushService(REGISTRATION);
		assertTrue(storedId().length() > 0);
	}

	/**
	 * The message list is set to an empty list first, so the later null shows that the message's
	 * arrival reset it. ID_MENSAJE "1" posts notification 1 with the new-alert title and marks
	 * message 1 as delivered on the server. A second message with ACCION DELETE reuses
	 * notification id 1 with the delete title.
	 */
	@Test
	public void incomingMessageNotifiesAndMarksDelivered() {
		String pkg = application().getPackageName();
		NotificationManager notifications = (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
		application().setMessages(new ArrayList<AlertMessage>());

		// The broadcast is restricted to this package, with the package name as its category, so
		// only the app's receiver gets it.
		application().sendBroadcast(new Intent(RECEIVE).addCategory(pkg).setPackage(pkg).putExtra("ID_MENSAJE", "1"));
		runPushService(RECEIVE);
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals(application().getString(R.string.new_alert), shadowOf(notification).getContentTitle().toString());
		// The mark reaches the server asynchronously, so the test polls for it.
		waitFor(() -> server.marks().contains("1:ENTREGADO"));
		assertNull(application().getMessages()); // fetched again when the list opens

		application().sendBroadcast(new Intent(RECEIVE).addCategory(pkg).setPackage(pkg).putExtra("ACCION", "DELETE"));
		runPushService(RECEIVE);
		notification = shadowOf(notifications).getNotification(1);
		assertEquals(application().getString(R.string.delete_alert), shadowOf(notification).getContentTitle().toString());
	}
}
