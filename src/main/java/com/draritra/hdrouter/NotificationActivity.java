/*
 * An activity that finishes itself during onCreate, so launching it shows no screen.
 */
package com.draritra.hdrouter;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
