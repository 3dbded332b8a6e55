/*
 * Holds the multiple_interaction layout as its only child; MultiplesInteractionActivity looks up
 * its options, send and cancel views by id through this wrapper.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class MultiplesView extends LinearLayout {

	public MultiplesView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View multipleInteractionView = li.inflate(R.layout.multiple_interaction, null);
		
		this.addView(multipleInteractionView);		
	}

}
