/*
 * Text-entry screen for web addresses: it sets a URI keyboard and replaces the send handler, so
 * input is sent only when it fully matches Android's WEB_URL pattern. Anything else brings up a
 * bad-format alert.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;

import com.draritra.hdrouter.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlInteractionActivity extends EditTextInteractionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValidUrl(editText.getText().toString()))
					try {
						callInteractionService(composeUrl(
								envio.getInteraction(),
								URLEncoder.encode(editText.getText().toString(), "UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				else
					showNonFormattedUrlAlert();
			}
		});
	}
	
	/**
	 * Null gives false; matches() needs the whole text to fit WEB_URL, not just a part of it.
	 */
	public final static boolean isValidUrl(CharSequence target){
		if (target==null)
			return false;
			
		return (Patterns.WEB_URL.matcher(target).matches());
	}

	protected void showNonFormattedUrlAlert() {

		alertDialog.setTitle(getResources()
				.getString(R.string.bad_format_url));

		alertDialog.show();

	}

}
