/*
 * Shows the pending Envio records from the local database in a swipeable list, and routes a tap on
 * a row to the screen that row's state needs. onActivityCreated loads the records into the
 * inherited envios list and builds the adapter from that same list. Swipe dismissals and refreshes
 * change that shared list and then notify the adapter. A tap on an unreceived record with no
 * interaction opens DetailActivity. Records with an interaction go through processingNextScreen,
 * which picks a confirmation dialog, the browser or the next interaction screen. Any other state
 * just slides the row open.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.draritra.hdrouter.EnviosAdapter;
import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.model.Envio;

public class PendingListActivity extends EnviosListFragment {

	private static final int AUTODISPLAY_URL_CONFIRMATION = 0;
	private static final int AUTODISPLAY_ENABLE = 1;

	private EnviosAdapter enviosAdapter;
	private SwipeListView list;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_pending, container, false);

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This must run before the adapter is built on the next lines, because the adapter is
		// given the envios list that this call assigns.
		loadDataFromDataBase();
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// MainActivity.
		MainActivity activity = (MainActivity) getActivity();
		enviosAdapter = new EnviosAdapter(activity, envios);

		list = (SwipeListView) getListView();
		getView().setBackgroundColor(getActivity().getBaseContext().getResources().getColor(R.color.grey));
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
			}

			@Override
			public void onStartClose(int position, boolean right) {
			}

			@Override
			public void onClickFrontView(int position) {
				processClickDependingOnState(position);
			}

			@Override
			public void onClickBackView(int position) {
				list.closeAnimate(position); // when you touch back view it
												// will close
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// The positions arrive in descending order, so removing higher indexes first keeps
				// the lower ones valid; for [5, 2], index 5 is removed before index 2.
				for (int position : reverseSortedPositions) {
					envios.remove(position);
				}
				enviosAdapter.notifyDataSetChanged();
			}

		});
		list.setAdapter(enviosAdapter);

	}

	/**
	 * Each call opens its own data source and closes it again. It replaces the envios reference
	 * rather than refilling the old list, so an adapter holding the previous list has to be handed
	 * the new one.
	 */
	public void loadDataFromDataBase() {
		EnviosDataSource datasource = new EnviosDataSource(getActivity().getBaseContext());
		datasource.open();
		envios = datasource.getEnviosPendientes();
		datasource.close();
	}

	private void processClickDependingOnState(int position) {
		switch (envios.get(position).getCurrentState()) {
		case NOTRECEIVED:
			// A record with no interaction gets the plain detail screen.
			if (envios.get(position).getInteraction() == null) {
				// this is the activity that handle and display a regular
				// advice.
				Intent i = new Intent(getActivity(), DetailActivity.class);
				// With CLEAR_TOP, if DetailActivity is already in the task, the activities above
				// it are cleared instead of a second copy being stacked.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("envio", envios.get(position));
				startActivity(i);

			} else {
				// when a message has interaction, is needed a new activity to
				// display it properly.
				processingNextScreen(envios.get(position), getActivity());
			}
			break;

		case INTERACTIONSPENDING:
			processingNextScreen(envios.get(position), getActivity());
			break;

		default:
			// States other than the two above only reveal the row's back view.
			list.openAnimate(position);
			break;
		}
	}

	private void processingNextScreen(Envio nextEnvio, Activity activity) {
		// Both URLs must be present, and the autodisplay value is read as an integer: 0 asks for
		// confirmation and 1 opens the browser directly. For example, a commit URL with
		// autodisplay "1" goes straight to the browser, while any other value or a missing URL
		// continues to the next interaction.
		if (nextEnvio.getRouter_Commit_URL() != null && nextEnvio.getRouter_Autodisplay_URL() != null
				&& Integer.valueOf(nextEnvio.getRouter_Autodisplay_URL()) == AUTODISPLAY_URL_CONFIRMATION) {
			displayConfirmationDialog(nextEnvio, activity);
		} else if (nextEnvio.getRouter_Commit_URL() != null && nextEnvio.getRouter_Autodisplay_URL() != null
				&& Integer.valueOf(nextEnvio.getRouter_Autodisplay_URL()) == AUTODISPLAY_ENABLE) {
			displayUrlOnBrowser(nextEnvio, activity);
		} else

		{
			continueWithNextInteraction(nextEnvio, activity);

		}
	}

	private void continueWithNextInteraction(Envio nextEnvio, Activity activity) {
		// InteractionActivityFactory chooses the target activity class for this Envio, and the
		// Envio itself travels as the "envio" extra.
		Intent activityIntent = new Intent(activity, InteractionActivityFactory.getInteractionActivity(nextEnvio));
		activityIntent.putExtra("envio", nextEnvio);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(activityIntent);
	}

	private void displayUrlOnBrowser(Envio nextEnvio, Activity activity) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		// The page opened is the commit URL; the autodisplay value only chose this branch.
		browserIntent.setData(Uri.parse(nextEnvio.getRouter_Commit_URL()));
		activity.startActivity(browserIntent);
	}

	/**
	 * Ok opens the commit URL in the browser, and Cancel skips the page and continues to the
	 * interaction screen, so either button moves the flow forward.
	 */
	private void displayConfirmationDialog(final Envio nextEnvio, final Activity activity) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(activity.getResources().getString(R.string.password));
		alertDialogBuilder.setTitle(activity.getResources().getString(R.string.open_browser));
		alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				displayUrlOnBrowser(nextEnvio, activity);
			}
		});

		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				continueWithNextInteraction(nextEnvio, activity);
			}
		});

		alertDialogBuilder.show();
	}

	@Override
	public void refreshFromDataBase() {
		loadDataFromDataBase();
		enviosAdapter.setEnvios(envios);
		enviosAdapter.notifyDataSetChanged();
	}

	@Override
	public EnviosAdapter getEnviosAdapter() {
		return enviosAdapter;
	}

	@Override
	public void setEnviosAdapter(EnviosAdapter enviosAdapter) {
		this.enviosAdapter = enviosAdapter;
	}
}
