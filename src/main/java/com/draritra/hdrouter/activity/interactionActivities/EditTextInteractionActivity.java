/*
 * Shows a free-text answer screen for the current interaction. onCreate adds an
 * EditTextInteractionView to the inherited customView layout, fills the field with the
 * interaction's default text and keeps the soft keyboard visible. Send URL-encodes the typed text
 * and passes the URL from composeUrl to callInteractionService, while cancel only finishes.
 * Subclasses reuse the protected fields and composeUrl, and replace the send listener after
 * calling this onCreate.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.EditTextInteractionView;
import com.draritra.hdrouter.model.Interaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditTextInteractionActivity extends InteractionActivity {

	/**
	 * Protected so that subclasses can change the input type and rebind the send button after
	 * super.onCreate.
	 */
	protected EditText editText;
	protected Button sendButton;
	protected Button cancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		LinearLayout customLayout = (LinearLayout) findViewById(R.id.customView);
		EditTextInteractionView editView = new EditTextInteractionView(this);
		customLayout.addView(editView);
		
		editText = (EditText) editView.findViewById(R.id.edittext);
		sendButton = (Button) editView.findViewById(R.id.send);
		cancelButton = (Button) editView.findViewById(R.id.cancel);

		editText.setText(envio.getInteraction().getRouter_Interaction_Default());
		editText.requestFocus();

		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					// UTF-8 form encoding keeps spaces and symbols from breaking the query, so "a
					// b&c" is sent as "a+b%26c".
					callInteractionService(composeUrl(envio.getInteraction(),URLEncoder.encode(editText.getText().toString(), "UTF-8")));
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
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
	
	protected String composeUrl(Interaction interaction, String userAnswerString) {
	 	
		String urlComplement = "?";
		
		String urlString = interaction.getRouter_Interaction_BaseURL()+interaction.getRouter_Interaction_Actions();
		if(urlString.contains(urlComplement)){
			urlComplement = "&";
		}
		
		return urlString + urlComplement + "VALUE=" + userAnswerString;
	}
}
