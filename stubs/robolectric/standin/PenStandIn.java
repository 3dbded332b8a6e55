/*
 * Stand-in for the pen maker's digital pen, the Bluetooth device that sends the forms. It is a
 * bonded device on Robolectric's Bluetooth host and connects to the RFCOMM server of the driver
 * (com.milador.live), reached through ShadowRfcommAdapter. On the APE service it speaks APE as
 * ProtocolApe reads it; on the DP-201 service (ISettings.enableDP201()) it speaks OBEX as
 * ProtocolObex reads it. It holds at most one file and answers from its own state.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PenStandIn {
	/** The service the driver opens for DP-201 pens; any other service is spoken to in APE. */
	private static final UUID OBEX_SERVICE = UUID.fromString("10203040-5060-7080-90a1-b1c1d1d1e100");

	// APE frame types, request types and status codes
	private static final int HANDSHAKE_START = 0, HANDSHAKE_END = 1, START = 2, CONFIRM = 3, END = 4,
			DATA_PACKAGE = 5, DATA_CONFIRM = 6, DATA_SIZE_HINT = 7, DATA_END = 8, NOTIFICATION = 9;
	private static final int GET = 0, PUT = 1, DELETE = 2;
	private static final int STATUS_OK = 0, STATUS_USER_ABORT = 1, STATUS_OBJECT_NOT_FOUND = 4,
			STATUS_OBJECT_REFUSED = 9;
	private static final String STROKES = "strokes.stf2";

	// OBEX opcodes, header ids and response codes
	private static final int OBEX_CONNECT = 0x80, OBEX_DISCONNECT = 0x81, OBEX_PUT = 0x02, OBEX_PUT_FINAL = 0x82;
	private static final int OBEX_NAME = 0x01, OBEX_BODY = 0x48, OBEX_END_OF_BODY = 0x49;
	private static final int OBEX_CONTINUE = 0x90, OBEX_SUCCESS = 0xA0;

	// The pen's hardware
	private static final int PACKAGE_SIZE = 512;
	private static final int OBEX_MAX_PACKET = 1024;
	private static final long TOTAL_MEM = 4 * 1024 * 1024;
	private static final int VID = 0x0A5C, PID = 0x0201;
	private static final String FW_VERSION = "2.1.0";
	private static final int SEND_PIDGET = 1;
	private static final int BYTES_PER_BATTERY_PERCENT = 1024;
	private static final long CONNECT_TIMEOUT_MS = 10000;

	private final String _name;
	private final String _address;
	private final long _btAddr;
	private BluetoothDevice _device;
	private DataInputStream _in;
	private DataOutputStream _out;
	private boolean _obex;
	private int _type;
	private byte[] _payload;

	private volatile String _fileName;
	private volatile byte[] _file;
	private volatile boolean _deleted;
	private volatile long _sentBytes;
	private volatile long _timeSet;
	private volatile long _clockSetAt = System.currentTimeMillis();
	private volatile int _disconnectTime = 60;
	private volatile int _notifyMemThrshld = 80;
	private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());

	public PenStandIn(String aName, String aAddress) {
		_name = aName;
		_address = aAddress;
		_btAddr = Long.parseLong(aAddress.replace(":", ""), 16);
	}

	/** The pen holds this file (one at a time) until the phone has taken it. */
	public void holdFile(String aName, byte[] aData) {
		_fileName = aName;
		_file = aData.clone();
		_deleted = false;
	}

	/** Registers the pen as a bonded device on the default adapter. */
	public void install() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		_device = adapter.getRemoteDevice(_address);
		ShadowBluetoothDevice device = Shadow.extract(_device);
		device.setName(_name);
		device.setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		if (adapter.getBondedDevices() != null) {
			bonded.addAll(adapter.getBondedDevices());
		}
		bonded.add(_device);
		((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(bonded);
	}

	/**
	 * Connects to the server socket the driver opened (waiting for it up to 10 s) and answers on a
	 * background thread until the link is closed.
	 */
	public void connect() throws IOException, InterruptedException {
		ShadowRfcommAdapter host = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
		BluetoothServerSocket server = host.awaitServerSocket(CONNECT_TIMEOUT_MS);
		if (server == null) {
			throw new IOException("No RFCOMM server is listening");
		}
		_obex = OBEX_SERVICE.equals(host.getServiceUuid());
		ShadowBluetoothServerSocket serverShadow = Shadow.extract(server);
		ShadowBluetoothSocket socket = Shadow.extract(serverShadow.deviceConnected(_device));
		_in = new DataInputStream(socket.getOutputStreamSink());
		_out = new DataOutputStream(socket.getInputStreamFeeder());
		Thread thread = new Thread(this::serve, "PenStandIn " + _name);
		thread.setDaemon(true);
		thread.start();
	}

	public boolean hasData() {
		return _file != null;
	}

	public boolean isDataDeleted() {
		return _deleted;
	}

	/** The time the phone last set, 0 if never set. */
	public long getTimeSet() {
		return _timeSet;
	}

	public int getDisconnectTime() {
		return _disconnectTime;
	}

	public int getNotifyMemThrshld() {
		return _notifyMemThrshld;
	}

	/** Manufacturer (the address's upper three bytes) in the upper 32 bits, sequence (the lower three) below. */
	public long getPenId() {
		return ((_btAddr >>> 24) << 32) | (_btAddr & 0xFFFFFF);
	}

	/** APE requests as received, e.g. "GET info.json", "PUT settings.json", "DELETE strokes.stf2", and
	 * "ABORT strokes.stf2" when the phone dropped a transfer. */
	public List<String> getRequests() {
		synchronized (_requests) {
			return new ArrayList<String>(_requests);
		}
	}

	private void serve() {
		try {
			if (_obex) {
				runObex();
			} else {
				runApe();
			}
		} catch (IOException e) {
			// the link was closed
		} finally {
			try { _out.close(); } catch (IOException e) { }
			try { _in.close(); } catch (IOException e) { }
		}
	}

	// APE: the phone asks, the pen answers

	private void runApe() throws IOException {
		readFrame();
		if (_type != HANDSHAKE_START) {
			throw new IOException("No handshake");
		}
		sendFrame(HANDSHAKE_END, _payload);
		if (hasData()) {
			sendFrame(NOTIFICATION, json(notification()));
		}
		boolean pending = false;
		while (true) {
			if (!pending) {
				readFrame();
			}
			pending = answer();
		}
	}

	/** Answers the frame read; true when the answer ended on a further frame read and not answered. */
	private boolean answer() throws IOException {
		if (_type != START) {
			return false;
		}
		int request = _payload[0];
		String object = new String(_payload, 1, _payload.length - 2, "UTF-8");
		_requests.add((request == GET ? "GET " : request == PUT ? "PUT " : "DELETE ") + object);
		byte[] file = _file;
		if (request == GET) {
			byte[] body = STROKES.equals(object) ? file : object(object);
			if (body == null) {
				sendStatus(CONFIRM, STATUS_OBJECT_NOT_FOUND);
				return false;
			}
			sendStatus(CONFIRM, STATUS_OK);
			return sendObject(object, body);
		}
		if (request == PUT && object.equals("settings.json")) {
			sendStatus(CONFIRM, STATUS_OK);
			return receiveSettings();
		}
		if (request == DELETE && STROKES.equals(object) && file != null) {
			_file = null;
			_fileName = null;
			_deleted = true;
			sendStatus(CONFIRM, STATUS_OK);
			return false;
		}
		sendStatus(CONFIRM, request == PUT ? STATUS_OBJECT_REFUSED : STATUS_OBJECT_NOT_FOUND);
		return false;
	}

	/** Size hint, then packages, each waiting for the phone's confirmation, then the end. */
	private boolean sendObject(String aObject, byte[] aBody) throws IOException {
		sendFrame(DATA_SIZE_HINT, ByteBuffer.allocate(4).putInt(aBody.length).array());
		for (int offset = 0; offset < aBody.length; offset += PACKAGE_SIZE) {
			byte[] chunk = Arrays.copyOfRange(aBody, offset, Math.min(aBody.length, offset + PACKAGE_SIZE));
			sendFrame(DATA_PACKAGE, chunk);
			_sentBytes += chunk.length;
			readFrame();
			if (_type != DATA_CONFIRM) {
				// the phone went on to its next request: the transfer is dropped
				_requests.add("ABORT " + aObject);
				return true;
			}
			if (_payload[0] != STATUS_OK) {
				_requests.add("ABORT " + aObject);
				sendStatus(END, STATUS_USER_ABORT);
				return false;
			}
		}
		sendStatus(END, STATUS_OK);
		return false;
	}

	private boolean receiveSettings() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (readFrame(); _type == DATA_PACKAGE; readFrame()) {
			body.write(_payload);
			sendStatus(DATA_CONFIRM, STATUS_OK);
		}
		if (_type != DATA_END) {
			return true;
		}
		byte[] data = body.toByteArray();
		int length = data.length > 0 && data[data.length - 1] == 0 ? data.length - 1 : data.length;
		JsonObject settings = JsonParser.parseString(new String(data, 0, length, "UTF-8")).getAsJsonObject();
		if (settings.has("time")) {
			_timeSet = settings.get("time").getAsLong();
			_clockSetAt = System.currentTimeMillis();
		}
		if (settings.has("disconnectTime")) {
			_disconnectTime = settings.get("disconnectTime").getAsInt();
		}
		if (settings.has("notifyMemThrshld")) {
			_notifyMemThrshld = settings.get("notifyMemThrshld").getAsInt();
		}
		sendStatus(END, STATUS_OK);
		return false;
	}

	private byte[] object(String aObject) throws IOException {
		JsonObject o = new JsonObject();
		byte[] file = _file;
		long usedMem = file != null ? file.length : 0;
		if (aObject.equals("info.json")) {
			o.addProperty("btAddr", _btAddr);
			o.addProperty("totalMem", TOTAL_MEM);
			o.addProperty("vid", VID);
			o.addProperty("pid", PID);
			o.addProperty("fwVersion", FW_VERSION);
			o.addProperty("id", getPenId());
		} else if (aObject.equals("status.json")) {
			o.addProperty("battery", Math.max(0, 100 - _sentBytes / BYTES_PER_BATTERY_PERCENT));
			o.addProperty("usedMem", usedMem);
			o.addProperty("memFull", usedMem >= TOTAL_MEM);
			o.addProperty("encrOn", file != null && _fileName.toLowerCase().endsWith(".pgc2"));
			o.addProperty("hasCA", false);
		} else if (aObject.equals("settings.json")) {
			// the clock runs in milliseconds from the time last set (from 0 at power on)
			o.addProperty("time", _timeSet + System.currentTimeMillis() - _clockSetAt);
			o.addProperty("name", _name);
			o.addProperty("notifyMemThrshld", _notifyMemThrshld);
			o.addProperty("disconnectTime", _disconnectTime);
			o.addProperty("btDisc", false);
			o.addProperty("btOn", true);
		} else {
			return null;
		}
		return json(o);
	}

	private JsonObject notification() {
		byte[] file = _file;
		int fillLevel = (int) ((file != null ? file.length : 0) * 100 / TOTAL_MEM);
		JsonObject o = new JsonObject();
		o.addProperty("pId", SEND_PIDGET);
		o.addProperty("pSend", file != null);
		o.addProperty("pFillLevel", fillLevel);
		o.addProperty("pMemThresh", _notifyMemThrshld > 0 && fillLevel >= _notifyMemThrshld ? _notifyMemThrshld : 0);
		return o;
	}

	/** JSON objects travel zero-terminated. */
	private static byte[] json(JsonObject aObject) throws IOException {
		return (aObject.toString() + "\0").getBytes("UTF-8");
	}

	private void readFrame() throws IOException {
		_type = _in.readUnsignedByte();
		_payload = new byte[_in.readUnsignedShort()];
		_in.readFully(_payload);
	}

	private void sendFrame(int aType, byte[] aPayload) throws IOException {
		_out.write(aType);
		_out.writeShort(aPayload.length);
		_out.write(aPayload);
		_out.flush();
	}

	private void sendStatus(int aType, int aStatus) throws IOException {
		sendFrame(aType, new byte[] { (byte) aStatus });
	}

	// OBEX: the pen pushes its file

	private void runObex() throws IOException {
		sendPacket(OBEX_CONNECT, new byte[] { 0x10, 0, (byte) (OBEX_MAX_PACKET >> 8), (byte) OBEX_MAX_PACKET });
		byte[] connected = readResponse(OBEX_SUCCESS);
		int maxPacket = Math.min(OBEX_MAX_PACKET, ((connected[2] & 0xFF) << 8) | (connected[3] & 0xFF));
		byte[] file = _file;
		if (file != null) {
			byte[] name = (_fileName + "\0").getBytes("UTF-16BE");
			int offset = 0;
			boolean last;
			do {
				ByteArrayOutputStream headers = new ByteArrayOutputStream();
				if (offset == 0) {
					writeHeader(headers, OBEX_NAME, name);
				}
				int length = Math.min(file.length - offset, Math.max(0, maxPacket - 6 - headers.size()));
				last = offset + length == file.length;
				writeHeader(headers, last ? OBEX_END_OF_BODY : OBEX_BODY, Arrays.copyOfRange(file, offset, offset + length));
				offset += length;
				_sentBytes += length;
				sendPacket(last ? OBEX_PUT_FINAL : OBEX_PUT, headers.toByteArray());
				readResponse(last ? OBEX_SUCCESS : OBEX_CONTINUE);
			} while (!last);
			// the phone has kept the file: the pen lets it go
			_file = null;
			_fileName = null;
			_deleted = true;
		}
		sendPacket(OBEX_DISCONNECT, new byte[0]);
		readResponse(OBEX_SUCCESS);
	}

	private static void writeHeader(ByteArrayOutputStream aHeaders, int aId, byte[] aValue) {
		aHeaders.write(aId);
		aHeaders.write((aValue.length + 3) >> 8);
		aHeaders.write(aValue.length + 3);
		aHeaders.write(aValue, 0, aValue.length);
	}

	private void sendPacket(int aOpCode, byte[] aRest) throws IOException {
		_out.write(aOpCode);
		_out.writeShort(aRest.length + 3);
		_out.write(aRest);
		_out.flush();
	}

	private byte[] readResponse(int aExpected) throws IOException {
		int code = _in.readUnsignedByte();
		byte[] rest = new byte[Math.max(0, _in.readUnsignedShort() - 3)];
		_in.readFully(rest);
		if (code != aExpected) {
			throw new IOException("OBEX response " + Integer.toHexString(code));
		}
		return rest;
	}
}
