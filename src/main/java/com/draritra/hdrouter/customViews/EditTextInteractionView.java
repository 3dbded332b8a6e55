/*
 * Container for the edittext_interaction layout; the constructor inflates it parentless and adds
 * it, so callers reach its widgets with findViewById on this view.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class EditTextInteractionView extends LinearLayout {

	public EditTextInteractionView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View editTextInteractionView = li.inflate(R.layout.edittext_interaction, null);
		
		this.addView(editTextInteractionView);		
	}

}
