/*
 * Shows a one-shot list dialog of the devices in a BluetoothDeviceList and reports the pick or the
 * cancellation to a listener. Names are built in the same order as the device vector, so a clicked
 * row's index maps straight back to its device. The dialog is created on the calling thread and
 * shown on the UI thread.
 */
package com.draritra.hdrouter.pen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.milador.live.penaccess.client.BluetoothDeviceList;
import com.draritra.hdrouter.R;

import java.util.Vector;

public class ChooseDeviceDialog {
	/**
	 * Replaced on every show call, so callbacks from any open dialog go to the listener passed
	 * most recently.
	 */
	private IChooseDeviceDialogListener _listener;
	
	public interface IChooseDeviceDialogListener {
		void handleChosen(BluetoothDevice aDevice);
		void handleCancelled();
	}
	
	public void show(Activity aActivity, final BluetoothDeviceList aList, 
			IChooseDeviceDialogListener aListener) {
		_listener = aListener;
	
		AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
	    builder.setTitle(R.string.select_pen);
	    
	    final Vector<BluetoothDevice> devices = aList.getDevices();
	    String[] deviceNames = new String[devices.size()];
	    for (int i = 0; i < devices.size(); i++) {
	    	BluetoothDevice cur = devices.elementAt(i);
	    	deviceNames[i] = (cur.getName() == null || cur.getName().length() == 0) ? "Unknown" : cur.getName();
	    }
	    builder.setItems(deviceNames, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	    	       // The row position equals the index in devices because deviceNames was filled
	    	       // in that same order.
	    	       _listener.handleChosen(devices.elementAt(which));
	           }
	    });
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		              public void onCancel(DialogInterface dlg) {
		            	  _listener.handleCancelled();
		              }
	    });
	    final Dialog dlg = builder.create();
	    aActivity.runOnUiThread(new Runnable() {
			public void run() {
				dlg.show();
			}
	    });
	}
}
