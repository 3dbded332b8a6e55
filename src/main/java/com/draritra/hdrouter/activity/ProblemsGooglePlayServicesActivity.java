/*
 * Tells the user there is a problem with Google Play Services and offers one button that opens
 * that package's store page. The screen reuses the shared problem_alert_activity layout: it hides
 * the OK and Cancel buttons and repurposes the neutral button as the download action. Text and
 * button use the Roboto Light font via FontLoader.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.styles.FontLoader;

public class ProblemsGooglePlayServicesActivity extends Activity {

	private Button button;
	private Button buttonCancel;
	private Button buttonOK;
	private TextView description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_alert_activity);
		description = (TextView) findViewById(R.id.dialog_content);
		description.setText(R.string.google_play_problems);
		FontLoader.loadFont(description, FontLoader.HoloFont.ROBOTO_LIGHT);
		buttonOK = (Button) findViewById(R.id.ButtonOk);
		buttonOK.setVisibility(View.GONE);
		button = (Button) findViewById(R.id.NeutralButton);
		button.setText(R.string.google_play_download);
		button.setVisibility(View.VISIBLE);

		FontLoader.loadFont(button, FontLoader.HoloFont.ROBOTO_LIGHT);
		buttonCancel = (Button) findViewById(R.id.ButtonCancel);
		buttonCancel.setVisibility(View.GONE);
		setTitle(getString(R.string.google_play_services));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The market: scheme is handed to whichever app handles it, pointing at the
				// com.google.android.gms package.
				goToUrl("market://details?id=com.google.android.gms");
			}
		});
	}

	/**
	 * The string is parsed into a Uri and wrapped in an ACTION_VIEW intent, so the system picks
	 * the app that opens it.
	 */
	private void goToUrl(String url) {
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
}
