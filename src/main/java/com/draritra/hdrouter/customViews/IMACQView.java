/*
 * Inflates the photo_interaction layout with no parent and, when constructed, adds it as the only
 * child of this LinearLayout.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class IMACQView extends LinearLayout {

	public IMACQView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View imagesInteractionView = li.inflate(R.layout.photo_interaction, null);
		
		this.addView(imagesInteractionView);		
	}

}
