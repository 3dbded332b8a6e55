package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.milador.live.driver.di.DependencyInjector;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Utility class containing static methods for dealing with pen-related
 * information.
 */
public class PenUtil {
	/**
	 * Checks if the pen is a DP-201
	 * @param aName the non-normalized name of the pen
	 * @return true if pen is v2(DP-201), false if not
	 */
	public static boolean isDP201(String aName) {
		// A null name, or one matching no identifier prefix, gives false. Matching is a
		// case-sensitive prefix test.
		boolean result = false;
		for (int i = 0; aName != null && !result &&  i < V2_PEN_IDENTIFIERS.length; i++) {
			result = aName.startsWith(V2_PEN_IDENTIFIERS[i]);
		}
		return result;
	}

	/**
	 * Checks if the pen is a boxer.
	 * 
	 * @param aAddress
	 *            The Bluetooth Address in the format "00:11:22:33:FF:FF"
	 * @return true if the pen is a boxer, false if not
	 */
	public static boolean isBoxer(String aAddress) {
		// Compares characters 4 to 7 of the upper-cased address. For "00:11:22:33:FF:FF" that is
		// "1:22". Addresses shorter than 8 characters throw StringIndexOutOfBoundsException.
		return aAddress.substring(4, 8).toUpperCase().equals(
				BOXER_BT_ADDRESS_RANGE);
	}

	/**
	 * Detect if a local BluetoothDevice is bonded to BlueTooth on the device. A
	 * local device may be discovered but not connected to the Bluetooth system.
	 * 
	 * @param aDevice
	 *            The local BluetoothDevice
	 * @return True if the remote device is paired, false otherwise
	 */
	public static boolean isBonded(BluetoothDevice aDevice) {
		return aDevice.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	/**
	 * format the bluetooth address so it can be used with BluetoothServerSocket
	 * 
	 * @param aAddress
	 *            - 64bit MAC-address
	 * @return bluetooth-format in capitals, example: 00:00:00:00:00:00
	 */
	public static String formatBTAddress(long aAddress) {
		String result;
		// Example: 0xABC becomes "000000000ABC", formatted "00:00:00:00:0A:BC". Values needing
		// more than 12 hex digits, negatives included, make arraycopy throw. The catch then
		// returns the unpadded lowercase hex.
		try {
			// location to source-chars
			char[] addrsrc = Long.toHexString(aAddress).toUpperCase()
					.toCharArray();
			// location to destination-chars
			char[] addrdst = new char[12];

			// erase buffer
			for (int i = 0; i < addrdst.length; i++) {
				addrdst[i] = '0';
			}
			// error-prone if addrsrc.len > addrdst.len
			System.arraycopy(addrsrc, 0, addrdst, addrdst.length
					- addrsrc.length, addrsrc.length);

			// create 00:00:00:00:00:00
			StringBuffer formattedAddr = new StringBuffer();
			// Copies two hex digits per step and adds a colon after every pair except the last.
			for (int i = 0; i < addrdst.length; i += 2) {
				formattedAddr.append(addrdst[i]);
				formattedAddr.append(addrdst[i + 1]);
				// = are we finished?
				if (i + 2 < addrdst.length) {
					formattedAddr.append(':');
				}
			}
			result = formattedAddr.toString();
		} catch (Exception e) {
			// fall back to the plain hex representation
			result = Long.toHexString(aAddress);
		}
		return result;
	}

	/**
	 * @param aDP201 true to list DP-201 pens, false to list boxer pens
	 * @return Vector of BluetoothDevice Vector containing of available paired
	 *         bluetooth wrapped pen devices
	 * 
	 */
	public static Vector<BluetoothDevice> getPairedList(boolean aDP201) {
		Vector<BluetoothDevice> pendevices = new Vector<BluetoothDevice>();

		// A null or empty bonded set yields an empty vector.
		Set<BluetoothDevice> pairedDevices = DependencyInjector.instance().getAdapter()
				.getBondedDevices();
		if (pairedDevices != null && pairedDevices.size() > 0) {
			Iterator<BluetoothDevice> paireddevicesIter = pairedDevices.iterator();
			while (paireddevicesIter.hasNext()) {
				BluetoothDevice device = paireddevicesIter.next();
				String btAddress = device.getAddress();
				String btName;

				// A failing or null getName becomes "UNKNOWN". That matches no DP-201 prefix, so
				// such devices are listed only in boxer mode when their address fits.
				try {
					btName = device.getName();
				}
				catch (Exception e) {
					btName = null;
				}
				if (btName == null) {
					btName = "UNKNOWN";
				}

				if ((aDP201 && isDP201(btName)) || (!aDP201 && isBoxer(btAddress))) {
					// Each address is kept once, in the bonded set's iteration order.
					if (!contains(pendevices, btAddress))
						pendevices.add(device);
				}
			}
		}
		return pendevices;
	}

	/**
	 * Linear search by address with exact, case-sensitive string equality.
	 */
	private static boolean contains(Vector<BluetoothDevice> aDevices,
			String aAddress) {
		boolean found = false;
		for (int i = 0; i < aDevices.size(); i++) {
			BluetoothDevice device = aDevices.elementAt(i);
			if (device.getAddress().equals(aAddress)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private static final String[] V2_PEN_IDENTIFIERS = { "LZ", "DP-201", "Pen ", "Milador Digital Pen DP-201" };
	private static final String BOXER_BT_ADDRESS_RANGE = new String("7:CF");
}
