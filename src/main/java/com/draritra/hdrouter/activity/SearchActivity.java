/*
 * Builds a search form at run time from the Criterion passed in the "CRITERION" extra, then starts
 * ResponsesActivity with the search as XML. Each parameter gets a bold label, and an input field
 * is added only for parameters of type "text". A search button comes last. The editTexts array
 * runs parallel to the criterion's parameter list, so its index i is the parameter at index i, and
 * non-text slots stay null. search() gathers the non-empty inputs into values, keyed by their
 * Parameter, and has SearchXmlBuilder turn criterion and values into the XML that
 * ResponsesActivity receives.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.model.Criterion;
import com.draritra.hdrouter.model.Parameter;
import com.draritra.hdrouter.parsers.SearchXmlBuilder;
import com.draritra.hdrouter.styles.FontLoader;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends Activity {

	private LinearLayout dinamicViewBase;
	private final String TYPE_TEXT = "text";
	/**
	 * It has one slot per parameter, and a slot is null when its parameter has no input field.
	 */
	EditText editTexts[];
	/**
	 * It is cleared and refilled on every search, so only the current inputs reach the XML.
	 */
	Map<Parameter, String> values = new HashMap<Parameter, String>();
	private Criterion criterion;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		dinamicViewBase = (LinearLayout) findViewById(R.id.dinamicView);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		// The keyboard starts hidden and is switched to visible only when the first parameter has
		// an input field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle(getString(R.string.search).toUpperCase());

		criterion = (Criterion) getIntent().getExtras().get("CRITERION");
		// When the criterion is missing or has no parameters, the form stays empty, without even a
		// search button.
		if (criterion != null && criterion.getParameters() != null && !criterion.getParameters().isEmpty()) {

			TextView[] textviews = new TextView[criterion.getParameters().size()];
			editTexts = new EditText[criterion.getParameters().size()];
			for (int i = 0; i < criterion.getParameters().size(); i++) {
				textviews[i] = new TextView(this);
				textviews[i].setText(criterion.getParameters().get(i).getName().toUpperCase());
				dinamicViewBase.addView(applyTitleStylesToText(textviews[i]));

				if (criterion.getParameters().get(i).getType() != null
						&& criterion.getParameters().get(i).getType().equals(TYPE_TEXT)) {
					editTexts[i] = setEditorListener(new EditText(this));
					// Focus and the visible keyboard go only to a field at index 0; if the first
					// parameter is not text, nothing takes focus.
					if (i == 0) {
						editTexts[i].setFocusableInTouchMode(Boolean.TRUE);
						editTexts[i].requestFocus();
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
					dinamicViewBase.addView(applyStylesToText(editTexts[i]));
				}

			}

			Button searchButton = setButtonListener(new Button(this));
			searchButton.setText(getResources().getString(R.string.menu_search).toUpperCase());
			dinamicViewBase.addView(applyStylesToText(searchButton));
		}
	}

	private EditText setEditorListener(EditText editText) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL with a key-down event is the Enter key, which hides the keyboard.
				// Returning true consumes every editor action on the field.
				if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return true;
			}

		});
		return editText;
	}

	private Button setButtonListener(Button button) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		return button;
	}

	private TextView applyTitleStylesToText(TextView view) {
		view.setTextAppearance(this, R.style.form);
		FontLoader.loadFont(view, FontLoader.HoloFont.ROBOTO_BOLD);
		android.widget.LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixel values, giving labels space above and to the sides but none
		// below, so each label sits close to its field.
		l.setMargins(20, 20, 20, 0);
		view.setLayoutParams(l);
		return view;
	}

	private TextView applyStylesToText(TextView view) {
		view.setTextAppearance(this, R.style.form);
		FontLoader.loadFont(view, FontLoader.HoloFont.ROBOTO_LIGHT);
		android.widget.LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		l.setMargins(20, 5, 20, 10);
		view.setLayoutParams(l);
		return view;
	}

	private void search() {

		values.clear();
		// The loop runs over the parameter list and relies on editTexts having the same length,
		// which onCreate sets.
		for (int i = 0; i < criterion.getParameters().size(); i++) {
			// only text parameters have an input field
			if (editTexts[i] != null && editTexts[i].getText() != null
					&& !editTexts[i].getText().toString().equals("")) {
				values.put(criterion.getParameters().get(i), editTexts[i].getText().toString());
			}
		}

		// If every field is empty, nothing happens and no search screen opens.
		if (values.size() > 0) {
			SearchXmlBuilder xmlBuilder = new SearchXmlBuilder();
			String xmlFile = xmlBuilder.constructXml(criterion, values);
			Intent i = new Intent(this, ResponsesActivity.class);
			// The key must match the "SEARCH" extra that ResponsesActivity reads in onCreate.
			i.putExtra("SEARCH", xmlFile);
			startActivity(i);
		}

	}

}
