/*
 * Reuses the parent's text-entry screen and, after its onCreate, makes the field a text password
 * field so typed characters are hidden.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.text.InputType;

public class PasswordInteractionActivity extends EditTextInteractionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

	}

}
