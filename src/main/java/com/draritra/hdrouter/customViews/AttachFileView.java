/*
 * Wraps the attach_file_interaction layout: the constructor inflates it with no parent and adds it
 * as the single child of this LinearLayout.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class AttachFileView extends LinearLayout {

	public AttachFileView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View attachFileInteractionView = li.inflate(R.layout.attach_file_interaction, null);
		
		this.addView(attachFileInteractionView);		
	}

}
