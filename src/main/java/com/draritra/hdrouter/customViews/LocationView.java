/*
 * Wraps the location_interaction layout, inflated from the given context with no parent and
 * attached as this LinearLayout's one child.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class LocationView extends LinearLayout {

	public LocationView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View locationInteractionView = li.inflate(R.layout.location_interaction, null);
		
		this.addView(locationInteractionView);		
	}

}
