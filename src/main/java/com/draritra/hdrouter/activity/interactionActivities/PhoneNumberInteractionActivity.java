/*
 * Reuses the parent's text-entry screen and, after its onCreate, switches the field to
 * phone-number input, bringing up a dialer-style keyboard.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.text.InputType;

public class PhoneNumberInteractionActivity extends EditTextInteractionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		editText.setInputType(InputType.TYPE_CLASS_PHONE);

	}

}
