/*
 * Runs the send queue with the server's default settings: forms must go in order and deleting
 * needs no password. Each test queues forms, opens or resumes the main screen, and waits until
 * sending stops. It then checks the tab rows, the intents the main activity started and the
 * server's upload count. The kind of answer the server gives a form decides what opens next: a
 * detail screen, a browser, a confirmation dialog or an interaction screen.
 */
package com.draritra.hdrouter.queue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.DetailActivity;
import com.draritra.hdrouter.activity.interactionActivities.AnyInteractionActivity;
import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.Envio.SendingState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in's default settings: requireOrder YES, no password. */
public class SendQueueTest extends QueueTestCase {

	/**
	 * While offline, the form sits in pending with the pending label, its date and the upload
	 * icon, and the sent list is empty. Once back online, resume sends it, and the sent row shows
	 * the answer. The "5 bytes" matches the five characters of PARTE.
	 */
	@Test
	public void mainScreenShowsPendingThenSentForms() throws Exception {
		online(false);
		Envio form = queueForm("parte.pgc", "PARTE");
		openMain();
		assertEquals("Pendientes", main.getSupportActionBar().getTabAt(0).getText());
		assertEquals("Enviados", main.getSupportActionBar().getTabAt(1).getText());
		View row = row(list(0), 0);
		assertEquals(main.getString(R.string.pending_sending), text(row, R.id.nombreFichero));
		assertEquals(DateHelpers.dateToString(form.getFecha_FicheroPGC()), text(row, R.id.fecha));
		assertEquals(R.drawable.upload, icon(row));
		assertEquals(0, list(1).getCount());

		online(true);
		resume();
		assertEquals(0, list(0).getCount());
		row = row(list(1), 0);
		assertEquals("Parte de trabajo", text(row, R.id.nombreFichero));
		assertEquals("Parte de trabajo recibido: parte.pgc (5 bytes)", text(row, R.id.textoAux));
		assertEquals(R.drawable.ok, icon(row));
	}

