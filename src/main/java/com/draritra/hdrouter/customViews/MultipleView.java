/*
 * Inflates multiple_interaction, the same layout MultiplesView uses, with no parent and adds it as
 * the single child of this LinearLayout.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class MultipleView extends LinearLayout {

	public MultipleView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View multipleInteractionView = li.inflate(R.layout.multiple_interaction, null);
		
		this.addView(multipleInteractionView);		
	}

}
