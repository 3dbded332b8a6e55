/*
 * Yes/no confirmation screen that fills a radio group with the fixed options "SI" and "NO" and
 * pre-checks those named in the interaction's default string. The chosen answer is sent as the
 * VALUE parameter of the interaction URL. splitInOptions turns the default into a list using
 * separator, which onCreate sets to "|" before calling it. Pressing send with nothing checked
 * shows the no-selection alert, and cancel just finishes.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.MultipleView;
import com.draritra.hdrouter.model.Interaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfirmationInteractionActivity extends InteractionActivity {

    private Button sendButton;
    private Button cancelButton;
    private List<String> defaultOptions;
    /**
     * The labels shown to the user; "SI" is sent as "YES" and "NO" is sent as is.
     */
    private List<String> options = new ArrayList<String> (Arrays.asList("SI", "NO"));
    private String separator;

    private RadioGroup optionsGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout v = (LinearLayout) findViewById(R.id.customView);

        MultipleView multipleView = new MultipleView(this);
        v.addView(multipleView);

        optionsGroup = (RadioGroup) multipleView.findViewById(R.id.options);

        sendButton = (Button) multipleView.findViewById(R.id.send);
        cancelButton = (Button) multipleView.findViewById(R.id.cancel);

        // Must be set before splitInOptions runs, since the split searches for this separator.
        separator = "|";
        defaultOptions = splitInOptions(envio.getInteraction().getRouter_Interaction_Default());

        // Add options elements
        for (String op:options){
            RadioButton rb = new RadioButton(this);
            rb.setText(op);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // A RadioGroup gives an id to a child added without one, so the check below can use
            // rb.getId() only after addView. If the default names both options, the later "NO"
            // check replaces "SI", since a group keeps one checked button.
            optionsGroup.addView(rb, params);

            if(defaultOptions.contains(op)){
                optionsGroup.check(rb.getId());
            }
        }


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With nothing checked the group returns -1, findViewById finds no view, and
                    // the null branch shows the alert.
                    RadioButton optionSelectedButton = (RadioButton)findViewById(optionsGroup.getCheckedRadioButtonId());
                    if(optionSelectedButton != null){
                        String selectionText = optionSelectedButton.getText().toString();
                        if (selectionText.equals("SI")){
                            selectionText = "YES";
                        }
                        callInteractionService(composeUrl(envio.getInteraction(), URLEncoder.encode(selectionText, "UTF-8")));
                    }else{
                        showNonSelectionAlert();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reuses the inherited alertDialog, replacing its title and message each time.
     */
    protected void showNonSelectionAlert(){
        alertDialog.setMessage(getResources().getString(R.string.no_selection));
        alertDialog.setTitle(getResources().getString(R.string.no_selection_title));
        alertDialog.show();
    }


    /**
     * Splits on separator, and a null input gives an empty list. "SI" gives [SI]; "SI|NO" gives
     * [SI, NO] by stepping index past each separator and using the string end after the last;
     * "SI|" gives [SI]; "SI||NO" gives [SI, "", NO]. A leading "|", as in "|SI", gives an empty
     * list because the loop needs startIndex above 0.
     */
    private List<String> splitInOptions(String in){
        List<String> result = new ArrayList<String>();
        if (in != null) {
            int index = 0;
            int startIndex = in.indexOf(separator);
            if (startIndex < 0) {
                startIndex = in.indexOf("|");
                if (startIndex > 0) {
                    this.separator = "|";
                } else {
                    result.add(in);
                }
            }
            while (startIndex > 0 && index < in.length()) {
                result.add(in.substring(index, startIndex));
                index = startIndex + 1;
                startIndex = in.indexOf(this.separator, index);
                if (startIndex < 0) {
                    // The end of the string stands in for a separator so the last piece is added.
                    startIndex = in.length();
                }
            }
        }

        return result;
    }

    /**
     * Uses "&" after an existing "?", else "?"; the answer arrives already URL-encoded and is
     * appended unchanged.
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