	/**
	 * Each queued form adds exactly one upload to the server count. Later steps each add one more
	 * upload, so after ALTA the count is uploads + 4.
	 */
	@Test
	public void queueSendsFormsInTurnAndFollowsEachAnswer() throws Exception {
		int uploads = server.uploads().size();
		queueForm("parte.pgc", "PARTE");
		queueForm("informe.pgc", "INFORME");
		openMain();
		assertEquals(uploads + 2, server.uploads().size());
		List<Intent> screens = new ArrayList<>(List.of(started(), started()));
		// Sorting by action makes the check independent of which upload finished first.
		// "android.intent.action.VIEW" sorts before the detail intent's null action, which
		// String.valueOf turns into "null".
		screens.sort((a, b) -> String.valueOf(a.getAction()).compareTo(String.valueOf(b.getAction())));
		// the detail answer opens the detail screen, the URL answer the browser
		assertEquals(Intent.ACTION_VIEW, screens.get(0).getAction());
		assertTrue(screens.get(0).getDataString().startsWith(baseUrl + "/router/case/"));
		assertEquals(DetailActivity.class.getName(), screens.get(1).getComponent().getClassName());
		assertEquals(SendingState.SENTOK, envio(screens.get(1)).getCurrentState());
		assertEquals(0, list(0).getCount());
		assertEquals(2, list(1).getCount());

		// a URL answer set to ask first opens the browser only after Ok
		queueForm("presupuesto.pgc", "PRESUPUESTO");
		resume();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.open_browser), shadowOf(ask).getTitle().toString());
		// Nothing has been started before Ok is pressed.
		assertEquals(null, started());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ask.isShowing());
		assertEquals(Intent.ACTION_VIEW, started().getAction());

		// a steps answer opens its interaction screen and keeps the form pending
		queueForm("alta.pgc", "ALTA");
		resume();
		Intent step = started();
		assertEquals(AnyInteractionActivity.class.getName(), step.getComponent().getClassName());
		assertEquals(SendingState.INTERACTIONSPENDING, envio(step).getCurrentState());
		View row = row(list(0), 0);
		assertEquals("Escriba el nombre del titular", text(row, R.id.textoAux));
		assertEquals(R.drawable.alert, icon(row));

		// with requireOrder the form waiting for its interactions holds the next one back
		Envio next = queueForm("parte2.pgc", "PARTE");
		resume();
		assertEquals(uploads + 4, server.uploads().size());
		EnviosDataSource datasource = new EnviosDataSource(application());
		datasource.open();
		assertEquals(next.getId(), datasource.getUltimoEnvioEnCola().getId());
		datasource.close();
	}

	/**
	 * The configuration is awaited while the server is still up, so only the upload fails. The
	 * finally block restarts the server for the tests that follow.
	 */
	@Test
	public void failedUploadShowsTheProblemAndKeepsTheFormPending() throws Exception {
		waitForConfiguration();
		server.stop();
		try {
			queueForm("parte.pgc", "PARTE");
			openMain();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			assertEquals(main.getString(R.string.sorry), shadowOf(alert).getTitle().toString());
			assertEquals(main.getString(R.string.problems), shadowOf(alert).getMessage().toString());
			assertEquals(1, list(0).getCount());
			assertEquals(SendingState.PENDING, ((Envio) list(0).getItemAtPosition(0)).getCurrentState());
		} finally {
			startServer();
		}
	}

	/**
	 * An empty file gets the bad icon and a visible resend button. The file is then rewritten with
	 * five bytes and resent from the row's back view, which moves the form to sent as SENTOK.
	 */
	@Test
	public void notReceivedRowIsResentAndARowIsDeletedAtOnce() throws Exception {
		queueForm("vacio.pgc", "");
		openMain();
		assertEquals(DetailActivity.class.getName(), started().getComponent().getClassName());
		View row = row(list(0), 0);
		assertEquals(R.drawable.bad, icon(row));
		assertEquals(View.VISIBLE, row.findViewById(R.id.resend).getVisibility());

		// the file is complete now: the row's back view sends it again
		FileOutputStream out = new FileOutputStream(new File(application().getExternalCacheDir(), "vacio.pgc"));
		out.write("PARTE".getBytes("ISO-8859-1"));
		out.close();
		// openAnimate swipes the row open, so its resend button is the one clicked.
		list(0).openAnimate(0);
		row(list(0), 0).findViewById(R.id.resend).performClick();
		// The resend does not go through openMain or resume, so the test waits for sending to stop
		// itself.
		waitFor(() -> !application().getSendingFile());
		assertEquals(SendingState.SENTOK, envio(started()).getCurrentState());
		assertEquals(0, list(0).getCount());
		assertEquals(1, list(1).getCount());

		// without a password the delete button removes the row at once, for good
		list(1).openAnimate(0);
		row(list(1), 0).findViewById(R.id.delete).performClick();
		assertEquals(0, list(1).getCount());
		main.refreshActualList();
		assertEquals(0, list(1).getCount());
	}

	/**
	 * The detail screen shows the answer's title, the visible form of the date, the answer text
	 * and the ok icon. It is open at first, then closes by itself; waitFor polls until it is
	 * finishing.
	 */
	@Test
	public void detailShowsTheAnswerAndClosesItselfAfterItsSeconds() throws Exception {
		queueForm("parte.pgc", "PARTE");
		openMain();
		Intent intent = started();
		Envio envio = envio(intent);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals("Parte de trabajo", detail.getTitle().toString());
		View screen = detail.getWindow().getDecorView();
		assertEquals(DateHelpers.dateToVisibleString(envio.getFecha_FicheroPGC()), text(screen, R.id.fecha));
		assertEquals("Parte de trabajo recibido: parte.pgc (5 bytes)", text(screen, R.id.textoAux));
		assertEquals(R.drawable.ok, icon(screen));
		// the answer's router-autodisplay-message is 5 seconds
		assertFalse(detail.isFinishing());
		waitFor(detail::isFinishing);
	}
}
