/*
 * Decides what follows once an envio's state is known: the browser with the commit URL, a
 * confirmation dialog before that, the next interaction activity, the detail screen, or a refresh
 * of the main list. processingEnvioDependingOnState is the only public entry. It plays a
 * notification sound when the alarm flag is set, then branches on shouldOpenUrl and the envio's
 * sending state. Autodisplay fields are numeric strings: 0 asks the user for confirmation and -1
 * disables display.
 */
package com.draritra.hdrouter.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.DetailActivity;
import com.draritra.hdrouter.activity.InteractionActivityFactory;
import com.draritra.hdrouter.activity.MainActivity;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Envio;

public class ManageActions {

	private final static int AUTODISPLAY_URL_CONFIRMATION = 0;
	private final static int AUTODISPLAY_DISABLE = -1;

	public static void processingEnvioDependingOnState(Envio envio,
			Activity activity) {
		if (envio.getRouter_Alarm())
			SystemHelpers.playNotificationSound(activity.getApplicationContext());

		// A URL opens only when shouldOpenUrl agrees and the state is not SENTBUTNOTOK.
		// Autodisplay "0" asks first. Any other allowed value, or none at all, goes straight to
		// the browser. Example: commit URL set and autodisplay "1" leads to displayUrlOnBrowser.
		if (shouldOpenUrl(envio)
				&& envio.getCurrentState() != Envio.SendingState.SENTBUTNOTOK) {
			if (envio.getRouter_Autodisplay_URL() != null
					&& Integer.valueOf(envio.getRouter_Autodisplay_URL()) == AUTODISPLAY_URL_CONFIRMATION)
				displayConfirmationDialog(envio, activity);
			else
				displayUrlOnBrowser(envio, activity);
		} else
			keepWithNextScreen(envio, activity);
	}

	private static void keepWithNextScreen(Envio envio, Activity activity) {
		// A pending interaction opens the activity class chosen by InteractionActivityFactory,
		// with the envio under the "envio" extra. FLAG_ACTIVITY_CLEAR_TOP brings an instance
		// already in the task forward and clears the activities above it.
		if (envio.getCurrentState() == Envio.SendingState.INTERACTIONSPENDING) {
			Intent intent = new Intent(activity,
					InteractionActivityFactory.getInteractionActivity(envio));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("envio", envio);
			activity.startActivity(intent);
		} else
			displayDetailsAccordingtoAutodisplayMessage(envio, activity);
	}

	private static void displayDetailsAccordingtoAutodisplayMessage(
			Envio envio, Activity activity) {
		// A message autodisplay other than -1 opens DetailActivity. When it is null or -1, only a
		// MainActivity caller gets its list refreshed, and any other caller sees nothing happen.
		if (envio.getRouter_Autodisplay_Message() != null
				&& Integer.valueOf(envio.getRouter_Autodisplay_Message()) != AUTODISPLAY_DISABLE)
			displayDetailActivity(envio, activity);
		else if (activity.getClass().equals(MainActivity.class))
			((MainActivity) activity).refreshActualList();
	}
	
	private static void displayDetailActivity(Envio envio, Activity activity) {
		Intent intent = new Intent(activity, DetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("envio", envio);
		activity.startActivity(intent);
	}

	/**
	 * True whenever a commit URL exists and the URL autodisplay is absent or not -1. Examples: URL
	 * with autodisplay null gives true, URL with "-1" gives false, no URL gives false.
	 */
	private static Boolean shouldOpenUrl(Envio envio) {
		Boolean openUrl = false;
		if (envio.getRouter_Commit_URL() != null
				&& envio.getRouter_Autodisplay_URL() == null)
			openUrl = true;

		if (envio.getRouter_Commit_URL() != null
				&& envio.getRouter_Autodisplay_URL() != null
				&& Integer.valueOf(envio.getRouter_Autodisplay_URL()) != AUTODISPLAY_DISABLE)
			openUrl = true;
		return openUrl;
	}

	private static void displayUrlOnBrowser(Envio envio,
			final Activity activity) {
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse(envio.getRouter_Commit_URL()));
		activity.startActivity(webIntent);
	}

	/**
	 * Ok opens the browser. Cancel falls back to keepWithNextScreen, so declining the browser
	 * still moves the flow forward.
	 */
	private static void displayConfirmationDialog(final Envio envio,
			final Activity activity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder.setTitle(activity.getResources().getString(
				R.string.password));
		alertDialogBuilder.setTitle(activity.getResources().getString(
				R.string.open_browser));
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						displayUrlOnBrowser(envio, activity);
					}
				});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						keepWithNextScreen(envio, activity);
					}
				});
		alertDialogBuilder.show();
	}
}
