/*
 * Lets the user pick one option from radio buttons. The last character of the interaction's
 * constraints is the separator. The default string is split into the offered options and the
 * selected string into the options that start checked. Send submits the checked button's text, or
 * with nothing checked the raw selected string, or else shows a no-selection alert. Each answer is
 * URL-encoded and added as VALUE by composeUrl.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.MultipleView;
import com.draritra.hdrouter.model.Interaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MultipleInteractionActivity extends InteractionActivity {

	private Button sendButton;
	private Button cancelButton;
	private List<String> options;
	private List<String> defaultOptions;
	private String separator;
	private RadioGroup optionsGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		LinearLayout customLayout = (LinearLayout) findViewById(R.id.customView);
		
		MultipleView multipleView = new MultipleView(this);
		customLayout.addView(multipleView);

		optionsGroup = (RadioGroup) multipleView.findViewById(R.id.options);
		
		sendButton = (Button) multipleView.findViewById(R.id.send);
		cancelButton = (Button) multipleView.findViewById(R.id.cancel);
		
		// Must run before any splitInOptions call, which reads this field; constraints "ab;" give
		// ";".
		separator = envio.getInteraction().getRouter_Interaction_Constraints().substring(
						envio.getInteraction().getRouter_Interaction_Constraints().length()-1,
						envio.getInteraction().getRouter_Interaction_Constraints().length());

		// Runs before the options split because it may switch separator to "|", and that change
		// then applies to the options string too.
		defaultOptions = splitInOptions((envio.getInteraction().getRouter_Interaction_Selected()));

		options = splitInOptions(envio.getInteraction().getRouter_Interaction_Default());
		
		for(String option : options){
			
			RadioButton radioButton = new RadioButton(this); 
			radioButton.setText(option);
			LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		      optionsGroup.addView(radioButton, layoutparams);

		      // A RadioGroup keeps one button checked, so if several defaults match, the last
		      // match in option order stays checked.
		      if(defaultOptions.contains(option)){

		    	  optionsGroup.check(radioButton.getId());
		      }
		}
		
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					// With no button checked the id is -1 and the lookup gives null.
					RadioButton radioButton = (RadioButton) findViewById(optionsGroup.getCheckedRadioButtonId());
					if(radioButton != null){
					
						callInteractionService(composeUrl(envio.getInteraction(),URLEncoder.encode(radioButton.getText().toString(), "UTF-8")));
					}
					else{
						
						if(envio.getInteraction().getRouter_Interaction_Selected() != null){
						
							// Sends the whole selected string unsplit, even if it holds several
							// options.
							callInteractionService(composeUrl(envio.getInteraction(),URLEncoder.encode(envio.getInteraction().getRouter_Interaction_Selected(), "UTF-8")));
						}
						else{
							
							showNonSelectionAlert();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	protected void showNonSelectionAlert() {
		
		alertDialog.setMessage(getResources().getString(R.string.no_selection));
		alertDialog.setTitle(getResources().getString(R.string.no_selection_title));
		alertDialog.show();
	}

	/**
	 * Splits on separator, returning an empty list for null. "a;b;" with ";" gives end 1 and "a",
	 * then init 2, end 3 and "b", then init 4 reaches the length and stops, for [a, b]. If the
	 * separator is absent, "|" is used when found past position 0, or else the whole string is the
	 * only option.
	 */
	private List<String> splitInOptions(String optionString) {
		
		List<String> listOptions = new ArrayList<String>();
		if(optionString != null){
			int init = 0;
			int end = optionString.indexOf(separator);
			if(end < 0){
				
				end = optionString.indexOf("|");
				if(end > 0){
					
					separator = "|";
				}else{
					
					listOptions.add(optionString);
				}
			}
			while(end > 0 && init < optionString.length()){
				
				listOptions.add(optionString.substring(init, end));
				init = end+1;
				end = optionString.indexOf(separator, init);
				if(end < 0){
					end = optionString.length();
				}
			}
		}
		return listOptions;
	}


	/**
	 * Builds the same base-plus-actions URL as the text screen, adding VALUE after "?" or "&"
	 * depending on whether a "?" is already present.
	 */
	private String composeUrl(Interaction interaction, String userAnswerString) {
		
		String urlComplement = "?";
		
		String urlString = interaction.getRouter_Interaction_BaseURL()+interaction.getRouter_Interaction_Actions();
		if(urlString.contains(urlComplement)){
			urlComplement = "&";
		}
		
		return urlString + urlComplement + "VALUE=" + userAnswerString;
	}
	
}
