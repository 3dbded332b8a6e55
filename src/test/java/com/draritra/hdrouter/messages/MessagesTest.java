package com.draritra.hdrouter.messages;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RouterTestCase;
import com.draritra.hdrouter.activity.MessageDetailActivity;
import com.draritra.hdrouter.activity.MessageListActivity;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.AlertMessage;
import com.draritra.hdrouter.model.Configuration;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alert messages: tabs loaded from the server's SOAP service, the detail's marks, the map. */
public class MessagesTest extends RouterTestCase {

	private static ListFragment tab(MessageListActivity activity, int position) {
		return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** The ids a tab lists, top to bottom; null while it has no list. */
	private static List<Integer> ids(MessageListActivity activity, int position) {
		ListAdapter adapter = tab(activity, position).getListAdapter();
		if (adapter == null) {
			return null;
		}
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((AlertMessage) adapter.getItem(i)).getId());
		}
		return ids;
	}

	@Test
	public void tabsListMessagesAndDetailMarksSeenAndAccepted() {
		waitForConfiguration();
		ActivityController<MessageListActivity> list = Robolectric.buildActivity(MessageListActivity.class).setup();
		MessageListActivity activity = list.get();
		waitFor(() -> ids(activity, 0) != null);
		// messages.txt: 2 and 1 pending (newest first), 3 accepted, 4 inactive.
		assertEquals(Arrays.asList(2, 1), ids(activity, 0));
		assertEquals(Arrays.asList(3), ids(activity, 1));

		shadowOf(tab(activity, 0).getListView()).clickFirstItemContainingText("Alcalá de Henares");
		Intent open = shadowOf(activity).getNextStartedActivity();
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		waitFor(() -> server.marks().contains("2:VISTO"));
		TextView address = (TextView) detail.findViewById(R.id.address);
		assertEquals("Calle Mayor 3, 28801 Alcalá de Henares", address.getText().toString());

		View accept = detail.findViewById(R.id.acept);
		accept.performClick();
		waitFor(() -> accept.getVisibility() == View.GONE);
		assertTrue(server.marks().contains("2:ACEPTADO"));

		address.performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("Calle Mayor 3, 28801 Alcalá de Henares", map.getData().getQueryParameter("q"));

		// Back on the list, the accepted message has moved tabs.
		list.pause().resume();
		waitFor(() -> true);
		assertEquals(Arrays.asList(1), ids(activity, 0));
		assertEquals(Arrays.asList(2, 3), ids(activity, 1));

		// A push message clears the stored list; recreated, the activity loads it into the tabs it shows.
		application().setMessages(null);
		list.recreate();
		waitFor(() -> ids(list.get(), 0) != null);
		assertEquals(Arrays.asList(1), ids(list.get(), 0));
	}

	@Test
	public void unreachableServerShowsProblems() throws Exception {
		waitForConfiguration();
		ServerSocket socket = new ServerSocket(0);
		Configuration configuration = SystemHelpers.getConfiguration(application());
		configuration.setUrlGcmRegisterService("http://127.0.0.1:" + socket.getLocalPort() + "/soap");
		socket.close();
		application().getSharedPreferences("Configuracion", 0).edit().putString("Configuration",
				new GsonBuilder().setDateFormat("yyyy-MM-dd").create().toJson(configuration)).commit();

		// On a phone the first layout (which creates both tabs) comes before the loader's answer;
		// setup() would let the immediate refusal through first, so lay out before resuming.
		MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class)
				.create().start().visible().resume().get();
		for (int position = 0; position < 2; position++) {
			TextView notice = (TextView) tab(activity, position).getView().findViewById(R.id.notificationText);
			waitFor(() -> notice.getVisibility() == View.VISIBLE);
			assertEquals(activity.getString(R.string.problems), notice.getText().toString());
		}
	}
}
