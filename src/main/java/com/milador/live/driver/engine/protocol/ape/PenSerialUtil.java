/*
 * Converts between a 64-bit pen id and a printable serial written in a 30-symbol alphabet; the id
 * holds the manufacturer in its high 32 bits and the sequence number in its low 32. Parsing drops
 * characters that are not letters or digits. It then reads 3 manufacturer digits, 6 sequence
 * digits, and either 1 checksum digit (the value mod 29) or 2 (the value mod 877). Bad characters,
 * ranges or checksums are rejected with NumberFormatException. toString always writes the
 * 11-character form.
 */
package com.milador.live.driver.engine.protocol.ape;

public class PenSerialUtil {

	/**
	 * The limits fit the digit counts: 26999 is below 30^3 = 27000, and 728999999 is below 30^6 =
	 * 729000000. The two-digit checksum, at most 876, is below 30^2 = 900.
	 */
	private static final int MAX_MANUFACTURER = 26999;
	private static final int MAX_SEQUENCE_NUMBER = 728999999;
	private static final int SERIAL_LENGTH_ONE = 10;
	private static final int SERIAL_LENGTH_TWO = 11;
	
	private long serial;

	public PenSerialUtil(int manufacturer, int sequenceNumber) {
		setSerial(manufacturer, sequenceNumber);
	}

	public PenSerialUtil(String serialString) {
		String t = trimSerialString(serialString);

		// After trimming, "ABC-DEF-GHJ-KM" becomes 11 characters and takes the two-digit checksum
		// path.
		if (t.length() == SERIAL_LENGTH_ONE) {
			PenSerialOne(t);
		} else if (t.length() == SERIAL_LENGTH_TWO) {
			PenSerialTwo(t);
		} else {
			throw new NumberFormatException("wrong serial length: "
					+ serialString);
		}
	}

	private void PenSerialOne(String serialString) {

		if (serialString.length() != SERIAL_LENGTH_ONE) {
			throw new NumberFormatException("wrong serial length: "
					+ serialString);
		}

		Base30 m = new Base30(serialString.substring(0, 3), 3);
		Base30 s = new Base30(serialString.substring(3, 9), 6);
		Base30 c = new Base30(serialString.substring(9, 10), 1);
		setSerial(m.asInt(), s.asInt());
		if (getChecksumOne() != c.asInt()) {
			throw new NumberFormatException("wrong checksum: " + c
					+ " should be: " + new Base30(getChecksumOne(), 1));
		}
	}

	private void PenSerialTwo(String serialString) {

		if (serialString.length() != SERIAL_LENGTH_TWO) {
			throw new NumberFormatException("wrong serial length: "
					+ serialString);
		}

		Base30 m = new Base30(serialString.substring(0, 3), 3);
		Base30 s = new Base30(serialString.substring(3, 9), 6);
		Base30 c = new Base30(serialString.substring(9, 11), 2);
		setSerial(m.asInt(), s.asInt());
		if (getChecksumTwo() != c.asInt()) {
			throw new NumberFormatException("wrong checksum: " + c
					+ " should be: " + new Base30(getChecksumTwo(), 2));
		}
	}

	public PenSerialUtil(long penId) {
		serial = penId;
		// Re-applying the extracted halves validates the id, so an id of 0 or a manufacturer above
		// 26999 throws.
		setSerial(getManufacturer(), getSequenceNumber());
	}

	private void setSerial(int manufacturer, int sequenceNumber) {

		if (manufacturer < 1 || manufacturer > MAX_MANUFACTURER) {
			throw new NumberFormatException("manufacturer out of range: "
					+ manufacturer + " max: " + MAX_MANUFACTURER);
		}

		if (sequenceNumber < 1 || sequenceNumber > MAX_SEQUENCE_NUMBER) {
			throw new NumberFormatException("sequenceNumber out of range:"
					+ sequenceNumber + MAX_SEQUENCE_NUMBER);
		}
		// Manufacturer 1 with sequence 5 gives 4294967296 + 5 = 4294967301.
		serial = ((long) manufacturer << 32) + sequenceNumber;
	}

	private static String trimSerialString(String s) {
		StringBuffer t = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (Character.isLetterOrDigit(s.charAt(i))) {
				t.append(s.charAt(i));
			}
		}
		return new String(t);
	}

	public long getValue() {
		return serial;
	}

	public int getManufacturer() {
		return (int) (serial >>> 32);
	}

	public long getMinValue() {
		// Keeps the same manufacturer with sequence 1, the lowest accepted; getMaxValue pairs it
		// with the highest.
		return (serial & 0xffffffff00000000L) + 1;
	}

	public long getMaxValue() {
		return (serial & 0xffffffff00000000L) + MAX_SEQUENCE_NUMBER;
	}

	public int getSequenceNumber() {
		return (int) (serial & 0xffffffffL);
	}

	public int getChecksum() {
		return (int) (serial % 877);
	}

	private int getChecksumOne() {
		return (int) (serial % 29);
	}

	private int getChecksumTwo() {
		return getChecksum();
	}

	private static String formatPart(int n, int length) {
		String zeroes = "000000";
		String s = Integer.toString(n, 36);
		return new StringBuilder(zeroes.substring(0, length - s.length())).append(s).toString();
	}

	public String toString() {
		String m = new Base30(getManufacturer(), 3).toString();
		String s = new Base30(getSequenceNumber(), 6).toString();
		String c = new Base30(getChecksumTwo(), 2).toString();
		// Splits the six sequence digits into two groups, so "ABC", "DEFGHJ" and "KM" give
		// "ABC-DEF-GHJ-KM".
		String t = new StringBuilder(m).append("-").append(s.substring(0, 3))
				.append("-").append(s.substring(3, 6)).append("-").append(c).toString();
		return t.toUpperCase();
	}

	public String toHexString() {
		return Long.toHexString(serial).toUpperCase();
	}

	private class Base30 {

		private static final String baseTbl = "ABCDEFGHJKMNPQRSTUWXYZ23456789";
		private static final int BASE = 30;
		private int number;
		private int size;

		public Base30(String s, int size) {
			int t = 0;
			for (int i = 0; i < s.length(); i++) {
				// indexOf is case-sensitive and the table is upper case, so lowercase input throws
				// here.
				int x = baseTbl.indexOf(s.charAt(i));
				if (x < 0) {
					throw new NumberFormatException("Invalid character: "
							+ s.charAt(i));
				} else {
					// Reads the most significant digit first: "BB" gives 1 * 30 + 1 = 31.
					t = t * BASE + x;
				}
			}
			number = t;
			this.size = size;
		}

		public Base30(int n, int size) {
			number = n;
			this.size = size;
		}

		public int asInt() {
			return number;
		}

		public String toString() {

			int t = number;
			StringBuffer s = new StringBuffer(size);

			for (int i = 0; i < size; i++) {
				// Produces the least significant digit first and pads with the zero symbol up to
				// size, then reverses; 31 with size 2 gives "BB".
				s.append(baseTbl.charAt(t % BASE));
				t = t / BASE;
			}
			return s.reverse().toString();
		}
	}
}
