/*
 * Drives the app's interaction screens under Robolectric as a user would. A queued form is sent
 * from MainActivity and the server answers with a step. Each test opens the screen the app
 * started, fills it in or clicks it, and checks what the server recorded, which alert showed or
 * which screen came next. The helpers next, answer and open build each screen either from the
 * intent the app started or from a hand-made Envio with one Interaction; assertRefused and
 * assertProblemsAlert check that a failed step raised its alert and started nothing. Tests share
 * the class-level server, whose location expiry is shortened before any test runs, and the
 * external storage, where photos and attachments are written before a screen reads them.
 */
package com.draritra.hdrouter.interactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RouterTestCase;
import com.draritra.hdrouter.activity.AttachFileActivity;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.activity.MainActivity;
import com.draritra.hdrouter.activity.interactionActivities.AceptarInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.AnyInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.AttachFileInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.ConfirmationInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.EmailInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.FinalInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.IMACQInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.LocationInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.MultipleInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.MultiplesInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.NumericInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.PasswordInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.PhoneNumberInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.QrInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.UrlInteractionActivity;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.FormLocation;
import com.draritra.hdrouter.model.Interaction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the interaction screens, answered as a user would, against the router stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractionsTest extends RouterTestCase {

	/**
	 * Runs once before every test in the class, so each configuration downloaded here carries the
	 * shorter expiry; aStaleFixShowsTheNoLocationAlertAndCloses relies on a fix 90 s old being
	 * past these 60 s.
	 */
	@BeforeClass
	public static void shortLocationExpiry() {
		// A fix expires after 60 s in the configuration the app downloads (the resource says 600 s).
		server.settings().setProperty("gps.gpsexpire", "60");
	}

	/**
	 * Answers one form's fourteen steps in the order the server asks for them and checks two
	 * refusals on the way; each step moves on only through next, which fails if the app starts any
	 * other screen class.
	 */
	@Test
	public void walksEveryConstraintTypeToTheEnd() throws Exception {
		waitForConfiguration();
		registerServices();
		queueForm("alta.stf2", "ALTA DE INSTALACION 0001");
		// Starting MainActivity sends the queued form, and the server's reply to that upload
		// starts the first step's screen.
		Robolectric.buildActivity(MainActivity.class).setup();

		Activity screen = next(AnyInteractionActivity.class);
		// The form upload just made is the last one the server recorded; its case id is the key
		// for every later count of recorded answers.
		int caseId = server.uploads().get(server.uploads().size() - 1).caseId();
		assertEquals("Escriba el nombre del titular", text(screen, R.id.textoAux));
		screen = answer(screen, "Ana Pérez", NumericInteractionActivity.class);
		screen = answer(screen, "004512", PhoneNumberInteractionActivity.class);
		screen = answer(screen, "+34600111222", PasswordInteractionActivity.class);
		// The password 4821 goes to the server as typed, but at the end it must appear only as
		// **** in the commit message.
		screen = answer(screen, "4821", EmailInteractionActivity.class);

		type(screen, "ana.perez@");
		screen.findViewById(R.id.send).performClick();
		// Four answers (name, number, phone, password) reached the server before the e-mail, so
		// the refused address must leave the count at 4; the same screen is then answered again.
		assertRefused(screen, R.string.bad_format_email, caseId, 4);
		screen = answer(screen, "ana.perez@example.com", UrlInteractionActivity.class);

		// The URL field starts with the scheme filled in; type replaces the whole text through
		// setText, so that prefix is not kept.
		assertEquals("http://", text(screen, R.id.edittext));
		type(screen, "no es una web");
		screen.findViewById(R.id.send).performClick();
		// The accepted e-mail makes five recorded answers, and the bad URL must not add a sixth.
		assertRefused(screen, R.string.bad_format_url, caseId, 5);
		screen = answer(screen, "https://instaladora.example.com", ConfirmationInteractionActivity.class);

		// The default checks SI, which is sent as YES.
		screen.findViewById(R.id.send).performClick();
		// Clicking the SI default sends YES as the seventh answer; the single-choice screen then
		// takes Chalet as the eighth.
		screen = next(MultipleInteractionActivity.class);
		click(screen, "Chalet");
		screen.findViewById(R.id.send).performClick();
		screen = next(MultiplesInteractionActivity.class);

		// Caldera and Termostato come checked; unchecking both leaves nothing to send.
		click(screen, "Caldera");
		click(screen, "Termostato");
		screen.findViewById(R.id.send).performClick();
		// Eight answers so far, through Chalet; the empty selection must not add a ninth.
		assertRefused(screen, R.string.no_selection_title, caseId, 8);
		// Checking Caldera again and adding Radiadores gives the ninth answer, expected as
		// Caldera;Radiadores.
		click(screen, "Caldera");
		click(screen, "Radiadores");
		screen.findViewById(R.id.send).performClick();
		screen = next(AceptarInteractionActivity.class);

		// A fix stamped now is stored before the location step opens, so it is well inside the 60
		// s expiry and the screen shows it as latitude,longitude; the Aceptar step itself is
		// expected as NO.
		application().setLastLocation(new FormLocation(40.4168, -3.7038, System.currentTimeMillis()));
		screen.findViewById(R.id.send).performClick();
		screen = next(LocationInteractionActivity.class);
		assertEquals("40.4168,-3.7038", text(screen, R.id.coordinates));
		screen.findViewById(R.id.send).performClick();
		screen = next(IMACQInteractionActivity.class);

		// No camera app runs, so the test writes a JPEG at the path the screen put in EXTRA_OUTPUT
		// and returns RESULT_OK with no data; the screen has to load the picture from its own
		// path.
		screen.findViewById(R.id.take_picture).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeJpeg(photo);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(((ImageView) screen.findViewById(R.id.camera)).getDrawable() instanceof BitmapDrawable);
		screen.findViewById(R.id.send).performClick();
		screen = next(AttachFileInteractionActivity.class);

		// The file name holds a space and sits in a subfolder, so the chooser must open a folder
		// and keep the exact name that is expected among the answers.
		File pdf = new File(Environment.getExternalStorageDirectory(), "boletines/boletin obra 7.pdf");
		write(pdf, "%PDF-1.4\n% boletin\n%%EOF\n");
		screen.findViewById(R.id.attach_file).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivity();
		AttachFileActivity files = Robolectric.buildActivity(AttachFileActivity.class, choose).setup().get();
		// Folder rows end with a slash; the file row exists only after the folder is opened.
		clickRow(files, "boletines/");
		clickRow(files, "boletin obra 7.pdf");
		assertTrue(files.isFinishing());
		// The chooser's result code and intent are handed back to the step screen as the reply to
		// the intent it started.
		shadowOf(screen).receiveResult(choose, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		screen = next(QrInteractionActivity.class);

		screen.findViewById(R.id.scan).performClick();
		Intent scan = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The scanner's reply carries the code in the SCAN_RESULT extra, which the screen sends as
		// the last answer.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EQ-20451"));
		screen.findViewById(R.id.send).performClick();
		screen = next(FinalInteractionActivity.class);

		// getCreatedFromResId shows which drawable resource the icon was built from: ok here,
		// sorry on a refusal.
		assertEquals(R.drawable.ok, shadowOf(((ImageView) screen.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		List<String> answers = List.of("Ana Pérez", "004512", "+34600111222", "4821", "ana.perez@example.com",
				"https://instaladora.example.com", "YES", "Chalet", "Caldera;Radiadores", "NO", "40.4168,-3.7038",
				photo.getName(), "boletin obra 7.pdf", "EQ-20451");
		// The server must hold every answer in step order, the photo sent by its file name.
		assertEquals(answers, server.answers(caseId));
		EnviosDataSource datasource = new EnviosDataSource(application());
		datasource.open();
		// The first sent envio in the database holds the server's final commit message.
		String message = datasource.getEnviosEnviados().get(0).getRouter_Commit_Message();
		datasource.close();
		assertTrue(message, message.contains("caso " + caseId + " completado"));
		for (String answer : answers) {
			// Every answer must appear in that message, except the password, which must appear
			// only masked.
			assertTrue(answer, answer.equals("4821") ? message.contains("****") : message.contains(answer));
		}
	}

	/**
	 * Three spaces raise no alert on the screen; they reach the server, which refuses them, and
	 * the final screen shows the sorry icon with the server's text.
	 */
	@Test
	public void aValueTheServerRefusesEndsOnTheSorryScreen() throws Exception {
		waitForConfiguration();
		registerServices();
		queueForm("alta.stf2", "ALTA DE INSTALACION 0002");
		Robolectric.buildActivity(MainActivity.class).setup();

		Activity screen = answer(next(AnyInteractionActivity.class), "   ", FinalInteractionActivity.class);
		assertEquals(R.drawable.sorry, shadowOf(((ImageView) screen.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals("El paso 1 (ANY) no admite el valor «   ».", text(screen, R.id.textoAux));
	}

	/**
	 * A constraint the app has no screen for opens the base InteractionActivity, which shows the
	 * instruction and the step's image and adds no input views.
	 */
	@Test
	public void anUnknownConstraintShowsTheInstructionAndItsImage() throws Exception {
		waitForConfiguration();
		registerServices();
		queueForm("firma.stf2", "FIRMA DEL CLIENTE");
		Robolectric.buildActivity(MainActivity.class).setup();

		InteractionActivity screen = next(InteractionActivity.class);
		assertEquals("El cliente debe firmar la conformidad en el bolígrafo", text(screen, R.id.textoAux));
		ImageView image = (ImageView) screen.findViewById(R.id.commit_image);
		// The image may be set after setup returns, so the test polls until the view has a
		// drawable.
		waitFor(() -> image.getDrawable() != null);
		assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.customView)).getChildCount());
	}

	@Test
	public void failedAnswerUploadsShowTheProblemsAlert() throws Exception {
		waitForConfiguration();
		// A port that was just released has nothing listening on it, so every upload to this base
		// URL fails to connect.
		String closed = "http://127.0.0.1:" + closedPort() + "/router/";

		// InteractionService: a typed answer.
		Activity screen = open(AnyInteractionActivity.class, "ANY", null, closed);
		// With no next screen answer returns null after sending, and the failure must show as an
		// alert on the same screen.
		answer(screen, "Ana", null);
		assertProblemsAlert();

		// AttachFileUploader: picture extensions pick from the gallery, not AttachFileActivity.
		screen = open(AttachFileInteractionActivity.class, "FILEATTACH", "jpg, png", closed);
		screen.findViewById(R.id.attach_file).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		File picture = new File(Environment.getExternalStorageDirectory(), "cuadro.jpg");
		writeJpeg(picture);
		// Returning a picked file starts its upload to the closed port, which must end in the same
		// alert.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertProblemsAlert();

		// A 200 answer without router-commit-ash (here an image) is no answer either.
		screen = open(AnyInteractionActivity.class, "ANY", null, baseUrl + "/router/image/");
		answer(screen, "Ana", null);
		assertProblemsAlert();
	}

	@Test
	public void screensCopeWithWhatTheirStepLacks() throws Exception {
		waitForConfiguration();
		// A final envio without an interaction.
		Envio sent = new Envio(application().getExternalCacheDir().toString(), "alta.stf2", null);
		sent.setId(2);
		sent.setRouter_Commit_ASH(true);
		sent.setIsFinalState(true);
		Activity screen = Robolectric.buildActivity(FinalInteractionActivity.class,
				new Intent(application(), FinalInteractionActivity.class).putExtra("envio", sent)).setup().get();
		assertEquals(screen.getString(R.string.success_form), text(screen, R.id.textoAux));

		// One option and no separator.
		screen = open(MultiplesInteractionActivity.class, "MULTIPLES;", "Caldera", baseUrl + "/router/");
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.options)).getChildCount());

		// No app to scan with.
		shadowOf(application()).checkActivities(true);
		screen = open(QrInteractionActivity.class, "BIDI", null, baseUrl + "/router/");
		screen.findViewById(R.id.scan).performClick();
		assertProblemsAlert();
	}

	@Test
	public void thePhotoNeedsItsFolderAndOutlivesARecreation() throws Exception {
		waitForConfiguration();
		// The app's pictures folder links to storage that is not mounted.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "formulario");
		// The symbolic link's target does not exist, so the screen cannot create its photo folder
		// and must alert instead of starting the camera.
		Files.createSymbolicLink(folder.toPath(), new File(folder.getParentFile(), "sd/formulario").toPath());
		Activity screen = open(IMACQInteractionActivity.class, "IMACQ", null, baseUrl + "/router/");
		screen.findViewById(R.id.take_picture).performClick();
		assertProblemsAlert();
		// Deleting the link lets the second half create the folder normally.
		folder.delete();

		// The system ends the app while the camera app is open, then restores the screen with
		// its first intent and its saved state.
		ActivityController<IMACQInteractionActivity> controller = Robolectric.buildActivity(IMACQInteractionActivity.class,
				intent(IMACQInteractionActivity.class, "IMACQ", null, baseUrl + "/router/")).setup();
		controller.get().findViewById(R.id.take_picture).performClick();
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bundle saved = new Bundle();
		// Destroying after saving mimics the system ending the app; only the saved bundle and the
		// first intent survive.
		controller.pause().saveInstanceState(saved).stop().destroy();
		// A new activity with the same intent is restored from the bundle, and it must still know
		// where the camera was told to write.
		screen = Robolectric.buildActivity(IMACQInteractionActivity.class,
				intent(IMACQInteractionActivity.class, "IMACQ", null, baseUrl + "/router/")).setup(saved).get();
		// The photo appears only after the recreation, at the path from the first activity's
		// camera intent.
		writeJpeg(photo);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.camera)).getDrawable()).getBitmap());
		// Once a picture is shown the send button must be visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.send).getVisibility());
	}

	@Test
	public void aStaleFixShowsTheNoLocationAlertAndCloses() throws Exception {
		waitForConfiguration();
		// The fix is 90 s old, past the 60 s expiry set for this class, so the location screen
		// must not use it.
		application().setLastLocation(new FormLocation(40.4, -3.7, System.currentTimeMillis() - 90000));
		Activity screen = open(LocationInteractionActivity.class, "LOCATION", null, baseUrl + "/router/");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.no_location), shadowOf(alert).getTitle());
		assertEquals(screen.getString(R.string.no_location_message), shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing the alert's button must finish the screen; the test polls until it is
		// finishing.
		waitFor(screen::isFinishing);
	}

	/**
	 * The root holds one folder and three files; with pdf and txt accepted the list holds the
	 * parent-folder row, then the folder, then the matching files, and acta.PDF shows that the
	 * extension match ignores case.
	 */
	@Test
	public void theFileChooserListsFoldersAndAcceptedFilesAndCancelsOnBack() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "boletines").mkdirs();
		write(new File(root, "acta.PDF"), "%PDF");
		write(new File(root, "notas.txt"), "notas");
		write(new File(root, "foto.jpg"), "jpg");
		Intent intent = new Intent(application(), AttachFileActivity.class).putExtra("aceptedExtensionsString", "pdf, txt");
		AttachFileActivity files = Robolectric.buildActivity(AttachFileActivity.class, intent).setup().get();

		assertEquals(List.of(files.getString(R.string.parent_folder), "boletines/", "acta.PDF", "notas.txt"), rows(files));
		files.onBackPressed();
		assertTrue(files.isFinishing());
		// Back leaves the chooser with RESULT_CANCELED, so the step screen receives no file.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(files).getResultCode());
	}

	/** Opens the screen the app started, with the intent it started. */
	private static <T extends Activity> T next(Class<T> screen) {
		// Polls until the app has started an activity; getNextStartedActivity then consumes it, so
		// later peeks see only newer starts.
		waitFor(() -> shadowOf(application()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(application()).getNextStartedActivity();
		// Fails when the app started a different screen than expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the app's own intent keeps its extras, such as the envio, for the new
		// screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types the answer, sends it and opens the next screen (none when nextScreen is null). */
	private static <T extends Activity> T answer(Activity screen, String value, Class<T> nextScreen) {
		type(screen, value);
		screen.findViewById(R.id.send).performClick();
		// The click sends the typed value; with nextScreen null no started activity is consumed.
		return nextScreen == null ? null : next(nextScreen);
	}

	/** The screen alerts with the title and nothing more reaches the server. */
	private static void assertRefused(Activity screen, int title, int caseId, int answered) {
		// The latest dialog must be the open alert the refused value raised.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(screen.getString(title), shadowOf(alert).getTitle());
		// Dismissing through the positive button leaves the screen ready to be answered again.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server's count for the case must not change, and no next screen may have been
		// started.
		assertEquals(answered, server.answers(caseId).size());
		assertNull(shadowOf(application()).peekNextStartedActivity());
	}

	/**
	 * Waits for the alert and skips a showing ProgressDialog, since it is an AlertDialog too and
	 * may be the latest one. Then checks the sorry title and problems message, dismisses the alert
	 * and checks that nothing was started.
	 */
	private static void assertProblemsAlert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(application().getString(R.string.sorry), shadowOf(alert).getTitle());
		assertEquals(application().getString(R.string.problems), shadowOf(alert).getMessage());
		alert.dismiss();
		assertNull(shadowOf(application()).peekNextStartedActivity());
	}

	/** An interaction screen built directly for an Envio with one step. */
	private static Activity open(Class<? extends Activity> screen, String constraints, String defaultValue,
			String baseUrl) {
		return Robolectric.buildActivity(screen, intent(screen, constraints, defaultValue, baseUrl)).setup().get();
	}

	/**
	 * Builds the intent for one Envio, id 1, whose single Interaction holds the constraints (the
	 * step type, plus options or extensions after it), the default value and the base URL. The
	 * tests point baseUrl at a closed port or at an image to make the answer fail.
	 */
	private static Intent intent(Class<? extends Activity> screen, String constraints, String defaultValue,
			String baseUrl) {
		Interaction interaction = new Interaction();
		interaction.setId(1);
		interaction.setDate(new Date());
		interaction.setRouter_Interaction_Constraints(constraints);
		interaction.setRouter_Interaction_Default(defaultValue);
		interaction.setRouter_Interaction_BaseURL(baseUrl);
		interaction.setRouter_Interaction_Actions("answer?case=1&step=1");
		Envio envio = new Envio(application().getExternalCacheDir().toString(), "alta.stf2", null);
		envio.setId(1);
		envio.setInteraction(interaction);
		return new Intent(application(), screen).putExtra("envio", envio);
	}

	private static int closedPort() throws Exception {
		// Binding port 0 lets the system pick a free port; the try closes the socket before the
		// port is used.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void type(Activity screen, String value) {
		((EditText) screen.findViewById(R.id.edittext)).setText(value);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks the option (radio button or check box) with the text. */
	private static void click(Activity screen, String text) {
		ViewGroup options = (ViewGroup) screen.findViewById(R.id.options);
		for (int i = 0; i < options.getChildCount(); i++) {
			View option = options.getChildAt(i);
			if (((TextView) option).getText().toString().equals(text)) {
				option.performClick();
				return;
			}
		}
		throw new AssertionError("no option " + text);
	}

	/**
	 * The chooser's adapter items are its row texts, as strings.
	 */
	private static List<String> rows(AttachFileActivity files) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = files.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	private static void clickRow(AttachFileActivity files, String row) {
		// A missing row fails with its name rather than clicking position -1.
		int position = rows(files).indexOf(row);
		assertFalse(row, position < 0);
		// No row view is passed; the position is given as both position and id.
		files.getListView().performItemClick(null, position, position);
	}

	/**
	 * Writes a real 64 by 48 JPEG so the screen can decode it into a BitmapDrawable; the parent
	 * folders are made first because the target folder may not exist yet.
	 */
	private static void writeJpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// compress returns false if the JPEG could not be written, and the test fails there.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
		}
	}

	private static void write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The text is written as UTF-8 bytes, enough for the chooser, which only lists names.
			out.write(content.getBytes("UTF-8"));
		}
	}
}
