/*
 * Drives one reusable setup dialog that shows the pen search state, lists paired pens and hands
 * device selection over to ChooseDeviceDialog. The dialog, its icon, text, list adapter and button
 * are built once in the constructor, and the handle methods then update them. showDlg runs on the
 * UI thread, changes the content in place and starts a pulsing icon only when the dialog goes from
 * hidden to shown. Cancelling the dialog finishes the owning activity.
 */
package com.draritra.hdrouter.pen;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.live.penaccess.client.BluetoothDeviceList;
import com.milador.live.penaccess.client.BluetoothPairedDeviceList;
import com.draritra.hdrouter.R;

import java.util.Vector;

public class ConnectionDialog {
	private IConnectionDialogListener _listener;
	private Activity _activity;
	private AlertDialog _dlg;
	private ImageView _icon;
	private TextView _txt;
	private ArrayAdapter<String> _adapter;
	private Button _button;
	
	public interface IConnectionDialogListener {
		public void addPen();
		public void noDeviceChosen();
	}

	public ConnectionDialog(Activity aActivity, IConnectionDialogListener aListener) {
		_activity = aActivity;
		_listener = aListener;
		
		View content = View.inflate(_activity, R.layout.setupdlg, null);
		_icon = (ImageView) content.findViewById(R.id.icon);
		_txt = (TextView) content.findViewById(R.id.txt);
		
		ListView lv = (ListView) content.findViewById(R.id.pairedList);
		// Each row uses the paireditem layout with its name placed in the R.id.text view; the
		// adapter starts empty and is filled by handlePairedDevices.
		_adapter = new ArrayAdapter<String>(_activity, R.layout.paireditem, R.id.text);
		lv.setAdapter(_adapter);
		
		_button = (Button) content.findViewById(R.id.forgetbtn);
		_button.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// The button is only visible when showDlg gets aDiscoverButton true, which here is
		    	// the no-pens case.
		    	_listener.addPen();
		    }
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
	    builder.setView(content);
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	           public void onCancel(DialogInterface dialog) {
	        	   // Cancelling closes the whole activity, not just the dialog.
	        	   _activity.finish();
	           }
	    });
	      
	    _dlg = builder.create();
	}
	
	// Handles when the pen is being discovered
	public void handleDiscovery() {
		showDlg(R.drawable.btdisc, 
				_activity.getResources().getString(R.string.searching_pen), false);
	}
	
	// Handles choosing a device from bluetooth list
	public void handleChooseDevice(final BluetoothDeviceList aList) {
		// The setup dialog is dismissed first so that the device list is the only dialog on
		// screen.
		if (_dlg.isShowing()) {
			_dlg.dismiss();
		}
		new ChooseDeviceDialog().show(_activity, aList,  new ChooseDeviceDialog.IChooseDeviceDialogListener() {
			public void handleChosen(BluetoothDevice aDevice) {
				aList.chooseDevice(aDevice);
			}
			
			public void handleCancelled() {
				_listener.noDeviceChosen();
			}
		});
	}

	// Handle discovery pairing ended
	public void handleDiscoverPairedEnded(boolean aHasDevices) {
		if (!aHasDevices) {
			// Only the no-pens case shows the dialog, and it shows the button so the user can add
			// a pen; when devices exist nothing changes here.
			showDlg(R.drawable.btdisc, 
					_activity.getResources().getString(R.string.no_pens), true);
		}
	}
	
	// Show all paired pens
	public void handlePairedDevices(BluetoothPairedDeviceList aList) {
		if (_dlg.isShowing()) {
			_dlg.dismiss();
		}
		
	    Vector<BluetoothDevice> devices = aList.getDevices();
	    String[] deviceNames = new String[devices.size()];
	    // Clearing first replaces the previous list instead of appending to it; empty or null
	    // names fall back to "Unknown", as in ChooseDeviceDialog.
	    _adapter.clear();
	    for (int i = 0; i < devices.size(); i++) {
	    	BluetoothDevice cur = devices.elementAt(i);
	    	deviceNames[i] = (cur.getName() == null || cur.getName().length() == 0) ? "Unknown" : cur.getName();
	    	_adapter.add(deviceNames[i]);
	    }
	}
	
	// Shows connection has succeeded
	public void handleConnection() {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (_dlg.isShowing()) {
					_dlg.dismiss();
				}
			}
		});
	}
	
	public void handleDisconnection() {
	}
	
	private void showDlg(final int aIconResID, final String aText, final boolean aDiscoverButton) {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				_icon.setImageResource(aIconResID);
				_txt.setText(aText);
				_button.setVisibility(aDiscoverButton ? Button.VISIBLE : Button.INVISIBLE);
				// The animation is attached only on the hidden-to-shown step, so repeated calls
				// while the dialog is showing change the icon and text without restarting the
				// pulse.
				if (!_dlg.isShowing()) {
					_dlg.show();
					
					// Fades the icon from 10% to full opacity over 1500 ms and back again,
					// forever.
					AlphaAnimation alpha = new AlphaAnimation(0.1F, 1.0F);
					alpha.setDuration(1500);
					alpha.setRepeatCount(Animation.INFINITE);
					alpha.setRepeatMode(Animation.REVERSE);
					_icon.setAnimation(alpha);
				}
			}
		});
	}
}
