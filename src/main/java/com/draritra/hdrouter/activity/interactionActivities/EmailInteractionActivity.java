/*
 * Narrows the text screen to email addresses. After the parent's onCreate builds the field and
 * buttons, it switches to an email keyboard and swaps the send listener. The new listener encodes
 * and sends only text matching Patterns.EMAIL_ADDRESS, and any other input shows the inherited
 * alert with a bad-format title.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;

import com.draritra.hdrouter.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EmailInteractionActivity extends EditTextInteractionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		// A view holds one click listener, so this one replaces the unchecked send path set in the
		// parent's onCreate.
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isValidEmail(editText.getText().toString())){
					try {
						callInteractionService(composeUrl(envio.getInteraction(),URLEncoder.encode(editText.getText().toString(), "UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				else{
					showNonFormattedEmailAlert();
				}
			}
		});
	}
	
	/**
	 * A null target returns false before the matcher is reached.
	 */
	final public static boolean isValidEmail(CharSequence target) {
		return (target == null) ? false: Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	protected void showNonFormattedEmailAlert() {
		alertDialog.setTitle(getResources().getString(R.string.bad_format_email));
		alertDialog.show();
	}
}
