/*
 * Holds the confirmation_interaction layout as its only child, inflated from the given context
 * with no parent and then added to this LinearLayout.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class ConfirmationView extends LinearLayout {

	public ConfirmationView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View confirmationInteractionView = li.inflate(R.layout.confirmation_interaction, null);
		
		this.addView(confirmationInteractionView);		
	}

}
