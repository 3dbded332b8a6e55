/*
 * Runs the pen flow through MainActivity on a phone with Bluetooth enabled, storage mounted and a
 * custom RFCOMM shadow. A simulated pen holds a file and connects. The tests follow the driver
 * events recorded by PenManagerService, the Envio saved in the external cache folder and shown in
 * the pending tab, and the upload the server receives. Other tests drive the no-pens status
 * dialog, the discovery broadcasts that fill the pen chooser, and bond failures shown as the
 * activity's alert. count, received and tearDown rely on penService, which openMainActivity sets.
 */
package com.draritra.hdrouter.pen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.NotificationActivity;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RouterTestCase;
import com.draritra.hdrouter.activity.MainActivity;
import com.draritra.hdrouter.model.Envio;
import com.milador.live.driver.engine.DefaultSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PenStandIn;
import standin.RouterServer;
import standin.ShadowRfcommAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pen job through the app: MainActivity binds PenManagerService, which starts the driver;
 * the pen stand-in connects over Robolectric's Bluetooth host.
 */
@Config(shadows = ShadowRfcommAdapter.class)
public class PenJobTest extends RouterTestCase {
	/**
	 * newPen places devices at this address; a device found at another address is left out of the
	 * chooser.
	 */
	private static final String APE_ADDRESS = "00:07:CF:5A:12:34";

	/**
	 * Set by openMainActivity; it stays null in a test that never opens the activity, and tearDown
	 * then has no driver to stop.
	 */
	private PenManagerService penService;
	private MainActivity activity;

	@Before
	public void setUp() {
		// a phone with Bluetooth on and its external storage mounted
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Bluetooth and storage are set before the configuration is awaited and before any
		// activity or service starts.
		waitForConfiguration();
	}

	@After
	public void tearDown() {
		if (penService != null) {
			penService.stopSDK();
		}
	}

	private void openMainActivity() {
		// The services are registered before MainActivity starts, so the activity binds to this
		// service.
		penService = registerServices();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void formFromPairedPenIsSavedShownAndUploaded() throws Exception {
		// The bytes are compared later with the saved file and with the upload, so the encoding
		// only has to match on both sides.
		byte[] form = "STF2 PARTE de trabajo 4711".getBytes("ISO-8859-1");
		PenStandIn pen = new PenStandIn("Boligrafo HDR", APE_ADDRESS);
		pen.holdFile("strokes.stf2", form);
		// The pen is installed before the activity starts and connects only after the driver is
		// running.
		pen.install();
		openMainActivity();
		pen.connect();

		// Step the main looper task by task: the EFileReceived refresh shows the form as pending
		// before the upload it starts comes back.
		Adapter pending = pendingList().getAdapter();
		// stepUntil runs one main-looper task per check, so the one-row state is seen before the
		// upload's result can empty the list.
		stepUntil(() -> pending.getCount() == 1);
		Envio envio = (Envio) pending.getItem(0);
		assertEquals(Envio.SendingState.PENDING, envio.getCurrentState());
		// Forms are saved in the app's external cache folder.
		assertEquals(application().getExternalCacheDir().toString(), envio.getRuta_FicheroPGC());
		// APE gives no name: the file gets a timestamped one
		assertTrue(envio.getNombre_FicheroPGC(), envio.getNombre_FicheroPGC().matches("\\d{6}_\\d{6}\\.stf2"));
		File file = new File(application().getExternalCacheDir(), envio.getNombre_FicheroPGC());
		// The saved file must hold exactly the bytes the pen sent.
		assertArrayEquals(form, Files.readAllBytes(file.toPath()));
		// the app came to front
		Intent front = shadowOf(application()).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), front.getComponent().getClassName());

