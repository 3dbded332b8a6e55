/*
 * Runs the search described by the XML in the "SEARCH" extra and lists the matches. If a
 * connection exists, onCreate shows a progress bar and hands a SearchRequest to a RoboSpice
 * SpiceManager. That manager is started in onStart and told to stop in onStop.
 * SearchRequestListener hides the progress bar and parses the returned text with SearchSaxParser
 * into ResponseElements. Each element becomes one text line showing its description and code,
 * shown through CustomAdapter. With no connection, a no-connection message is shown instead; a
 * failed request shows a problems message.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.model.ResponseElement;
import com.draritra.hdrouter.parsers.SearchSaxParser;
import com.draritra.hdrouter.services.SearchRequest;
import com.draritra.hdrouter.styles.FontLoader;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class ResponsesActivity extends SherlockListActivity {

	private static final String TAG = "ResponsesActivity";
	private List<ResponseElement> responses;
	private ProgressBar progressBar;
	private TextView emptyText;
	private TextView notificationText;
	/**
	 * UncachedSpiceService runs requests without storing their results.
	 */
	private SpiceManager spiceManager = new SpiceManager(UncachedSpiceService.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		notificationText = (TextView) findViewById(R.id.notificationText);
		notificationText.setVisibility(View.GONE);

		// The list's empty view is kept so that a search with no matches can write its message
		// there.
		emptyText = (TextView) getListView().getEmptyView();

		getListView().setFocusable(Boolean.FALSE);

		// The XML was put under the same "SEARCH" key by SearchActivity; the code assumes the
		// intent carries extras.
		String xmlFile = (String) getIntent().getExtras().get("SEARCH");

		searchResponses(xmlFile);
		setTitle(getString(R.string.results).toUpperCase());

	}

	@Override
	protected void onStart() {
		spiceManager.start(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}

	private void searchResponses(String xml) {
		if (ConnectionHelpers.isConnected(this)) {
			progressBar.setVisibility(View.VISIBLE);
			SearchRequest request = new SearchRequest(xml, this);
			spiceManager.execute(request, new SearchRequestListener());

		} else {
			notificationText.setVisibility(View.VISIBLE);
			notificationText.setText(R.string.no_connection);
		}
	}

	/**
	 * Builds one display string per element, using the full description or, when that is empty,
	 * the short one, then a line break, "CODIGO:" and the code. For example, full "", short "Flu"
	 * and code "J10" give "Flu", a newline, "CODIGO:J10".
	 */
	private String[] getCriterionNamesVector(List<ResponseElement> criteriaList) {
		String list[] = new String[criteriaList.size()];
		for (int i = 0; i < criteriaList.size(); i++) {

			String textToShow = criteriaList.get(i).getFullDescription();
			if (textToShow.equals("")) {
				textToShow = criteriaList.get(i).getShortDescription();
			}

			textToShow = textToShow + System.getProperty("line.separator") + "CODIGO:" + criteriaList.get(i).getCode();
			list[i] = textToShow;
		}
		return list;
	}

	/**
	 * Inflates the row layout only when no recycled view is offered, and reuses convertView
	 * otherwise. The font, the size of 20 sp and the text are set on every call, because a reused
	 * row may show another position.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {

		Context context;
		String list[];
		int textViewResourceId;

		public CustomAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.textViewResourceId = textViewResourceId;
			this.list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				// The context must be an Activity, since the inflater is taken from it.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(textViewResourceId, parent, false);
			}

			TextView textview = (TextView) row.findViewById(R.id.simple_row_text);
			FontLoader.loadFont(textview, FontLoader.HoloFont.ROBOTO_LIGHT);
			textview.setTextSize(20);
			textview.setText(list[position]);

			return row;
		}
	}

	/**
	 * Both callbacks change views directly, and both hide the progress bar first so it never stays
	 * visible after the request ends.
	 */
	private final class SearchRequestListener implements RequestListener<String> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			progressBar.setVisibility(View.GONE);
			setProblemsView();
			Log.e(TAG, "Error: " + spiceException.getMessage());
		}

		@Override
		public void onRequestSuccess(String result) {
			progressBar.setVisibility(View.GONE);

			// A null result leaves the list as it was, with no message.
			if (result != null) {
				SearchSaxParser parser = new SearchSaxParser();

				responses =	parser.parse(result);

				// When parsing yields null or no elements, the no_results text is written into the
				// list's empty view instead of setting an adapter.
				if (responses != null && responses.size() > 0) {
					CustomAdapter adapter = new CustomAdapter(ResponsesActivity.this, R.layout.simple_list_item,
							getCriterionNamesVector(responses));

					setListAdapter(adapter);
				} else {
					emptyText.setText(R.string.no_results);
				}

			}

		}

	}

	/**
	 * Used for failed requests: it shows the problems text in the notification area and makes sure
	 * the progress bar is hidden.
	 */
	private void setProblemsView() {

		notificationText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		notificationText.setText(R.string.problems);

	}
}
