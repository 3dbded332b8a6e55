/*
 * Tests the settings screen against the test server from RouterTestCase: the start-up fetch,
 * saving again from a typed URL, a stored password guarding that save, and an unreachable URL.
 * openSettings waits for the start-up fetch before building ConfigurationActivity. save() types a
 * URL, presses save and returns whichever dialog the press raised.
 */
package com.draritra.hdrouter.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RouterTestCase;
import com.draritra.hdrouter.activity.ConfigurationActivity;
import com.draritra.hdrouter.helpers.SystemHelpers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start (configuration fetched when none is stored) and the settings screen. */
public class ConfigurationTest extends RouterTestCase {

	private ConfigurationActivity activity;

	/**
	 * Runs after each test, so the "1234" set in passwordGuardsSaving is not on the server when
	 * another test starts.
	 */
	@After
	public void clearPassword() {
		server.settings().setProperty("pass", "");
	}

	private SharedPreferences prefs() {
		// Same preferences file the app keeps its configuration in; mode 0 is
		// Context.MODE_PRIVATE.
		return application().getSharedPreferences("Configuracion", 0);
	}

	private ConfigurationActivity openSettings() {
		// Builds the activity only after the start-up configuration fetch, so its fields show the
		// fetched values.
		waitForConfiguration();
		activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		return activity;
	}

	private TextView view(int id) {
		return (TextView) activity.findViewById(id);
	}

	/** Types the URL and presses save; returns the dialog the press showed. */
	private Dialog save(String url) {
		view(R.id.edtConfigurationUrl).setText(url);
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.save).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		// Compares the newest dialog before and after the click; null means the press raised no
		// new dialog.
		return shown == before ? null : shown;
	}

	private void waitForClose(Dialog progress) {
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void startFetchesConfigurationAndSavingDownloadsItAgain() {
		openSettings();
		assertEquals(baseUrl + "/router/upload", SystemHelpers.getConfiguration(application()).getUrl());
		assertEquals("1.0", view(R.id.software_version).getText().toString());
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertTrue(view(R.id.date).getText().toString().startsWith("Última configuración: " + today));
		assertEquals(baseUrl + "/config", view(R.id.edtConfigurationUrl).getText().toString());

		// No password set: saving downloads from the URL typed (the server builds its URLs from it).
		view(R.id.date).setText("");
		String otherSpelling = baseUrl.replace("localhost", "127.0.0.1") + "/config";
		Dialog progress = save(otherSpelling);
		waitForClose(progress);
		assertTrue(SystemHelpers.getConfiguration(application()).getUrl().startsWith("http://127.0.0.1:"));
		assertEquals(otherSpelling, SystemHelpers.getConfigurationUrl(application()));
		assertTrue(view(R.id.date).getText().toString().startsWith("Última configuración: " + today));
		assertEquals(otherSpelling, view(R.id.edtConfigurationUrl).getText().toString());
	}

	@Test
	public void passwordGuardsSaving() {
		openSettings();
		// The server gets a password: the next save (none stored yet) brings it.
		server.settings().setProperty("pass", "1234");
		// No password is stored yet, so the press downloads at once, and that download brings the
		// server's password.
		waitForClose(save(baseUrl + "/config"));
		assertEquals("1234", SystemHelpers.getClave(application()));

		String otherSpelling = baseUrl.replace("localhost", "127.0.0.1") + "/config";
		// With a password stored, the press shows a prompt instead, whose view is the EditText for
		// the password.
		AlertDialog ask = (AlertDialog) save(otherSpelling);
		((EditText) shadowOf(ask).getView()).setText("123");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refused.isShowing());
		assertEquals(activity.getString(R.string.sorry), shadowOf(refused).getTitle().toString());
		assertEquals(activity.getString(R.string.bad_password), shadowOf(refused).getMessage().toString());
		// The wrong password left the stored configuration URL unchanged.
		assertEquals(baseUrl + "/config", SystemHelpers.getConfigurationUrl(application()));
		// Dismissed so that the next save's prompt becomes the latest dialog.
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		ask = (AlertDialog) save(otherSpelling);
		((EditText) shadowOf(ask).getView()).setText("1234");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// After the right password the latest dialog is the download's progress dialog.
		waitForClose(ShadowDialog.getLatestDialog());
		assertEquals(otherSpelling, SystemHelpers.getConfigurationUrl(application()));
		assertTrue(SystemHelpers.getConfiguration(application()).getUrl().startsWith("http://127.0.0.1:"));
	}

	@Test
	public void unreachableUrlShowsProblemsAndKeepsConfiguration() throws Exception {
		openSettings();
		String stored = prefs().getString("Configuration", null);
		// Port 0 binds a free port; closing the socket leaves a port with nothing listening, so
		// the download's connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();

		Dialog progress = save("http://127.0.0.1:" + closedPort + "/config");
		waitForClose(progress);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.sorry), shadowOf(alert).getTitle().toString());
		assertEquals(activity.getString(R.string.problems), shadowOf(alert).getMessage().toString());
		assertEquals(stored, prefs().getString("Configuration", null));
		assertEquals(baseUrl + "/config", SystemHelpers.getConfigurationUrl(application()));
		assertFalse(progress.isShowing());
	}
}
