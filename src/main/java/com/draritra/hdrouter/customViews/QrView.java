/*
 * Wraps the qr_interaction layout, whose scan, send and result views QrInteractionActivity finds
 * by id after adding this view.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class QrView extends LinearLayout {

	public QrView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View qrView = li.inflate(R.layout.qr_interaction, null);
		
		this.addView(qrView);		
	}

}
