/*
 * Runs PenManager's data transfer and pen commands against the PenStandIn in _pen, installed into
 * Robolectric's Bluetooth adapter through ShadowRfcommAdapter. The test class is every listener
 * the manager calls, and each callback becomes an event object (a response object, the read bytes,
 * or a short string label) added to both _seen and _events. Tests start the manager, let _pen
 * connect, then pull expected events with next(), which drops events of other types, so assertions
 * must follow the order the driver reports.
 */
package com.milador.live.penaccess.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.driver.di.impl.BluetoothAdapterImpl;
import com.milador.live.driver.engine.DefaultSettings;
import com.milador.live.driver.engine.protocol.ape.StringUtil;
import com.milador.live.penaccess.responseobjects.Info;
import com.milador.live.penaccess.responseobjects.Notification;
import com.milador.live.penaccess.responseobjects.Settings;
import com.milador.live.penaccess.responseobjects.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.PenStandIn;
import standin.ShadowRfcommAdapter;

/**
 * The driver's jobs through PenManager, with the pen stand-in on Robolectric's Bluetooth host.
 * Listener callbacks arrive on the driver's threads and are queued as events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = { ShadowRfcommAdapter.class })
public class PenManagerTest implements IPenAccessListener, IPenData.IPenDataListener, SetPenTimeListener,
		SetPenDisconnectTimeListener, SetPenNotifyMemThrshldListener {
	private static final String PEN_NAME = "DP-201 HDR";
	private static final String PEN_ADDRESS = "00:07:CF:5A:12:34";
	private static final String FORM_NAME = "formulario.stf2";

	// Consumed by next(); _seen keeps every event, skipped ones too, for failure messages and for
	// scanning afterwards.
	private final BlockingQueue<Object> _events = new LinkedBlockingQueue<Object>();
	private final List<Object> _seen = Collections.synchronizedList(new ArrayList<Object>());
	private final PenManager _manager = new PenManager();
	private final PenStandIn _pen = new PenStandIn(PEN_NAME, PEN_ADDRESS);
	// Filled in setUp with a repeating byte pattern, so a shifted or truncated transfer fails
	// assertArrayEquals.
	private final byte[] _form = new byte[3000];
	// Set by handleData and read later by handleDataRetrieved, which may run on another driver
	// thread.
	private volatile IPenData _data;
	// One-shot: when set, handleProgressChange cancels the transfer on the first progress report.
	private volatile boolean _cancelOnProgress;
	private volatile boolean _keepData;
	// Counts handleWaitingForConnect calls; serverThatCannotListenStopsWaiting expects none.
	private volatile int _waiting;

	@Before
	public void setUp() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		_pen.install();
		for (int i = 0; i < _form.length; i++) {
			// Each byte is i*7 cut to 8 bits, e.g. i = 40 gives 280, stored as 24.
			_form[i] = (byte) (i * 7);
		}
	}

	@After
	public void tearDown() {
		// Stops the manager's threads so none keeps running into the next test.
		_manager.stop();
	}

	@Test
	public void fileArrivesOverApeAndIsDeletedOnPen() throws Exception {
		_pen.holdFile(FORM_NAME, _form);
		start(new DefaultSettings());

		// The assertions follow arrival order: the notification asking for the data, the data
		// object, its bytes, the end-of-stream reads, then the deletion.
		assertTrue(next(Notification.class).shouldGetData());
		IPenData data = next(IPenData.class);
		assertArrayEquals(_form, next(byte[].class));
		// once the data is read, both reads report the end of the stream
		assertArrayEquals(new int[] { -1, -1 }, next(int[].class));
		assertEquals("deleted", next(String.class));
		assertEquals(_pen.getPenId(), data.getPenId());
		assertTrue(_pen.isDataDeleted());
		assertFalse(_pen.hasData());
	}

	@Test
	public void fileArrivesOverObexWithDp201AndIsDeletedOnPen() throws Exception {
		_pen.holdFile(FORM_NAME, _form);
		// Settings with enableDP201 on; the named file arrives, and the link is reported closed
		// after the deletion.
		start(new DefaultSettings() {
			public boolean enableDP201() {
				return true;
			}
		});

		IPenData data = next(IPenData.class);
		assertArrayEquals(_form, next(byte[].class));
		assertEquals("deleted", next(String.class));
		assertEquals("disconnected", next(String.class));
		assertEquals(FORM_NAME, data.getName());
		assertTrue(_pen.isDataDeleted());
	}

	@Test
	public void keptFileIsNotReportedFailedWhenTheLinkCloses() throws Exception {
		_pen.holdFile(FORM_NAME, _form);
		// handleDataRetrieved then skips deleteData, so the link closes with the data read but not
		// deleted.
		_keepData = true;
		start(new DefaultSettings() {
			public boolean enableDP201() {
				return true;
			}
		});
		assertArrayEquals(_form, next(byte[].class));

		_manager.stop();
		// next returns the first String event, so a "failed: ..." label reported before the
		// disconnect would fail this assertion.
		assertEquals("disconnected", next(String.class));
	}

	@Test
	public void serverThatCannotListenStopsWaiting() throws Exception {
		// The injected adapter's listen records an event and throws, so the driver cannot open its
		// listening socket.
		DependencyInjector.instance().initialise(() -> new BluetoothAdapterImpl() {
			public IBluetoothServerSocket listen(UUID aUid, String aName) throws IOException {
				event("listen failed");
				throw new IOException("service in use");
			}
		});
		_manager.start(RuntimeEnvironment.getApplication(), this, new DefaultSettings());
		assertEquals("listen failed", next(String.class));
		// Leaves time for a late handleWaitingForConnect, which must not come after a failed
		// listen.
		Thread.sleep(100);
		assertEquals(0, _waiting);
	}

	@Test
	public void urlEncodingKeepsEveryCharacter() {
		// U+1F600 is four UTF-8 bytes, F0 9F 98 80, each percent-encoded; é is the single byte E9
		// in ISO-8859-1.
		assertEquals("%F0%9F%98%80.stf2", StringUtil.encode("\uD83D\uDE00.stf2", "UTF-8"));
		assertEquals("caf%E9", StringUtil.encode("caf\u00E9", "ISO-8859-1"));
	}

	@Test
	public void penWithoutDataSendsNothing() throws Exception {
		start(new DefaultSettings());
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the status request, giving the pen the chance to report data before
		// the check.
		while (!_pen.getRequests().contains("GET status.json") && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// Requests are answered in order, so anything the pen sent has arrived with this answer.
		_manager.getInfo();
		next(Info.class);

		// _seen also holds the events that next passed over.
		for (Object event : _seen) {
			assertFalse(event instanceof IPenData || event instanceof Notification);
		}
	}

	@Test
	public void publicCallsReachPenAndComeBack() throws Exception {
		_pen.holdFile(FORM_NAME, _form);
		// The first progress report cancels the transfer, so the file stays on the pen.
		_cancelOnProgress = true;
		start(new DefaultSettings());
		assertEquals("cancelled", next(String.class));
		// the pen was told at once that the transfer is dropped
		assertTrue(_pen.getRequests().contains("ABORT strokes.stf2"));

		_manager.getInfo();
		Info info = next(Info.class);
		assertEquals(_pen.getPenId(), info.getID());
		assertEquals(PEN_ADDRESS, info.getBluetoothAddress());
		assertTrue(_pen.getRequests().contains("ABORT strokes.stf2"));

		_manager.getStatus();
		Status status = next(Status.class);
		// The cancelled file is still on the pen, so used memory equals its 3000 bytes.
		assertEquals(_form.length, status.getUsedMem());
		assertTrue(status.getBattery() > 0);

		// Milliseconds since the epoch; the settings time read back must fall within the minute
		// after it.
		long time = 1700000000000L;
		_manager.setPenTime(time, this);
		assertEquals("time set", next(String.class));
		_manager.setPenDisconnectTime(120, this);
		assertEquals("disconnect time set", next(String.class));
		_manager.setPenNotifyMemThrshld(75, this);
		assertEquals("threshold set", next(String.class));
		// Checked only after all three setters completed, so _pen already holds the time.
		assertEquals(time, _pen.getTimeSet());

		_manager.getSettings();
		Settings settings = next(Settings.class);
		assertEquals(PEN_NAME, settings.getName());
		assertEquals(120, settings.getDisconnectTime());
		assertEquals(75, settings.getNotifyMemThrshld());
		// The reported time may be later than the one set, but by less than 60 s.
		assertTrue(settings.getTime() >= time && settings.getTime() < time + 60000);
		assertTrue(_pen.hasData());
	}

	private void start(ISettings aSettings) throws Exception {
		_manager.start(RuntimeEnvironment.getApplication(), this, aSettings);
		// Runs the tasks that start posted to the main looper before _pen connects.
		shadowOf(getMainLooper()).idle();
		_pen.connect();
	}

	/** The next event of that type (others are passed over), waiting up to 10 s. */
	private <T> T next(Class<T> aType) throws InterruptedException {
		// Polls in 20 ms slices and idles the main looper each round so callbacks posted to it are
		// delivered; a polled event of another type is dropped from _events.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idle();
			Object event = _events.poll(20, TimeUnit.MILLISECONDS);
			if (aType.isInstance(event)) {
				return aType.cast(event);
			}
		}
		// The failure lists every event seen, to show what came instead.
		fail("No " + aType.getSimpleName() + " in " + _seen);
		return null;
	}

	private void event(Object aEvent) {
		_seen.add(aEvent);
		_events.add(aEvent);
	}

	public void handleData(IPenData aPenData) {
		_data = aPenData;
		// Registers this test for the data object's own callbacks, such as handleDataRetrieved.
		aPenData.addDataListener(this);
		event(aPenData);
	}

	public void handleDataRetrieved() {
		// as the app does: read the data, then delete it on the pen
		try {
			InputStream is = _data.getData();
			// The whole file is read in one call, sized by available().
			byte[] buf = new byte[is.available()];
			is.read(buf);
			event(buf);
			byte[] rest = new byte[8];
			// Both read forms are tried after the file is read; the tests expect -1 from each.
			event(new int[] { is.read(rest), is.read(rest, 0, rest.length) });
			if (!_keepData) {
				_data.deleteData();
			}
		} catch (Exception e) {
			// Any exception becomes a "failed: " event, which next(String.class) would return in
			// place of an expected label.
			event("failed: " + e);
		}
	}

	public void handleProgressChange(int aProgress) {
		if (_cancelOnProgress) {
			// Cleared before cancelling, so later progress reports do not cancel again.
			_cancelOnProgress = false;
			try {
				_manager.cancelDataRetrieval();
			} catch (Exception e) {
				event("failed: " + e);
			}
		}
	}

	public void handleDataDeleted() { event("deleted"); }
	public void handleDataRetrievalCancelled() { event("cancelled"); }
	public void handleDataRetrievalFailure(Exception aException) { event("failed: " + aException); }
	// No test needs the reported size.
	public void handleSizeHint(long aNewSize) { }

	public void handleNotification(Notification aNotification) { event(aNotification); }
	public void handleSettings(Settings aSettings) { event(aSettings); }
	public void handleStatus(Status aStatus) { event(aStatus); }
	public void handleInfo(Info aInfo) { event(aInfo); }
	public void handleDisconnected(BluetoothDevice aDevice) { event("disconnected"); }
	public void handleUnableToBond(String aErrorMessage) { event("failed: unable to bond " + aErrorMessage); }

	public void setPenTimeCompleted() { event("time set"); }
	public void setPenTimeFailed(Exception aException) { event("failed: " + aException); }
	public void setPenDisconnectTimeCompleted() { event("disconnect time set"); }
	public void setPenDisconnectTimeFailed(Exception aException) { event("failed: " + aException); }
	public void setPenNotifyMemThrshldCompleted() { event("threshold set"); }
	public void setPenNotifyMemThrshldFailed(Exception aException) { event("failed: " + aException); }

	public void log(String aMessage) { }
	public void handleEnablingBluetooth() { }
	public void handleBluetoothEnabled(boolean aValue) { }
	public void handleDiscoveryStarted() { }
	public void handleDiscoveryEnded(boolean aDevicesFound) { }
	public void handleDiscoverPairedStarted() { }
	public void handleDiscoverPairedEnded(boolean aDevicesFound) { }
	public void handlePairedDevices(BluetoothPairedDeviceList aDeviceList) { }
	public void handleConnected(BluetoothDevice aDevice) { }
	public void handleWaitingForConnect() { _waiting++; }
	public void handleChooseDevice(BluetoothDeviceList aDeviceList) { }
}
