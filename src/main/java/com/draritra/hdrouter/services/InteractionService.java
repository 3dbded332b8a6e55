/*
 * Runs one GET request off the main thread for an envio, copies the response headers onto that
 * envio, stores it, and then routes the user onward from the UI thread. doInBackground unpacks
 * four positional parameters into fields. onPostExecute later reads those fields to dismiss the
 * progress dialog and either show the alert or hand the envio to
 * ManageInteractionChanges.processingNextScreen. A non-200 status and a caught IOException both
 * end as false. A stored envio also flags the application so its list gets reloaded.
 */
package com.draritra.hdrouter.services;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.model.Envio;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InteractionService extends AsyncTask<Object, Void, Boolean> {

	private Envio envio;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private InteractionActivity interactionActivity;

	public InteractionService(InteractionActivity interactionActivity) {
		this.interactionActivity = interactionActivity;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// Starts as false so that an IOException caught below still yields a failure result.
		Boolean state = false;
		try {
			// Parameters are positional: index 0 is the envio, 1 the progress dialog, 2 the alert
			// dialog and 3 the URL string. They are kept in fields because onPostExecute needs
			// them on the UI thread.
			envio = (Envio) params[0];
			progressDialog = (ProgressDialog) params[1];
			alertDialog = (AlertDialog) params[2];
			state = downloadUrl((String) params[3]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return state;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		if (!result)
			showProblemsAlert();
		else
			ManageInteractionChanges.processingNextScreen(interactionActivity,
					envio);
	}

	/**
	 * Both timeouts are 120000 ms, which is two minutes each. Only HTTP 200 counts as success.
	 * ManageHeadersEnvio throws IOException when router-commit-ash is missing, so nothing is saved
	 * in that case.
	 */
	private Boolean downloadUrl(String myurl) throws IOException {
		Boolean result = false;
		URL url = new URL(myurl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(120000);
		conn.setConnectTimeout(120000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			ManageHeadersEnvio manager = new ManageHeadersEnvio(
					conn.getHeaderFields());
			envio = manager.manageResponse(envio);
			// Saving happens only after the headers were parsed without an exception.
			saveEnvioOnDataBase(envio);
			result = true;
		}
		return result;
	}

	private void showProblemsAlert() {
		alertDialog.setMessage(interactionActivity.getResources().getString(
				R.string.problems));
		alertDialog.setTitle(interactionActivity.getResources().getString(
				R.string.sorry));
		alertDialog.show();
	}

	/**
	 * Opens the data source, writes the updated envio and closes it, then marks the application
	 * list as stale.
	 */
	private void saveEnvioOnDataBase(Envio envio) {
		EnviosDataSource datasource = new EnviosDataSource(interactionActivity);
		datasource.open();
		datasource.updateEnvio(envio);
		datasource.close();

		((HDRouter) interactionActivity.getApplication())
				.setShouldReloadList(true);
	}

}
