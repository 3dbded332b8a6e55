/*
 * Shows the app's configuration screen: the software version, the date of the last stored
 * configuration, the configuration URL and, when push messages are active, whether this device has
 * a push registration. Pressing save first asks for the stored password when one exists. If the
 * device is connected, it then hands the URL text to ConfigurationService together with a progress
 * dialog, the shared alert dialog and the date and URL views. The single alertDialog built in
 * onCreate is reused for every message, and each caller sets its title and message before showing
 * it, so createAlertDialog must run before any of them.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RegisterNotificationsHelper;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Configuration;
import com.draritra.hdrouter.services.ConfigurationService;
import com.draritra.hdrouter.styles.FontLoader;
import com.draritra.hdrouter.styles.FontLoader.HoloFont;

public class ConfigurationActivity extends Activity {

	/**
	 * Built once by createAlertDialog and reused for the no-connection and wrong-password messages
	 * and by ConfigurationService; its title and message are overwritten before each show.
	 */
	private AlertDialog alertDialog;
	/**
	 * Created anew by saveConfiguration for each save and passed to ConfigurationService.
	 */
	private ProgressDialog progressDialog;
	private Button saveButton;
	private EditText urlEditText;
	private TextView dateTextView;
	private TextView version;
	private TextView versionTitle;
	private TextView configurationFieldTitle;
	private TextView pushAlertsStatusTitle;
	private TextView pushAlertsStatus;
	private LinearLayout pushAlertslayout;
	/**
	 * Last stored configuration as returned by getConfiguration; when null the date line is not
	 * filled in.
	 */
	private Configuration configuration;
	boolean mIsBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setTitle(getString(R.string.configuration).toUpperCase());
		saveButton = (Button) findViewById(R.id.save);
		dateTextView = (TextView) findViewById(R.id.date);
		FontLoader.loadFont(dateTextView, HoloFont.ROBOTO_LIGHT);
		version = (TextView) findViewById(R.id.software_version);
		FontLoader.loadFont(version, HoloFont.ROBOTO_LIGHT);
		version.setText(getVersionName());
		versionTitle = (TextView) findViewById(R.id.software_version_title);
		FontLoader.loadFont(versionTitle, HoloFont.ROBOTO_BOLD);
		configurationFieldTitle = (TextView) findViewById(R.id.urlTitle);
		FontLoader.loadFont(configurationFieldTitle, HoloFont.ROBOTO_BOLD);
		urlEditText = (EditText) findViewById(R.id.edtConfigurationUrl);
		FontLoader.loadFont(urlEditText, HoloFont.ROBOTO_LIGHT);
		setPushAlertsViews();
		// Must run before any path that shows alertDialog, including the save button handlers set
		// below.
		createAlertDialog();
		configuration = getConfiguration();
		if (configuration != null) {
			dateTextView.setText(getResources().getString(
					R.string.last_configuration_date)
					+ " "
					+ DateHelpers
							.dateToVisibleStringWithHour(configuration.getDate()));
		}
		// The URL field is filled from SystemHelpers, not from the stored configuration object.
		urlEditText.setText(SystemHelpers
				.getConfigurationUrl(ConfigurationActivity.this));
		final Context activity = ConfigurationActivity.this;
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored password (getClave not null) forces the password dialog first; with
				// none, saving starts straight away.
				if (SystemHelpers.getClave(activity) != null) {
					showPasswordDialog();
				} else {
					saveConfiguration();
				}
			}

		});
	}

	private void setPushAlertsViews() {
		pushAlertslayout = (LinearLayout) findViewById(R.id.push_alerts_module);
		// With push messages inactive the whole module is hidden and the status views are never
		// looked up, so pushAlertsStatus and pushAlertsStatusTitle stay null.
		if (SystemHelpers.isPushMessagesActive(this)) {
			pushAlertsStatusTitle = (TextView) findViewById(R.id.push_alerts_title);
			FontLoader.loadFont(pushAlertsStatusTitle, HoloFont.ROBOTO_BOLD);
			pushAlertsStatus = (TextView) findViewById(R.id.push_alerts_status);
			FontLoader.loadFont(pushAlertsStatus, HoloFont.ROBOTO_LIGHT);
			if (isRegistered(this)) {
				pushAlertsStatus.setText(R.string.activated);
			} else {
				pushAlertsStatus.setText(R.string.disactivated);
			}

		} else {
			pushAlertslayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Not cancelable, so the user must press OK; the OK listener can be empty because the button
	 * dismisses the dialog itself.
	 */
	private void createAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		alertDialog = builder.create();
	}

	private void showNonConnectionAlert() {
		alertDialog.setMessage(getResources().getString(R.string.no_connection));
		alertDialog.setTitle(getResources().getString(
				R.string.no_connection_title));
		alertDialog.show();
	}

	private Configuration getConfiguration() {
		// The JSON is read from the private "Configuracion" preferences under key "Configuration",
		// with an empty-string default when the key is absent; dates inside it are parsed with the
		// yyyy-MM-dd pattern.
		SharedPreferences prefs = getSharedPreferences("Configuracion", Context.MODE_PRIVATE);
		final String FORMATO_FECHA = "yyyy-MM-dd";
		Gson gson = new GsonBuilder().setDateFormat(FORMATO_FECHA).create();
		String json = prefs.getString("Configuration", "");
		return gson.fromJson(json, Configuration.class);
	}

	private void showPasswordDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(getResources().getString(R.string.password));
		final EditText input = new EditText(this);
		input.requestFocus();
		alertDialogBuilder.setView(input);
		final Context activity = ConfigurationActivity.this;
		alertDialogBuilder.setPositiveButton("Ok",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The typed text must equal the stored password exactly, case included; a
						// mismatch shows the wrong-password message and does not reopen this
						// dialog.
						if (input.getText().toString()
								.equals(SystemHelpers.getClave(activity))) {
							saveConfiguration();
						} else {
							showIncorrectPasswordDialog();
						}
					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel only closes the dialog; nothing is saved.
						return;
					}
				});

		alertDialogBuilder.show();
	}

	private void showIncorrectPasswordDialog() {
		alertDialog.setMessage(getResources().getString(R.string.bad_password));
		alertDialog.setTitle(getResources().getString(R.string.sorry));
		alertDialog.show();
	}

	private void saveConfiguration() {
		// Without a connection nothing is started and only the no-connection alert is shown.
		if (!ConnectionHelpers.isConnected(this)) {
			showNonConnectionAlert();
		} else {
			progressDialog = ProgressDialog.show(
					ConfigurationActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.saving));
			ConfigurationService configurationService = new ConfigurationService(
					getApplication());
			// The current text of the URL field is sent, even if it differs from the stored URL;
			// the service also receives both dialogs and the date and URL views.
			configurationService.execute(urlEditText.getText().toString(),
					progressDialog, alertDialog, dateTextView, urlEditText);
		}
	}

	private boolean isRegistered(Context context) {
        // Registered means push messages are active and the stored registration id is not the
        // empty string.
        return SystemHelpers.isPushMessagesActive(context)&&!RegisterNotificationsHelper.getRegistrationId(context).equals("");
    }

	private String getVersionName() {
		// Stays null if the package lookup fails, so the version view then shows no text.
		String versionName = null;
		try {
			versionName = this.getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
