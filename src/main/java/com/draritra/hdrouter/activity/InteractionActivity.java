/*
 * Base screen for answering an Envio's interaction: it shows the title, date, instruction text, an
 * optional clickable link and an image downloaded from the interaction's base URL. Subclasses
 * reuse the protected views and call callInteractionService with their answer. That method checks
 * connectivity, shows a progress dialog and starts InteractionService with the envio, the progress
 * dialog, the shared alert dialog and the answer. The alert dialog is built before any view setup
 * so it is ready for the no-connection message.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.interactionActivities.FinalInteractionActivity;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.helpers.ImageDownloader;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.services.InteractionService;
import com.draritra.hdrouter.styles.FontLoader;
import com.draritra.hdrouter.styles.FontLoader.HoloFont;

public class InteractionActivity extends Activity {

	/**
	 * Read from the "envio" intent extra in onCreate; later steps and subclasses read it without a
	 * null check.
	 */
	protected Envio envio;
	protected ImageView imageView;
	protected ImageDownloader imageDownloader;
	private TextView fecha;
	protected TextView url;
	protected TextView textoAux;
	protected ProgressDialog progressDialog;
	protected AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_interaction);
		envio = (Envio) getIntent().getExtras().get("envio");
		createAlertDialog();
		fecha = (TextView) findViewById(R.id.fecha);
		FontLoader.loadFont(fecha, HoloFont.ROBOTO_LIGHT);
		textoAux = (TextView) findViewById(R.id.textoAux);
		FontLoader.loadFont(textoAux, HoloFont.ROBOTO_LIGHT);
		imageView = (ImageView) findViewById(R.id.commit_image);
		url = (TextView) findViewById(R.id.url);
		// The image URL is the base URL and image name joined with no separator. It is skipped
		// when there is no interaction or either part is null, and only for
		// FinalInteractionActivity itself, because the class comparison is exact.
		if (envio.getInteraction() != null
				&& envio.getInteraction().getRouter_Interaction_Image() != null
				&& envio.getInteraction().getRouter_Interaction_BaseURL() != null
				&& getClass() != FinalInteractionActivity.class) {
			imageDownloader = new ImageDownloader(this, imageView);
			imageDownloader.execute(envio.getInteraction()
					.getRouter_Interaction_BaseURL()
					+ envio.getInteraction().getRouter_Interaction_Image());
		}
		// A name equal to the literal text "null" is handled like a missing one and gives the
		// pending-sending title.
		if (envio.getRouter_Commit_Application_Name() != null
				&& envio.getRouter_Commit_Application_Name().compareTo("null") != 0) {
			setTitle("" + envio.getRouter_Commit_Application_Name());
		} else {
			setTitle(getResources().getString(R.string.pending_sending));
		}

		fecha.setText(DateHelpers.dateToVisibleString(envio
				.getFecha_FicheroPGC()));
		if (envio.getInteraction() != null
				&& envio.getInteraction().getRouter_Interaction_Instruction() != null) {
			// Literal backslash-n sequences in the instruction become real line breaks.
			String text = envio
					.getInteraction()
					.getRouter_Interaction_Instruction()
					.replace("\\n", System.getProperty("line.separator"));
			textoAux.setText(text);
			// setLines fixes the height at 3 lines, and the following setMaxLines and setMinLines
			// calls widen that, so the text ends up using between 2 and 4 lines; running them in
			// another order would give a different range.
			textoAux.setLines(3);
			textoAux.setMaxLines(4);
			textoAux.setMinLines(2);
		}
		if (envio.getRouter_Commit_URL() != null) {
			// The commit URL is wrapped in an HTML anchor labelled with the open_url string;
			// LinkMovementMethod is what makes the link respond to taps.
			url.setText(Html
					.fromHtml("<a href='"
							+ envio.getRouter_Commit_URL()
							+ "'>"
							+ getResources().getString(R.string.open_url)
							+ "</a>"));
			url.setVisibility(View.VISIBLE);
			url.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Called by subclasses with the answer text; without a connection only the alert is shown and
	 * nothing is sent.
	 */
	protected void callInteractionService(String dataToSend) {
		if (!ConnectionHelpers.isConnected(this)) {
			showNonConnectionAlert();
		} else {
			progressDialog = ProgressDialog.show(
					InteractionActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.sending));
			InteractionService connectionTask = new InteractionService(
					InteractionActivity.this);
			connectionTask.execute(envio, progressDialog, alertDialog,
					dataToSend);
		}
	}

	/**
	 * Not cancelable, so the user must press OK; the empty OK listener works because the button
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

	protected void showNonConnectionAlert() {
		alertDialog.setMessage(getResources().getString(R.string.no_connection));
		alertDialog.setTitle(getResources().getString(
				R.string.no_connection_title));
		alertDialog.show();
	}
}
