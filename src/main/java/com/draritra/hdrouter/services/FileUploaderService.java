/*
 * onPreExecute marks the application and the Envio as sending. doInBackground builds the location
 * fields and calls upload. onPostExecute clears both flags and refreshes the list, then either
 * hands the Envio to ManageActions and resumes the activity's queue, or shows the alert. upload is
 * static and package-visible, so AttachFileUploader reuses it with its own URL, its own content
 * type and an empty field map. upload writes the multipart body by hand; on HTTP 200 it applies
 * the response headers to the Envio and saves it.
 */
package com.draritra.hdrouter.services;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.MainActivity;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Envio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sube el fichero de un envío a la URL del router de la configuración, junto con su localización
 * si la tiene, y sigue con la pantalla que indica la respuesta. Se ejecuta con el diálogo de
 * progreso. Si la subida falla, se muestra la alerta y el envío queda pendiente.
 */
public class FileUploaderService extends AsyncTask<ProgressDialog, Void, Boolean> {

    private static final String TAG = "FileUploaderService";
    /**
     * Used both in the Content-Type header and in every part delimiter that upload writes.
     */
    private static final String BOUNDARY = "HDRouterBoundary";

    private MainActivity activity;
    private Envio envio;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private HDRouter application;

    public FileUploaderService(MainActivity activity, Envio envio, AlertDialog alertDialog) {
        this.activity = activity;
        this.envio = envio;
        this.alertDialog = alertDialog;
        this.application = (HDRouter) activity.getApplication();
    }

    @Override
    protected void onPreExecute() {
        // Set on the main thread before the background work starts; onPostExecute clears both
        // flags whether the upload succeeded or failed.
        application.setSendingFile(true);
        envio.setIsSending(true);
    }

    @Override
    protected Boolean doInBackground(ProgressDialog... params) {
        progressDialog = params[0];
        Boolean result = false;
        try {
            // LinkedHashMap keeps the parts in insertion order: latitude, longitude, time. Without
            // a location the map stays empty and only the file part is sent.
            Map<String, String> fields = new LinkedHashMap<String, String>();
            if (envio.getLocation() != null) {
                fields.put("latitude", String.valueOf(envio.getLocation().getLatitude()));
                fields.put("longitude", String.valueOf(envio.getLocation().getLongitude()));
                fields.put("time", String.valueOf(envio.getLocation().getTime()));
            }
            // The file is the Envio's stored folder plus its name; a missing file throws
            // FileNotFoundException, which is caught below, and the result stays false.
            result = upload(activity, envio, SystemHelpers.getConfiguration(activity).getUrl(),
                    new File(envio.getRuta_FicheroPGC(), envio.getNombre_FicheroPGC()), "application/octet-stream", fields);
        } catch (Exception e) {
            Log.e(TAG, "Error subiendo el envio: " + e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        application.setSendingFile(false);
        envio.setIsSending(false);
        // The list is refreshed in both outcomes, after the sending flag has been cleared.
        activity.refreshActualList();
        if (result) {
            ManageActions.processingEnvioDependingOnState(envio, activity);
            activity.processEnvioQueue();
        } else {
            alertDialog.setMessage(activity.getResources().getString(R.string.problems));
            alertDialog.setTitle(activity.getResources().getString(R.string.sorry));
            alertDialog.show();
        }
    }

    /**
     * Envía el fichero como la parte "file" de un formulario multipart, con los campos dados. Si
     * el servidor responde, aplica sus cabeceras al envío y lo guarda.
     *
     * @return true si el servidor respondió con HTTP 200.
     */
    static boolean upload(Context context, Envio envio, String url, File file, String contentType,
            Map<String, String> fields) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Two-minute limits (120000 ms) for connecting and for each read.
        conn.setConnectTimeout(120000);
        conn.setReadTimeout(120000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        // Each field becomes one part. For example, latitude 40.5 gives --HDRouterBoundary, CRLF,
        // Content-Disposition: form-data; name="latitude", a blank line, 40.5, then CRLF.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                    + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        // Copies the file in 8 KB chunks; read returns -1 at end of file, which ends the loop.
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        in.close();
        // The leading CRLF ends the file data, and the boundary followed by -- closes the body.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        // getResponseCode sends the request and waits for the reply. Any status other than 200,
        // including other 2xx codes, counts as a failure and nothing is saved.
        boolean received = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        if (received) {
            // The headers are applied before saving, so the stored row carries the server's
            // answer. If manageResponse throws, the IOException leaves upload before the save and
            // before disconnect.
            new ManageHeadersEnvio(conn.getHeaderFields()).manageResponse(envio);
            EnviosDataSource datasource = new EnviosDataSource(context);
            datasource.open();
            datasource.updateEnvio(envio);
            datasource.close();
        }
        conn.disconnect();
        return received;
    }
}
