package com.draritra.hdrouter.queue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.RouterTestCase;
import com.draritra.hdrouter.activity.MainActivity;
import com.draritra.hdrouter.model.Envio;
import com.fortysevendeg.android.swipelistview.SwipeListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The launcher screen and its two lists, opened and read as the user sees them. */
abstract class QueueTestCase extends RouterTestCase {

	ActivityController<MainActivity> controller;
	MainActivity main;
	private NetworkInfo network;

	/** Opens the launcher activity and waits for the uploads its queue starts. */
	void openMain() {
		waitForConfiguration();
		registerServices();
		Intent launch = application().getPackageManager().getLaunchIntentForPackage(application().getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		main = controller.get();
		waitFor(() -> !application().getSendingFile());
	}

	/** The user comes back to the main screen: the queue runs again. */
	void resume() {
		controller.pause().resume();
		waitFor(() -> !application().getSendingFile());
	}

	/** Takes the phone's network away, or gives it back. */
	void online(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			network = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}

	/** The list of a tab (0 pending, 1 sent), laid out. */
	SwipeListView list(int tab) {
		ListFragment fragment = (ListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		SwipeListView list = (SwipeListView) fragment.getListView();
		waitFor(() -> !list.isLayoutRequested());
		return list;
	}

	static View row(SwipeListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int icon(View view) {
		return shadowOf(((ImageView) view.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	/** The next screen the main activity started. */
	Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	static Envio envio(Intent intent) {
		return intent.getParcelableExtra("envio");
	}
}
