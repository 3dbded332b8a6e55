/*
 * Shows the interaction's values as checkboxes and sends the checked ones back as one value.
 * onCreate adds a MultiplesView, takes a one-character separator, splits the preselected and
 * available values with splitInOptions, and checks each box found among the preselected ones. The
 * send handler joins the checked texts with that same separator, URL-encodes them and hands the
 * URL from composeUrl to callInteractionService. With nothing checked it shows an alert instead,
 * and cancel just closes the screen.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.MultiplesView;
import com.draritra.hdrouter.model.Interaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MultiplesInteractionActivity extends InteractionActivity {

	private ViewGroup optionsGroup;
	private Button sendButton;
	private Button cancelButton;
	/**
	 * Shared by parsing and joining: splitInOptions may switch it to "|", and the send handler
	 * joins the answer with whatever value it holds by then.
	 */
	private String separator;
	private List<String> defaultOptions;
	private List<String> options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout v = (LinearLayout) findViewById(R.id.customView);

		MultiplesView multipleView = new MultiplesView(this);

		v.addView(multipleView);

		this.optionsGroup = (ViewGroup) multipleView.findViewById(R.id.options);
		this.sendButton = (Button) multipleView.findViewById(R.id.send);
		this.cancelButton = (Button) multipleView.findViewById(R.id.cancel);

		// Using the last char from the constraints as separator
		this.separator = envio
				.getInteraction()
				.getRouter_Interaction_Constraints()
				.substring(
						envio.getInteraction()
								.getRouter_Interaction_Constraints().length() - 1,
						envio.getInteraction()
								.getRouter_Interaction_Constraints().length());

		/* Split the preselected values. */
		this.defaultOptions = splitInOptions(envio.getInteraction()
				.getRouter_Interaction_Selected());

		/* Split the available values. */
		this.options = splitInOptions(envio.getInteraction()
				.getRouter_Interaction_Default());
		// The preselected values are split before the available ones, so a switch to "|" made on
		// them also governs the options. A box is checked only on an exact string match, e.g.
		// options [a,b,c] with selected [b] check only b.
		for (String opcion : options) {
			CheckBox checkBox = new CheckBox(this);
			checkBox.setText(opcion);
			RadioGroup.LayoutParams layoutParams;
			layoutParams = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			if (defaultOptions.contains(opcion))
				checkBox.setChecked(true);
			optionsGroup.addView(checkBox, layoutParams);
		}

		this.sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String selection = "";
					// Children are read in display order and each is cast to CheckBox, matching
					// the boxes added above. With ",", checking a and c builds "a,c,", which the
					// trim that follows cuts to "a,c".
					for (int i = 0; i < optionsGroup.getChildCount(); i++) {
						CheckBox op = (CheckBox) optionsGroup.getChildAt(i);
						if (op.isChecked()) {
							selection += op.getText();
							selection += separator;
						}
					}

					// Drop the trailing separator
					if (!selection.isEmpty())
						selection = selection.substring(0, selection.length() - 1);

					// UTF-8 is supported on every Java platform, so the catch only logs; "a,c" is
					// sent as "a%2Cc".
					if (!selection.isEmpty()) {
						callInteractionService(composeUrl(
								envio.getInteraction(),
								URLEncoder.encode(selection, "UTF-8")));

					} else
						showNonSelectionAlert();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		});

		this.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Splits on separator, falling back to "|" (and adopting it) when separator is absent. If
	 * that is also absent, the whole string is one option. The last piece runs to the end, so
	 * with "," both "a,b,c" and "a,b," work, giving [a,b,c] and [a,b]. Null gives an empty list.
	 */
	private List<String> splitInOptions(String list) {
		List<String> values = new ArrayList<String>();
		if (list != null) {
			/* Fall back to "|" when the current separator is not present. */
			int start = 0;
			int end = list.indexOf(separator);
			if (end < 0) {
				end = list.indexOf("|");
				if (end > 0)
					this.separator = "|";
				else
					values.add(list);
			}
			// Each pass takes list[start, end), moves start past the separator and finds the next
			// one. With no further separator, end becomes the list length so the last piece is
			// kept, and the loop stops once start reaches that length. For "a,b,c" the pieces are
			// (0,1), (2,3) and (4,5).
			while (end > 0 && start < list.length()) {
				values.add(list.substring(start, end));
				start = end + 1;
				end = list.indexOf(separator, start);
				if (end < 0) {
					end = list.length();
				}
			}
		}
		return values;
	}

	/**
	 * Adds the answer as VALUE, using "&" when base plus action already holds "?", e.g.
	 * "host/run?id=3" gives "host/run?id=3&VALUE=a%2Cc", and "host/run" gives
	 * "host/run?VALUE=a%2Cc".
	 */
	private String composeUrl(Interaction interaction, String answer) {
		String urlComplement = "?";
		String url = interaction.getRouter_Interaction_BaseURL() + interaction.getRouter_Interaction_Actions();
		if (url.contains(urlComplement)) {
			urlComplement = "&";
		} else{
			urlComplement = "?";
		}
		return (url + urlComplement  + "VALUE=" + answer );
	}

	/**
	 * Both message and title are set, so text left in the shared alertDialog by an earlier alert
	 * is replaced.
	 */
	protected void showNonSelectionAlert() {
		alertDialog.setMessage(getResources().getString(R.string.no_selection));
		alertDialog.setTitle(getResources()
				.getString(R.string.no_selection_title));
		alertDialog.show();
	}

}
