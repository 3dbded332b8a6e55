/*
 * Runs the send queue after three server settings have been changed: a delete password, no order
 * rule, and at most two sent forms kept. Each test queues forms, opens the main screen, and reads
 * its two tab lists and the screens it starts. The delete helper drives tap, delete and the
 * password dialog, and reports whether the pending list emptied.
 */
package com.draritra.hdrouter.queue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draritra.hdrouter.MySQLiteHelper;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.DetailActivity;
import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.Envio.SendingState;
import com.fortysevendeg.android.swipelistview.SwipeListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A configuration with a password, no order rule and at most two sent forms kept. */
public class PasswordAndFreeOrderTest extends QueueTestCase {

	/**
	 * Set once on the shared server before any test. requireOrder 0 turns off the rule that
	 * SendQueueTest relies on to hold later forms back.
	 */
	@BeforeClass
	public static void settings() {
		server.settings().setProperty("pass", "1234");
		server.settings().setProperty("requireOrder", "0");
		server.settings().setProperty("formexpire.number", "2");
	}

	/**
	 * An empty file is answered as NOTRECEIVED, and its detail screen shows the sorry icon. After
	 * Ok, the form stays pending. A second form is still sent, because without the order rule the
	 * stuck one does not block it: pending ends at 1 and sent at 1.
	 */
	@Test
	public void notReceivedFormStaysPendingAndWithoutOrderTheQueueGoesOn() throws Exception {
		queueForm("vacio.pgc", "");
		openMain();
		Intent intent = started();
		assertEquals(SendingState.NOTRECEIVED, envio(intent).getCurrentState());
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals(R.drawable.sorry, icon(detail.getWindow().getDecorView()));
		detail.findViewById(R.id.ok).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(1, list(0).getCount());

		queueForm("parte.pgc", "PARTE");
		resume();
		// The newly started detail is SENTOK, while pending row 0 is still the earlier NOTRECEIVED
		// form.
		assertEquals(SendingState.SENTOK, envio(started()).getCurrentState());
		assertEquals(SendingState.NOTRECEIVED, ((Envio) list(0).getItemAtPosition(0)).getCurrentState());
		assertEquals(1, list(0).getCount());
		assertEquals(1, list(1).getCount());
	}

	/**
	 * The form is queued offline so it stays pending and can be deleted. "0000" brings up the
	 * sorry dialog with bad_password and the row stays. "1234" removes it, and the count is still
	 * zero after refreshActualList reloads the list.
	 */
	@Test
	public void deleteAsksForThePasswordAndRefusesAWrongOne() throws Exception {
		online(false);
		queueForm("parte.pgc", "PARTE");
		openMain();
		assertFalse(delete("0000"));
		AlertDialog sorry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.sorry), shadowOf(sorry).getTitle().toString());
		assertEquals(main.getString(R.string.bad_password), shadowOf(sorry).getMessage().toString());
		assertEquals(1, list(0).getCount());

		assertTrue(delete("1234"));
		assertEquals(0, list(0).getCount());
		main.refreshActualList();
		assertEquals(0, list(0).getCount());
	}

	/** Taps the pending row, presses delete and answers the password dialog. */
	private boolean delete(String password) {
		SwipeListView list = list(0);
		// Tapping the row comes first; child 0 has to be visible before the delete button is
		// pressed.
		shadowOf(list).performItemClick(0);
		ViewGroup row = (ViewGroup) row(list, 0);
		assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
		row.findViewById(R.id.delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.password), shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(password);
		// The positive button submits the typed password.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// An empty pending list is read as the password having been accepted.
		return list(0).getCount() == 0;
	}

	/**
	 * Three forms are sent. With formexpire.number 2, the sent list keeps the two newest, and
	 * parte1.pgc is deleted along with its row. The third form's date is then moved eight days
	 * back, so after a refresh only the second form and its file remain. Tapping that row opens
	 * its detail.
	 */
	@Test
	public void sentListKeepsTheNewestRecentFormsAndOpensTheirDetail() throws Exception {
		Envio first = queueForm("parte1.pgc", "PARTE");
		Envio second = queueForm("parte2.pgc", "PARTE");
		Envio third = queueForm("parte3.pgc", "PARTE");
		openMain();
		File folder = application().getExternalCacheDir();
		// formexpire.number 2: the oldest form goes, with its file
		assertEquals(2, list(1).getCount());
		assertFalse(new File(folder, "parte1.pgc").exists());
		assertTrue(new File(folder, "parte2.pgc").exists());

		// formexpire.time 7 days: a form from 8 days ago goes, with its file
		SQLiteDatabase database = new MySQLiteHelper(application()).getWritableDatabase();
		// 8 * 86400000L is 691200000 ms, eight days before now, written in the string format the
		// app's date helper produces.
		database.execSQL("UPDATE Envios SET fecha_FicheroPGC = ? WHERE _id = ?", new Object[] {
				DateHelpers.dateToString(new Date(System.currentTimeMillis() - 8 * 86400000L)), third.getId() });
		database.close();
		main.refreshActualList();
		SwipeListView sent = list(1);
		assertEquals(1, sent.getCount());
		assertFalse(new File(folder, "parte3.pgc").exists());

		shadowOf(sent).performItemClick(0);
		Intent detail = started();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(second.getId(), envio(detail).getId());
	}
}
