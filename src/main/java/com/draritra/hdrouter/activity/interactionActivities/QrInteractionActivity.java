/*
 * Lets the user scan a QR code through another app and send its text back. The scan button starts
 * an external activity for the SCAN action with request code 0. onActivityResult stores the
 * returned SCAN_RESULT in resultString, shows it and reveals the send button. Send URL-encodes
 * resultString and passes the URL built by composeUrl to callInteractionService.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.QrView;
import com.draritra.hdrouter.model.Interaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QrInteractionActivity extends InteractionActivity {

	private Button scanButton;
	private Button sendButton;
	private TextView result;
	/**
	 * Holds the last successful scan, since only a RESULT_OK reply overwrites it; a cancelled scan
	 * leaves the earlier value and label in place.
	 */
	private String resultString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout v = (LinearLayout) findViewById(R.id.customView);

		QrView qrView = new QrView(this);

		v.addView(qrView);

		this.scanButton = (Button) qrView.findViewById(R.id.scan);
		this.sendButton = (Button) qrView.findViewById(R.id.send);
		this.result = (TextView)qrView.findViewById(R.id.result);
		
		this.sendButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				try {
					callInteractionService(composeUrl(
							envio.getInteraction(),
							URLEncoder.encode(resultString, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}		
		});
		
		this.scanButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Scanning is handed to whichever app handles this action. Request code 0 must
				// match the check in onActivityResult. With no such app the problems alert shows.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				try {
					startActivityForResult(intent, 0);
				} catch (ActivityNotFoundException e) {
					alertDialog.setMessage(getResources().getString(R.string.problems));
					alertDialog.setTitle(getResources().getString(R.string.sorry));
					alertDialog.show();
				}
			}});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				resultString = intent.getStringExtra("SCAN_RESULT");	
				// The label is the localized code_value string, a space, then the scanned text.
				result.setText(getResources().getString(R.string.code_value) + " "
						+ resultString);
				result.setVisibility(View.VISIBLE);
				this.sendButton.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * "&" is used when base URL plus action already holds "?", otherwise "?", then VALUE= and the
	 * encoded text, e.g. "host/scan" gives "host/scan?VALUE=abc".
	 */
	private String composeUrl(Interaction interaction, String answer) {
		String urlComplement = "?";
		String url = interaction.getRouter_Interaction_BaseURL() + interaction.getRouter_Interaction_Actions();
		if (url.contains(urlComplement)) {
			urlComplement = "&";
		} else{
			urlComplement = "?";
		}
		return (url + urlComplement  + "VALUE=" + answer );
	}
}
