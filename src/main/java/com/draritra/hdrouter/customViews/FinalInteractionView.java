/*
 * LinearLayout carrying the final_interaction layout, which its constructor inflates without a
 * parent and adds as the sole child.
 */
package com.draritra.hdrouter.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;

public class FinalInteractionView extends LinearLayout {

	public FinalInteractionView(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		
		View finalView = li.inflate(R.layout.final_interaction, null);
		
		this.addView(finalView);		
	}

}
