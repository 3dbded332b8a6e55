/*
 * Holds OBEX-style byte constants and four prebuilt responses, each a response code followed by a
 * two-byte length that counts the whole packet.
 */
package com.milador.live.driver.engine.protocol.obex;

import com.milador.live.driver.engine.protocol.DataBuffer;

public class Commands {
	/**
	 * The maximum packet length sent in CMD_CONNECT_SUCCESS.
	 */
	protected static final short  MTU = 256;


	protected static final byte OBEX_FLAGS = 0;
	protected static final byte OBEX_HI_NAME = (byte) 0x01;
	protected static final byte OBEX_HI_BODY = (byte) 0x48;
	protected static final byte OBEX_HI_ENDOFBODY = (byte) 0x49;
	protected static final byte OBEX_FINAL_BIT = (byte) 0x80;
	protected static final byte OBEX_OP_CONNECT = (byte) 0x80;
	protected static final byte OBEX_OP_DISCONNECT = (byte) 0x81;
	protected static final byte OBEX_OP_PUT = (byte) 0x02;
	protected static final byte OBEX_OP_FINAL_PUT = (byte) 0x82;// 10000010

	protected static final byte OBEX_NULL = (byte) 0x00;
	protected static final byte OBEX_VERSION = (byte) 0x10;
	protected static final byte OBEX_CONTINUE = (byte) 0x10;
	protected static final byte OBEX_SUCCESS = (byte) 0x20;

	/**
	 * 0xA0 is OBEX_SUCCESS with OBEX_FINAL_BIT set; length 7 counts code, two length bytes,
	 * version, zero flags byte and two MTU bytes.
	 */
	public static final byte[] CMD_CONNECT_SUCCESS = new DataBuffer()
			.write((byte) 0xA0).writeShort(7).write(OBEX_VERSION)
			.write(OBEX_NULL).writeShort(MTU).toArray();

	public static final byte[] CMD_DISCONNECT_SUCCESS = new DataBuffer()
			.write((byte) 0xA0).writeShort(3).toArray();

	/**
	 * 0x90 is OBEX_CONTINUE with OBEX_FINAL_BIT set, and 3 is the bare response length.
	 */
	public static final byte[] CMD_OBEX_CONTINUE = new DataBuffer().write(
			(byte) 0x90).writeShort(3).toArray();

	public static final byte[] CMD_OBEX_SUCCESS = new DataBuffer().write(
			(byte) 0xA0).writeShort(3).toArray();


}