		// Waits for the server to record the form and checks that the uploaded bytes equal the
		// pen's.
		waitFor(() -> upload(envio.getNombre_FicheroPGC()) != null);
		assertArrayEquals(form, upload(envio.getNombre_FicheroPGC()).bytes());
		// After the upload the form leaves the pending list, and the pen's data is then deleted.
		waitFor(() -> pending.getCount() == 0);
		waitFor(pen::isDataDeleted);
	}

	@Test
	public void dp201FormArrivesOverObexWithItsOwnName() throws Exception {
		PenStandIn pen = new PenStandIn("DP-201 HDR", APE_ADDRESS);
		pen.holdFile("formulario.stf2", "STF2 PARTE 1".getBytes("ISO-8859-1"));
		pen.install();
		openMainActivity();
		// One EWaitingForConnect event shows the first driver start has finished.
		waitFor(() -> count(Event.EventEnum.EWaitingForConnect) == 1);

		// MainActivity starts the driver without DP-201; the service is restarted with it.
		penService.stopSDK();
		// The override turns DP-201 on and keeps every other default setting.
		penService.startSDK(new DefaultSettings() {
			public boolean enableDP201() {
				return true;
			}
		});
		// The second waiting event comes from the restarted driver, now with DP-201.
		waitFor(() -> count(Event.EventEnum.EWaitingForConnect) == 2);
		pen.connect();
		waitFor(() -> count(Event.EventEnum.EFileReceived) == 1);
		// Each EFileReceived event carries its Envio as the additional value.
		Envio envio = received().get(0);
		assertEquals("formulario.stf2", envio.getNombre_FicheroPGC());
		assertEquals(Envio.SendingState.PENDING, envio.getCurrentState());
		File folder = application().getExternalCacheDir();
		assertEquals("STF2 PARTE 1", new String(Files.readAllBytes(new File(folder, "formulario.stf2").toPath()), "ISO-8859-1"));
		waitFor(() -> upload("formulario.stf2") != null);

		// A name that would leave the cache folder gets a timestamped one inside it.
		pen.holdFile("../fuera.stf2", "STF2 PARTE 2".getBytes("ISO-8859-1"));
		// After a file is handled the driver waits again; a third waiting event means it is ready
		// for the next connection.
		waitFor(() -> count(Event.EventEnum.EWaitingForConnect) == 3);
		pen.connect();
		waitFor(() -> count(Event.EventEnum.EFileReceived) == 2);
		String name = received().get(1).getNombre_FicheroPGC();
		// The fallback name is six digits, an underscore, six digits and .stf2.
		assertTrue(name, name.matches("\\d{6}_\\d{6}\\.stf2"));
		assertTrue(new File(folder, name).exists());
		// The file must not have been written one folder above the cache folder.
		assertFalse(new File(folder, "../fuera.stf2").exists());
		waitFor(() -> upload(name) != null);
	}

	@Test
	public void emptyFormLeavesNothingBehind() throws Exception {
		PenStandIn pen = new PenStandIn("Boligrafo HDR", APE_ADDRESS);
		pen.holdFile("strokes.stf2", new byte[0]);
		pen.install();
		openMainActivity();
		pen.connect();
		// One EPhoneToServer event shows the pen's data was taken in, though here it was empty.
		waitFor(() -> count(Event.EventEnum.EPhoneToServer) == 1);
		// The pen answers in order: once it sees this request the received data was handled.
		penService.requestStatus();
		// The request just made is the second status request the pen has seen; once it arrives,
		// any handling of the empty data is over.
		waitFor(() -> Collections.frequency(pen.getRequests(), "GET status.json") == 2);

		assertEquals(0, count(Event.EventEnum.EFileReceived));
		File[] files = application().getExternalCacheDir().listFiles();
		// listFiles gives null when the folder is missing, which also counts as nothing left
		// behind.
		assertTrue(files == null || files.length == 0);
		EnviosDataSource datasource = new EnviosDataSource(application());
		datasource.open();
		assertTrue(datasource.getEnviosPendientes().isEmpty());
		assertTrue(datasource.getEnviosEnviados().isEmpty());
		datasource.close();
		// No form was kept, so the app must not have been brought to front.
		assertNull(shadowOf(application()).getNextStartedActivity());
		// nothing was kept, so the pen keeps its data
		assertTrue(pen.hasData());
		assertFalse(pen.isDataDeleted());
	}

	@Test
	public void noPensStateAndAddPenScansForNewPen() throws Exception {
		// The device is created before the activity opens; with no pen paired the status dialog
		// shows the no-pens text.
		BluetoothDevice device = newPen("Boligrafo nuevo");
		openMainActivity();
		Dialog status = ShadowDialog.getLatestDialog();
		assertNoPensShown(status);

		// A found device outside the pens' address range is not offered.
		AlertDialog chooser = scan(status, device, newPenAt("Auriculares", "00:11:22:33:44:55"));
		assertEquals(activity.getString(R.string.select_pen), shadowOf(chooser).getTitle());
		// Only the pen at the pen address is offered, and the status dialog is hidden while the
		// chooser shows.
		assertArrayEquals(new CharSequence[] { "Boligrafo nuevo" }, shadowOf(chooser).getItems());
		assertFalse(status.isShowing());

		chooser.cancel();
		// Cancelling the chooser must bring the status dialog back in its no-pens state once the
		// main looper runs.
		shadowOf(application().getMainLooper()).idle();
		assertNoPensShown(status);
	}

	@Test
	public void chosenPenGoesToDriverAndItsFailureIsShown() throws Exception {
		BluetoothDevice device = newPen("Boligrafo nuevo");
		openMainActivity();
		AlertDialog chooser = scan(ShadowDialog.getLatestDialog(), device);
		// the system starts the bond the driver asks for
		shadowOf(device).setCreatedBond(true);

		// Choosing the pen hands it to the driver, which starts bonding.
		shadowOf(chooser).clickOnItem(0);
		// The driver bonds the chosen pen; the system answers that the bond failed.
		Intent bondChanged = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
		// The broadcast is sent only after the driver has registered its receiver for it, so it
		// cannot be lost.
		waitFor(() -> shadowOf(application()).hasReceiverForIntent(bondChanged));
		application().sendBroadcast(bondChanged);
		// The bond failure must show as the activity's alert with the pen-problem title.
		waitFor(() -> activity.getAlertDialog().isShowing());

		AlertDialog problem = activity.getAlertDialog();
		assertEquals(activity.getString(R.string.pen_problem), shadowOf(problem).getTitle());
		// The message comes from the driver and names the reported bond state.
		assertEquals("Unable to bond - BluetoothDevice.BOND_NONE", shadowOf(problem).getMessage());
	}

	@Test
	public void chosenPairedPenWhoseBondCannotBeRemovedShowsFailure() throws Exception {
		BluetoothDevice device = newPen("Boligrafo nuevo");
		openMainActivity();
		AlertDialog chooser = scan(ShadowDialog.getLatestDialog(), device);
		// paired already, so the driver removes the bond first; the system does not remove it
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);

		// For a paired pen the driver first removes the bond; the shadow's removal fails, and that
		// failure must reach the alert.
		shadowOf(chooser).clickOnItem(0);
		waitFor(() -> activity.getAlertDialog().isShowing());
		assertEquals("Unable to remove existing bond [java.lang.IllegalStateException]: removeBond returned false",
				shadowOf(activity.getAlertDialog()).getMessage());
	}

	/** Presses "add pen" and delivers the discovery broadcasts; returns the chooser shown. */
	private AlertDialog scan(Dialog aStatus, BluetoothDevice... aFound) {
		// The forgetbtn button starts the search; it then hides and the dialog shows the searching
		// text while discovery runs.
		aStatus.findViewById(R.id.forgetbtn).performClick();
		shadowOf(application().getMainLooper()).idle();
		assertEquals(activity.getString(R.string.searching_pen), text(aStatus));
		assertEquals(View.INVISIBLE, aStatus.findViewById(R.id.forgetbtn).getVisibility());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		// The broadcasts arrive in the system's order: started, each device found, finished.
		application().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		for (BluetoothDevice device : aFound) {
			application().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		application().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Running the main looper lets the finished broadcast build the chooser, which is then the
		// latest alert.
		shadowOf(application().getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void assertNoPensShown(Dialog aStatus) {
		assertTrue(aStatus.isShowing());
		assertEquals(activity.getString(R.string.no_pens), text(aStatus));
		// With no pens the forgetbtn button must be visible so a pen can be added.
		assertEquals(View.VISIBLE, aStatus.findViewById(R.id.forgetbtn).getVisibility());
	}

	private static String text(Dialog aDialog) {
		return ((TextView) aDialog.findViewById(R.id.txt)).getText().toString();
	}

	private static BluetoothDevice newPen(String aName) {
		return newPenAt(aName, APE_ADDRESS);
	}

	/** A device in range, not paired. */
	private static BluetoothDevice newPenAt(String aName, String aAddress) {
		// A device from the default adapter at this address, with the name the chooser lists.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aAddress);
		shadowOf(device).setName(aName);
		return device;
	}

	private ListView pendingList() {
		// The pending list lives in the pager's first fragment, found by the pager's tag format
		// for position 0.
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
				.getView().findViewById(android.R.id.list);
	}

	/**
	 * Counts the events of one type in the order the service recorded them.
	 */
	private int count(Event.EventEnum aType) {
		int count = 0;
		for (Event event : penService.getEvents()) {
			if (event.getType() == aType) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Collects the Envio of each file-received event, in arrival order.
	 */
	private List<Envio> received() {
		List<Envio> envios = new ArrayList<Envio>();
		for (Event event : penService.getEvents()) {
			if (event.getType() == Event.EventEnum.EFileReceived) {
				envios.add((Envio) event.getAdditional());
			}
		}
		return envios;
	}

	/**
	 * Returns the first upload with this file name, or null while the server has recorded none.
	 */
	private static RouterServer.Upload upload(String aFileName) {
		for (RouterServer.Upload upload : server.uploads()) {
			if (aFileName.equals(upload.fileName())) {
				return upload;
			}
		}
		return null;
	}

	/** Runs the main looper one task at a time, background work going on, until the condition holds. */
	private static void stepUntil(BooleanSupplier aCondition) throws InterruptedException {
		// Gives up after 15 s of wall-clock time.
		ShadowLooper looper = shadowOf(application().getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		while (!aCondition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// When the looper has nothing queued, a short sleep lets background threads post their
			// work; otherwise exactly one task runs before the condition is checked again.
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
	}
}
