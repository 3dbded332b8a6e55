/*
 * Interaction screen that adds an AceptarView to the shared customView container and, when the
 * send button is pressed, calls the interaction service with a fixed answer. composeUrl appends
 * that answer as a VALUE parameter to the interaction's base URL plus actions.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.AceptarView;
import com.draritra.hdrouter.model.Interaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AceptarInteractionActivity extends InteractionActivity{
    
    private Button sendButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout v = (LinearLayout)findViewById(R.id.customView);
		
		AceptarView aceptarView = new AceptarView(this);
		v.addView(aceptarView);
		
		sendButton = (Button) aceptarView.findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        try {
                    // The answer sent is always the literal "NO", URL-encoded before composeUrl
                    // sees it.
                    String selectionText = "NO";
		            callInteractionService(composeUrl(envio.getInteraction(), URLEncoder.encode(selectionText, "UTF-8")));
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        }
		        
		    }
		});
	}
	
    /**
     * Uses "&" if the base-plus-actions string already has a "?", otherwise "?"; e.g. actions
     * "act?id=7" give "...act?id=7&VALUE=NO", while "act" gives "...act?VALUE=NO". The value is
     * appended as given, so callers encode it.
     */
    private String composeUrl(Interaction interaction, String userAnswerString){
        String urlComplement = "?";
        String urlString = interaction.getRouter_Interaction_BaseURL()+interaction.getRouter_Interaction_Actions();
        if(urlString.contains(urlComplement)){
            urlComplement = "&";
        }
        urlString += urlComplement+"VALUE=" + userAnswerString;
        return urlString;
    }	
}
