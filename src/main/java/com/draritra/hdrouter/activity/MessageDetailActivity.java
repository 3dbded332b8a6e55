/*
 * Shows one AlertMessage from the launching Intent's "MESSAGE" extra and reports to the server
 * that it was seen and, on request, accepted. onCreate reads the message, sends a "VISTO"
 * MarkMessageService request if it is unseen, then binds its fields to styled TextViews. Tapping
 * accept sends an "ACEPTADO" request behind a progress dialog, and tapping the address opens a map
 * search. Outcomes return through the MarkMessagesRequestListener methods, which update the
 * message, tell HDRouter and close the progress dialog. One AlertDialog, built once in onCreate,
 * carries every error text.
 */
package com.draritra.hdrouter.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.MarkMessagesRequestListener;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.model.AlertMessage;
import com.draritra.hdrouter.services.MarkMessageService;
import com.draritra.hdrouter.styles.FontLoader;
import com.draritra.hdrouter.styles.FontLoader.HoloFont;

public class MessageDetailActivity extends SherlockActivity implements MarkMessagesRequestListener{
	
	private TextView address;
	private TextView observations;
	private TextView description;
	private TextView codeInstalacion;
	private TextView codeRae;
	private TextView person;
	
	private TextView addressTitle;
	private TextView observationsTitle;
	private TextView descriptionTitle;
	private TextView codeInstalacionTitle;
	private TextView codeRaeTitle;
	
	private AlertDialog alertDialog;
	
	private ProgressDialog progressDialog;

	private Button aceptButton;
	
	private AlertMessage message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		
		// If the Intent has no extras or no "MESSAGE" entry, onCreate throws here or at the next
		// line.
		message = (AlertMessage) getIntent().getExtras().get("MESSAGE");
		
		// Only unseen messages trigger the "VISTO" request, and markMessageAsRead checks the same
		// flag again.
		if(!message.getVisto()){
			markMessageAsRead(message.getId());
		}
		
		// The shared dialog must exist before anything shows it: onRequestFailure and the
		// connection check both reuse it.
		createAlertDialog();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		addressTitle = (TextView) findViewById(R.id.addressTitle);
		FontLoader.loadFont(addressTitle, HoloFont.ROBOTO_BOLD);
		
		address = (TextView) findViewById(R.id.address);
		FontLoader.loadFont(address, HoloFont.ROBOTO_LIGHT);
			
		observationsTitle = (TextView) findViewById(R.id.observationsTitle);
		FontLoader.loadFont(observationsTitle, HoloFont.ROBOTO_BOLD);
		observations = (TextView) findViewById(R.id.observations);
		FontLoader.loadFont(observations, HoloFont.ROBOTO_LIGHT);
		
		descriptionTitle = (TextView) findViewById(R.id.descriptionTitle);
		FontLoader.loadFont(descriptionTitle, HoloFont.ROBOTO_BOLD);
		description = (TextView)findViewById(R.id.description);
		FontLoader.loadFont(description, HoloFont.ROBOTO_LIGHT);
		
		codeInstalacionTitle = (TextView) findViewById(R.id.codInstalacionTitle);
		FontLoader.loadFont(codeInstalacionTitle, HoloFont.ROBOTO_BOLD);
		codeInstalacion = (TextView) findViewById(R.id.codInstalacion);
		FontLoader.loadFont(codeInstalacion, HoloFont.ROBOTO_LIGHT);
		
		codeRaeTitle = (TextView) findViewById(R.id.codRaeTitle);
		FontLoader.loadFont(codeRaeTitle, HoloFont.ROBOTO_BOLD);
		codeRae = (TextView) findViewById(R.id.codRae);
		FontLoader.loadFont(codeRae, HoloFont.ROBOTO_LIGHT);
		
		person = (TextView) findViewById(R.id.person);
		// The person value gets the bold font like the titles, while the other value fields get
		// the light one.
		FontLoader.loadFont(person, HoloFont.ROBOTO_BOLD);
		
