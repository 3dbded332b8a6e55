/*
 * A LinearLayout whose only child is the aceptar_interaction layout, inflated with a null root so
 * that root's layout attributes are not applied.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class AceptarView extends LinearLayout {

	public AceptarView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View aceptarInteractionView = li.inflate(R.layout.aceptar_interaction, null);
		
		this.addView(aceptarInteractionView);		
	}

}
