/*
 * Works as an AsyncTask. doInBackground fetches the document and parses it with
 * ConfigurationSaxParser; on success it stores the configuration as JSON, together with the URL,
 * in the "Configuracion" preferences. onPostExecute then runs on the main thread: it updates the
 * optional views or shows the alert, and on success calls HDRouter.updateLocationService. Called
 * with only the URL, as at application start, it works without any UI.
 */
package com.draritra.hdrouter.services;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Configuration;
import com.draritra.hdrouter.parsers.ConfigurationSaxParser;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Descarga el documento de configuración, lo guarda con la fecha de hoy junto con su URL y aplica
 * los nuevos ajustes. Los parámetros son, en orden, la URL y, desde la pantalla de ajustes, el
 * diálogo de progreso, el de alertas, el TextView de la fecha y el EditText de la URL. Si la
 * descarga o el análisis fallan, la configuración guardada no cambia.
 */
public class ConfigurationService extends AsyncTask<Object, Void, Configuration> {

    private static final String TAG = "ConfigurationService";

    private Application application;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private TextView dateTextView;
    private EditText urlEditText;
    private String url;

    public ConfigurationService(Application application) {
        this.application = application;
    }

    @Override
    protected Configuration doInBackground(Object... params) {
        // Kept in a field because onPostExecute writes it back into the EditText.
        url = (String) params[0];
        // The extra parameters come as one block: with more than one, all four views must be
        // present with these types, or the casts throw outside the try.
        if (params.length > 1) {
            progressDialog = (ProgressDialog) params[1];
            alertDialog = (AlertDialog) params[2];
            dateTextView = (TextView) params[3];
            urlEditText = (EditText) params[4];
        }
        Configuration configuration = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // 30-second limits for connecting and for each read; a timeout ends in the catch
            // below.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            configuration = new ConfigurationSaxParser().parse(in);
            in.close();
            conn.disconnect();
        } catch (Exception e) {
            // Any failure, including a parse error, leaves configuration null, so nothing is
            // stored below.
            Log.e(TAG, "Error descargando la configuración: " + e);
        }
        if (configuration != null) {
            configuration.setDate(new Date());
            String json = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().toJson(configuration);
            // commit() writes synchronously on this background thread, so the stored values are in
            // place before onPostExecute runs or a caller of get() resumes.
            application.getSharedPreferences("Configuracion", Context.MODE_PRIVATE).edit()
                    .putString("Configuration", json)
                    .putString("ConfigurationUrl", url)
                    .commit();
        }
        return configuration;
    }

    @Override
    protected void onPostExecute(Configuration configuration) {
        // These view fields are null when the task was started with the URL alone.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (configuration == null) {
            if (alertDialog != null) {
                alertDialog.setMessage(application.getString(R.string.problems));
                alertDialog.setTitle(application.getString(R.string.sorry));
                alertDialog.show();
            }
        } else {
            if (dateTextView != null) {
                // The shown date is read back from the stored configuration, not from the returned
                // object.
                dateTextView.setText(application.getString(R.string.last_configuration_date) + " "
                        + DateHelpers.dateToVisibleStringWithHour(SystemHelpers.getConfiguration(application).getDate()));
                // urlEditText is only touched inside the dateTextView check, since both come from
                // the same block of parameters.
                urlEditText.setText(url);
            }
            ((HDRouter) application).updateLocationService();
        }
    }
}
