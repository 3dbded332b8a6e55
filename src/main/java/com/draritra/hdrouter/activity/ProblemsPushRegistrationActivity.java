/*
 * Tells the user that push registration failed, on the shared problem_alert_activity layout, and
 * offers Retry and Understood. Retry attempts registration only when it is still needed and then
 * closes the screen. Understood just closes it.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RegisterNotifications;
import com.draritra.hdrouter.RegisterNotificationsHelper;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.styles.FontLoader;

public class ProblemsPushRegistrationActivity extends Activity {

	private Button buttonRetry;
	private Button buttonCancel;
	private TextView description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_alert_activity);
		description = (TextView) findViewById(R.id.dialog_content);
		description.setText(R.string.push_register_problems);
		FontLoader.loadFont(description, FontLoader.HoloFont.ROBOTO_LIGHT);

		buttonRetry = (Button) findViewById(R.id.ButtonOk);
		buttonRetry.setText(R.string.retry);

		FontLoader.loadFont(buttonRetry, FontLoader.HoloFont.ROBOTO_LIGHT);
		buttonCancel = (Button) findViewById(R.id.ButtonCancel);
		buttonCancel.setText(R.string.understood);
		FontLoader.loadFont(buttonCancel, FontLoader.HoloFont.ROBOTO_LIGHT);
		setTitle(getString(R.string.push_alerts));

		buttonRetry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The registration attempt is started before finish(), and it is passed this
				// activity as its context.
				registerOnPushServiceIfNeeded();
				finish();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	};

	private void registerOnPushServiceIfNeeded() {
		// Registration runs only when push messages are enabled and the stored registration id is
		// the empty string. A device that is already registered, or has push turned off, does not
		// register again however often Retry is pressed.
		if (SystemHelpers.isPushMessagesActive(this) && RegisterNotificationsHelper.getRegistrationId(this).equals("")) {
			// If push notifications are enabled and no registration id
			// exists yet, register on the push server.
			RegisterNotifications registerNotifications = new RegisterNotifications();
			registerNotifications.registerOnPushNotificationServer(this);
		}
	}
}
