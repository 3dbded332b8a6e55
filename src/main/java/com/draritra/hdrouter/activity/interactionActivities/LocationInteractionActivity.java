/*
 * Sends the device's last known position as the interaction answer. onCreate takes the location
 * cached on the application object and shows it as "lat,lon". If that location is missing or older
 * than the expiry window, it shows an alert whose dismissal finishes the activity. The window
 * comes from a Configuration kept as JSON in shared preferences, or else from a string resource.
 * Send appends the coordinates as VALUE through composeUrl.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.LocationView;
import com.draritra.hdrouter.model.Configuration;
import com.draritra.hdrouter.model.FormLocation;
import com.draritra.hdrouter.model.Interaction;

public class LocationInteractionActivity extends InteractionActivity {
	
	private Button sendButton;
	private Button cancelButton;
	private TextView coordinates;
	private FormLocation location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {						
		
		super.onCreate(savedInstanceState);
		
		LinearLayout customLayout = (LinearLayout) findViewById(R.id.customView);
		
		LocationView locationView = new LocationView(this);
		customLayout.addView(locationView);

		coordinates = (TextView) locationView.findViewById(R.id.coordinates);
		sendButton = (Button) locationView.findViewById(R.id.send);
		cancelButton = (Button) locationView.findViewById(R.id.cancel);
		location = ((HDRouter) getApplication()).getLastLocation();
		if(location == null || isLocationExpired(location)){

			showNonLocationAvailable();
		}
		else{
			coordinates.setText(location.getLatitude()+","+location.getLongitude());
		}
		
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(location != null){
					callInteractionService(composeUrl(envio.getInteraction(),location));
				}
				else{
					showNonLocationAvailable();
					imageDownloader.cancel(true);
				}
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showNonLocationAvailable() {
		
		alertDialog.setTitle(getResources().getString(R.string.no_location));
		alertDialog.setMessage(getResources().getString(R.string.no_location_message));
		// The listener stays on the shared alertDialog, so any later dismissal of it, including
		// the one in onPause, closes the activity.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		alertDialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// If the no-location alert is showing, this dismissal fires its listener and finishes the
		// activity too.
		alertDialog.dismiss();
	}
	
	private String composeUrl(Interaction interaction, FormLocation location) {
		
		String urlComplement = "?";
		
		String urlString = interaction.getRouter_Interaction_BaseURL()+interaction.getRouter_Interaction_Actions();
		if(urlString.contains(urlComplement)){
			urlComplement = "&";
		}
		
		// Coordinates are added without URL encoding, so latitude 1.5 and longitude -2.25 give
		// "...?VALUE=1.5,-2.25".
		return urlString + urlComplement + "VALUE=" +location.getLatitude()+","+location.getLongitude();
	}
	
	/**
	 * The configured gpsexpire is in seconds and is turned into milliseconds. A value of 0, or no
	 * configuration, falls back to the resource value, which is already in milliseconds. With
	 * gpsexpire 60 the limit is 60000 ms, so a fix 61 s old is expired and one exactly 60000 ms
	 * old is not.
	 */
	private Boolean isLocationExpired(FormLocation formLocation) {
	
		Boolean expired = false;
		Configuration configuration = getConfiguration();
		int expireGPSTime = Integer.valueOf(getResources().getString(R.string.defaul_gpsexpire)); // milliseconds
		
		if(configuration != null){
			if(configuration.getGpsexpire() != 0){
				expireGPSTime = configuration.getGpsexpire() * 1000; // milliseconds
			}
		}
		
		long currentTime = System.currentTimeMillis();
		if(currentTime - formLocation.getTime() > expireGPSTime){
			expired = true;
		}
		
		return expired;
	}

	/**
	 * Reads the JSON stored under "Configuration" in the private "Configuracion" preferences. A
	 * null result makes isLocationExpired use the resource default.
	 */
	private Configuration getConfiguration() {

		SharedPreferences settings = getSharedPreferences("Configuracion", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = settings.getString("Configuration", "");
		return gson.fromJson(json, Configuration.class);
	}
}
