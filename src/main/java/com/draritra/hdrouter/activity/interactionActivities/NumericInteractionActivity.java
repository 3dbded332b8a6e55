/*
 * Reuses the parent's text-entry screen and, once its onCreate has run, limits the field's
 * keyboard and input to plain numbers.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.text.InputType;

public class NumericInteractionActivity extends EditTextInteractionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		editText.setInputType(InputType.TYPE_CLASS_NUMBER);

	}

}
