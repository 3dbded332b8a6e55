/*
 * Walks the search flow against the test server: options list, optional criteria list, a form
 * built at runtime, and the results list. rows reads each list's rows through its adapter once
 * that adapter is set. tap and open take the next started intent, assert which screen it targets,
 * and build that activity with it. search fills the form's text fields in order and clicks its
 * last child. The last test removes connectivity through the shadow to check the no-connection
 * notice.
 */
package com.draritra.hdrouter.search;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RouterTestCase;
import com.draritra.hdrouter.activity.ResponsesActivity;
import com.draritra.hdrouter.activity.SearchActivity;
import com.draritra.hdrouter.activity.SearchOptionsActivity;
import com.draritra.hdrouter.activity.SecondLevelSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search: options, criteria, the form and its results. */
public class SearchTest extends RouterTestCase {

	@Before
	public void ready() {
		// Every test needs the configuration loaded and services registered before a screen opens.
		waitForConfiguration();
		registerServices();
	}

	/** The rows a list screen shows, once it has them. */
	private static List<String> rows(ListActivity screen) {
		// The adapter is set later, so reading it at once could give null.
		waitFor(() -> screen.getListAdapter() != null);
		ListAdapter adapter = screen.getListAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build each row anew, so rows beyond the visible
			// ones are read too.
			View row = adapter.getView(i, null, screen.getListView());
			rows.add(((TextView) row.findViewById(R.id.simple_row_text)).getText().toString());
		}
		return rows;
	}

	/** Taps the row and opens the screen it starts, checking which one it is. */
	private static <T extends Activity> T tap(ListActivity screen, String text, Class<T> next) {
		shadowOf(screen.getListView()).clickFirstItemContainingText(text);
		return open(screen, next);
	}

	private static <T extends Activity> T open(Activity screen, Class<T> next) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// A wrong target screen fails here rather than later in a cast.
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	/** Fills the form's text fields in order and presses its search button. */
	private static ResponsesActivity search(SearchActivity form, String... values) {
		// The values are matched to EditText children in order, and any other child is skipped.
		// Too few values throw an index error; too many fail the count check.
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.dinamicView);
		int next = 0;
		for (int i = 0; i < fields.getChildCount(); i++) {
			if (fields.getChildAt(i) instanceof EditText) {
				((EditText) fields.getChildAt(i)).setText(values[next++]);
			}
		}
		assertEquals(values.length, next);
		// The form's last child is clicked as its search button.
		fields.getChildAt(fields.getChildCount() - 1).performClick();
		return open(form, ResponsesActivity.class);
	}

	private static String notice(Activity screen) {
		TextView notice = (TextView) screen.findViewById(R.id.notificationText);
		// A hidden notice counts as no notice, even if it still holds text.
		return notice.getVisibility() == View.VISIBLE ? notice.getText().toString() : null;
	}

	/**
	 * Equipos has a single criterion, so it leads straight to the form. Instalaciones lists three
	 * criteria first. Searching by address with "mayor" and "Madrid" gives one result. Clearing
	 * the second field drops it from the next request, which then gives two results.
	 */
	@Test
	public void optionsCriteriaFormAndResults() {
		SearchOptionsActivity options = Robolectric.buildActivity(SearchOptionsActivity.class).setup().get();
		assertEquals(Arrays.asList("Instalaciones", "Equipos"), rows(options));
		// One criterion: straight to the form.
		tap(options, "Equipos", SearchActivity.class);

		SecondLevelSearchActivity criteria = tap(options, "Instalaciones", SecondLevelSearchActivity.class);
		assertEquals(Arrays.asList("POR CÓDIGO", "POR DIRECCIÓN", "POR TITULAR"), rows(criteria));
		SearchActivity form = tap(criteria, "POR DIRECCIÓN", SearchActivity.class);
		ResponsesActivity results = search(form, "mayor", "Madrid");
		assertEquals(Arrays.asList("Caldera de gas, revisión anual al día\nCODIGO:INS-0031"), rows(results));
		// a field cleared before the next search is no longer sent
		assertEquals(2, rows(search(form, "mayor", "")).size());
	}

	/**
	 * A search with no matches shows no_results as the empty view and never sets an adapter. With
	 * the network disconnected, both the results screen and a freshly opened options screen show
	 * no_connection.
	 */
	@Test
	public void noMatchesAndNoConnection() {
		SearchOptionsActivity options = Robolectric.buildActivity(SearchOptionsActivity.class).setup().get();
		rows(options);
		SearchActivity form = tap(options, "Equipos", SearchActivity.class);
		ResponsesActivity nothing = search(form, "XX-0000");
		TextView empty = (TextView) nothing.getListView().getEmptyView();
		waitFor(() -> empty.getText().toString().equals(nothing.getString(R.string.no_results)));
		assertEquals(null, nothing.getListAdapter());

		ConnectivityManager connectivity = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is present but in the DISCONNECTED state, rather than absent.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ResponsesActivity offline = search(form, "VL-88231");
		assertEquals(offline.getString(R.string.no_connection), notice(offline));
		options = Robolectric.buildActivity(SearchOptionsActivity.class).setup().get();
		assertEquals(options.getString(R.string.no_connection), notice(options));
	}
}
