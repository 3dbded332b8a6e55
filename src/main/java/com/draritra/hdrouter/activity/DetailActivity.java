/*
 * Shows one Envio passed in the "envio" intent extra: its title, date, message text and an icon
 * chosen by its sending state. The screen closes when OK is pressed or, if the envio asks for it,
 * after a timeout.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.styles.FontLoader;
import com.draritra.hdrouter.styles.FontLoader.HoloFont;

import java.util.Timer;
import java.util.TimerTask;

public class DetailActivity extends Activity {

	private Envio envio;
	private ImageView imageView;
	private TextView fecha;
	protected TextView textoAux;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_detail);
		envio = (Envio) getIntent().getExtras().get("envio");
		fecha = (TextView) findViewById(R.id.fecha);
		FontLoader.loadFont(fecha, HoloFont.ROBOTO_LIGHT);
		textoAux = (TextView) findViewById(R.id.textoAux);
		FontLoader.loadFont(textoAux, HoloFont.ROBOTO_LIGHT);
		okButton = (Button) findViewById(R.id.ok);
		imageView = (ImageView) findViewById(R.id.icon);
		// Router_Autodisplay_Message holds a number of seconds, and a positive value closes the
		// screen after that long. For example, "5" schedules finish after 5 * 1000 = 5000 ms,
		// while zero or null leaves the screen open until OK is pressed.
		if (envio.getRouter_Autodisplay_Message() != null
				&& Integer.valueOf(envio.getRouter_Autodisplay_Message())
						.intValue() > 0) {
			int autodisplaytime = Integer.valueOf(envio
					.getRouter_Autodisplay_Message());
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					DetailActivity.this.finish();

				}
			};
			// The Timer runs the task on its own background thread, not on the UI thread.
			new Timer().schedule(task, autodisplaytime * 1000);
		}
		// The literal text "null" is treated like a missing name and gives the pending-sending
		// title.
		if (envio.getRouter_Commit_Application_Name() != null
				&& envio.getRouter_Commit_Application_Name().compareTo("null") != 0) {
			setTitle("" + envio.getRouter_Commit_Application_Name());
		} else {
			setTitle(getResources().getString(R.string.pending_sending));
		}

		fecha.setText(DateHelpers.dateToVisibleString(envio
				.getFecha_FicheroPGC()));

		// The commit message is preferred over the application name, and literal backslash-n
		// sequences in either become real line breaks; with no application name the text is
		// cleared even when a message exists.
		if (envio.getRouter_Commit_Application_Name() != null) {
			if (envio.getRouter_Commit_Message() != null) {
				textoAux.setText(envio.getRouter_Commit_Message().replace("\\n",
						System.getProperty("line.separator")));
			} else {
				textoAux.setText(envio.getRouter_Commit_Application_Name()
						.replace("\\n", System.getProperty("line.separator")));
			}
		} else {
			textoAux.setText("");
		}
		// Only SENTOK, SENTBUTNOTOK and NOTRECEIVED change the icon; any other state keeps the
		// image set in the layout.
		if (envio.getCurrentState() == Envio.SendingState.SENTOK) {
			imageView.setImageResource(R.drawable.ok);

		}
		if (envio.getCurrentState() == Envio.SendingState.SENTBUTNOTOK
				|| envio.getCurrentState() == Envio.SendingState.NOTRECEIVED) {
			imageView.setImageResource(R.drawable.sorry);

		}
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailActivity.this.finish();

			}
		});
	}
}
