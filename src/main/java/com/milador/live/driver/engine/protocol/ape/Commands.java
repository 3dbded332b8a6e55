/*
 * Defines the APE wire constants and builds the frames the driver sends. Each frame is a kind
 * byte, a two-byte length and that many bytes; the fixed arrays put the length's high byte first.
 * createCommand builds START frames that name an object and carry a GET, PUT or DELETE request
 * type, and createPutDataCmd builds DATA_PACKAGE frames. The getPut*Data helpers render small JSON
 * bodies from number templates. The status codes are the values that ApeHeader.isError decodes.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.driver.engine.protocol.DataBuffer;

import java.io.UnsupportedEncodingException;

public class Commands {

	public static final String SETTINGS = "settings.json";
	public static final String STROKES_STF2 = "strokes.stf2";

	public static final int CMD_STATUS_QUEUED = 0;
	public static final int CMD_STATUS_REQUEST_SENT = 1;
	
	public enum ECommand {
		GetStrokes, 
		DeleteStrokes, 
		GetStatus, 
		GetSettings,
		GetInfo,
		PutFwBin,
		PutPenTime, 
		PutDisconnectTime, 
		PutNotifyMemThrshld
	};

	/**
	 * A non-static inner class, so creating one needs an enclosing Commands instance such as an
	 * ApeHeader.
	 */
	public class Header {
		private int _id; // Command
		private int _size; // Size in bytes of following data chunk

		public Header(int aId, int aSize) {
			_id = aId;
			_size = aSize;
		}

		public int getId() {
			return _id;
		}

		public int getSize() {
			return _size;
		}
	}

	/**
	 * Sent as the four payload bytes of CMD_HANDSHAKE_START.
	 */
	private static final byte[] PROTOCOL_IDENTIFIER = { (byte) 0xFA, 0X57, 0X5A, (byte) 0XAB };

	// ape header cmd
	public static final byte GET = 0;
	/**
	 * Request types travel in the byte after a START frame's length, not in the kind byte, so they
	 * can share values with frame kinds such as START.
	 */
	public static final byte PUT = 1;
	public static final byte DELETE = 2;

	// ape header response
	public static final byte CONFIRM = 3;
	public static final byte END = 4;

	// ape header handshake
	public static final byte HANDSHAKE_START = 0;
	public static final byte HANDSHAKE_END = 1;

	// ape header data flow
	public static final byte START = 2;
	public static final byte DATA_PACKAGE = 5;
	public static final byte DATA_CONFIRM = 6;
	public static final byte DATA_SIZE_HINT = 7;
	public static final byte DATA_END = 8;
	public static final byte NOTIFICATION = 9;
	
	// ape header error codes
	public static final int STATUS_OK = 0;
	public static final int STATUS_USER_ABORT = 1;
	public static final int STATUS_GENERIC_ERROR = 2;
	public static final int STATUS_UNKNOWN_CMD = 3;
	public static final int STATUS_OBJECT_NOT_FOUND = 4;
	public static final int STATUS_MEMORY_FULL = 5;
	public static final int STATUS_BATTERY_LOW = 6;	
	public static final int STATUS_CMD_IN_PROGRESS = 7;
	public static final int STATUS_NOT_PERMITTED = 8;
	public static final int STATUS_OBJECT_REFUSED = 9;

	// ape head command byte arrays
	public static final byte[] CMD_HANDSHAKE_START = { HANDSHAKE_START, 0x00,	0x04, PROTOCOL_IDENTIFIER[0], PROTOCOL_IDENTIFIER[1],	PROTOCOL_IDENTIFIER[2], PROTOCOL_IDENTIFIER[3] };
	public static final byte[] CMD_DATA_CONFIRM = { DATA_CONFIRM, 0x00, 0x01, 0x00 };
	/**
	 * Same frame kind and length as CMD_DATA_CONFIRM; only the payload byte differs, 1 here
	 * against 0 there.
	 */
	public static final byte[] CMD_COMMAND_ABORT = { DATA_CONFIRM, 0x00, 0x01, 0x01 };
	public static final byte[] CMD_DATA_END = { DATA_END, 0x00, 0x01, 0x00 };
	public static final byte[] CMD_COMMAND_END = { END, 0x00, 0x01, 0x00 };

	/**
	 * Each '@' is passed to StringUtil.stringReplace along with the decimal text of the number to
	 * insert.
	 */
	private static final String SET_PEN_TIME = "{\"time\":@}";
	private static final String SET_PEN_DISCONNECT_TIME = "{\"disconnectTime\":@}";
	private static final String SET_PEN_NOTIFYMEMTHRSHLD = "{\"notifyMemThrshld\":@}";
	
	public static final byte[] createGetDataCmd() {
		return createCommand(STROKES_STF2, GET);
	}

	public static final byte[] createGetStatusCmd() {
		return createCommand("status.json", GET);
	}

	public static final byte[] createGetSettingsCmd() {
		return createCommand(SETTINGS, GET);
	}
	
	public static final byte[] createGetInfoCmd() {
		return createCommand("info.json", GET);
	}

	public static final byte[] createDeleteDataCmd() {
		return createCommand(STROKES_STF2, DELETE);
	}
	
	public static final byte[] getPutPenTimeData(long aUtcTime) {
		byte[] data = null;
		try {
			// Every Java platform supports UTF-8, so the catch is not expected to run; if it did,
			// null would be returned.
			data = StringUtil.stringReplace(SET_PEN_TIME, "@", aUtcTime + "").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return data;
	}
	
	public static final byte[] getPutPenDisconnectTimeData(int aDisconnectTime) {
		byte[] data = null;
		try {
			data = StringUtil.stringReplace(SET_PEN_DISCONNECT_TIME, "@", aDisconnectTime + "").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return data;
	}

	public static final byte[] getPutPenNotifyMemThrshldData(int aNotifyMemThrshld) {
		byte[] data = null;
		try {
			data = StringUtil.stringReplace(SET_PEN_NOTIFYMEMTHRSHLD, "@", aNotifyMemThrshld + "").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return data;
	}
	
	public static final byte[] createPutObjectCmd(String aObjectId) {
		return createCommand(aObjectId, PUT);
	}

	public static final byte[] createPutfwBinCmd() {
		return createCommand("fw.bin", PUT);
	}

	
	/**
	 * Only the low 16 bits of aLength go into the two-byte length field.
	 */
	public static final byte[] createPutDataCmd(byte[] aData, int aOffset, int aLength) {
		// Writes DATA_PACKAGE, then the length, then aLength bytes of aData starting at aOffset,
		// so the length field matches the chunk only for lengths up to 65535.
		return new DataBuffer().write(DATA_PACKAGE).writeShort(aLength).write(aData, aOffset, aLength).toArray();
	}

	public static final byte[] createPutCustomObjectCmd(String aObjectId, byte[] aData) {
		return createCommand(aObjectId, PUT);
	}

	public static final byte[] createGetCustomObjectCmd(String aObjectId) {
		return createCommand(aObjectId, GET);
	}

	public static final byte[] createDeleteCustomObjectCmd(String aObjectId) {
		return createCommand(aObjectId, DELETE);
	}
	
	private static byte[] createCommand(String aCmd, byte aRequestType) {
		byte[] cmdBytes = null;
		try { cmdBytes = aCmd.getBytes("UTF-8"); } catch (Exception ex) {}
		// For "info.json" (9 UTF-8 bytes) the length is 11 and the frame is 14 bytes: START, two
		// length bytes, GET, the 9 name bytes and the terminator.
		return new DataBuffer().
				write(START).
				writeShort(cmdBytes.length + 1 + 1). // +1 Zero termination, +1 request type 
				write(aRequestType).
				write(cmdBytes).write((byte)0).
				toArray();
	}

}
