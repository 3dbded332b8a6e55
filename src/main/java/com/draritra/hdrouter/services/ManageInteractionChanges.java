/*
 * Chooses the screen after an interaction answer has been stored, playing the alarm sound first
 * when flagged. The checks run in this order: NOTRECEIVED opens details; a commit URL with
 * autodisplay 0 asks for confirmation; a commit URL with autodisplay 1 opens the browser;
 * everything else opens the next interaction activity. Each path that leaves the current activity
 * also finishes it.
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
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Envio;

public class ManageInteractionChanges {

	private final static int AUTODISPLAY_URL_CONFIRMATION = 0;
	private final static int AUTODISPLAY_ENABLE = 1;

	public static void processingNextScreen(final Activity activity,
			Envio envio) {
		if (envio.getRouter_Alarm())
			SystemHelpers.playNotificationSound(activity.getApplicationContext());

		// NOTRECEIVED is checked first, so the detail screen wins even when a commit URL is
		// present.
		if (envio.getCurrentState() == Envio.SendingState.NOTRECEIVED) {
			Intent intent = new Intent(activity, DetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("envio", envio);
			activity.startActivity(intent);
			activity.finish();
		} else if (envio.getRouter_Commit_URL() != null
				&& envio.getRouter_Autodisplay_URL() != null
				&& Integer.valueOf(envio.getRouter_Autodisplay_URL()) == AUTODISPLAY_URL_CONFIRMATION) {
			displayConfirmationDialog(envio, activity);
		} else if (envio.getRouter_Commit_URL() != null
				&& envio.getRouter_Autodisplay_URL() != null
				&& Integer.valueOf(envio.getRouter_Autodisplay_URL()) == AUTODISPLAY_ENABLE) {
			displayUrlOnBrowser(envio, activity);
		} else {
			continueWithNextInteraction(activity, envio);
		}
	}

	/**
	 * finish removes the answered interaction screen from the back stack after the next one
	 * starts.
	 */
	private static void continueWithNextInteraction(Activity activity,
			Envio envio) {
		Intent intent = new Intent(activity,
				InteractionActivityFactory.getInteractionActivity(envio));
		intent.putExtra("envio", envio);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	private static void displayUrlOnBrowser(Envio envio,
			final Activity activity) {
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse(envio.getRouter_Commit_URL()));
		activity.startActivity(webIntent);
		activity.finish();
	}

	/**
	 * The current activity stays open while the dialog is shown. Either button then finishes it
	 * through displayUrlOnBrowser or continueWithNextInteraction.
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
						continueWithNextInteraction(activity, envio);
					}
				});
		alertDialogBuilder.show();
	}
}