		aceptButton = (Button) findViewById(R.id.acept);
		
		setTitle(getString(R.string.message));
		address.setText(message.getDireccion());
		observations.setText(message.getObservacionesInstalacion());
		description.setText(message.getDescripcion());
		person.setText(message.getPersona());
		codeRae.setText(message.getRAE());
		codeInstalacion.setText(message.getCodInstalacion());
		
		
		aceptButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				markMessageAsAcepted(message.getId());
			}
		});
		
		address.setClickable(Boolean.TRUE);
		address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A message without an address does nothing on tap.
				if(message.getDireccion()!=null)
					showMap(message.getDireccion());				
			}
		});
		
		// A message accepted earlier hides the button, so only unaccepted messages can start an
		// accept request.
		if(message.getAceptado())
			aceptButton.setVisibility(View.GONE);
	}
	

	/**
	 * Sends the "VISTO" request for the shown message, passing this activity, which implements
	 * MarkMessagesRequestListener, for the callbacks.
	 */
	private void markMessageAsRead(int messageId) {
		if(!message.getVisto()){
			MarkMessageService service = new MarkMessageService(message.getId(), "VISTO", this, this);
			service.execute();
		}
	}
	
	/**
	 * Offline, it shows the connection alert and sends nothing; for a message already accepted it
	 * does nothing. The progress dialog opened here stays up until markedAsAcepted or
	 * onRequestFailure cancels it.
	 */
	private void markMessageAsAcepted(int messageId) {
		if(ConnectionHelpers.isConnected(this)){
			if(!message.getAceptado()){
				progressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.sending));
				MarkMessageService service = new MarkMessageService(message.getId(), "ACEPTADO", this, this);
				service.execute();
			}
		}
		else
			showConnectionProblemsAlert();
	}
	
	//Create alertDialog
	private void createAlertDialog(){
		// Not cancelable, so only the OK button closes the dialog; its empty listener just lets
		// the button dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {}
		        });
		setAlertDialog(builder.create());
	}



	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	public void setAlertDialog(AlertDialog alertDialog) {
		this.alertDialog = alertDialog;
	}
	
	/**
	 * Overwrites the shared dialog's title and message each time, so the last alert shown decides
	 * its text.
	 */
	protected void showProblemsAlert() {
		alertDialog.setMessage(getResources().getString(R.string.problems));
		alertDialog.setTitle(getResources().getString(R.string.sorry));
		alertDialog.show();
	}

	protected void showConnectionProblemsAlert() {
		alertDialog.setMessage(getResources().getString(R.string.no_connection));
		alertDialog.setTitle(getResources().getString(R.string.sorry));
		alertDialog.show();
	}

	@Override
	public void onRequestFailure() {
		// progressDialog is still null when no accept request has started, for example when the
		// "VISTO" request fails.
		if(progressDialog != null){
			progressDialog.cancel();
		}
		showProblemsAlert();
	}

	@Override
	public void markedAsSeen(int messageId) {
		// Updates the shown message and reports its id to HDRouter.
		message.setVisto(Boolean.TRUE);
		((HDRouter) getApplication()).markMessageSeen(message.getId());
	}
	
	@Override
	public void markedAsAcepted(int messageId) {
		// Hiding the button stops a second accept request; the progress dialog from
		// markMessageAsAcepted is closed after.
		message.setAceptado(Boolean.TRUE);
		((HDRouter) getApplication()).markMessageAccepted(message.getId());
		aceptButton.setVisibility(View.GONE);
		if(progressDialog != null){
			progressDialog.cancel();
		}		
	}
	
	private void showMap(String address){
		// The address, encoded, becomes the q parameter of a maps search URL. ACTION_VIEW lets the
		// system choose which app opens it.
		String map = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
		startActivity(i);
	}
	
}
