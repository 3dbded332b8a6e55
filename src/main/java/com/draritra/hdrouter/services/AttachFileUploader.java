package com.draritra.hdrouter.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.model.Envio;

import java.io.File;
import java.util.Collections;

/**
 * Sube el fichero de envio.getLastFilePath() como respuesta a una interacción y sigue con la
 * pantalla siguiente. Los parámetros son la URL, el diálogo de progreso y el de alertas. La foto
 * de una interacción IMACQ se envía como imagen JPEG; cualquier otro fichero, como datos.
 */
public class AttachFileUploader extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = "AttachFileUploader";

    private Activity activity;
    private Envio envio;
    private Boolean isPhoto;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    public AttachFileUploader(Activity activity, Envio envio, Boolean isPhoto) {
        this.activity = activity;
        this.envio = envio;
        this.isPhoto = isPhoto;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        progressDialog = (ProgressDialog) params[1];
        alertDialog = (AlertDialog) params[2];
        Boolean result = false;
        try {
            result = FileUploaderService.upload(activity, envio, (String) params[0], new File(envio.getLastFilePath()),
                    isPhoto ? "image/jpeg" : "application/octet-stream", Collections.<String, String>emptyMap());
            if (result) {
                ((HDRouter) activity.getApplication()).setShouldReloadList(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error subiendo el fichero: " + e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        if (result) {
            ManageInteractionChanges.processingNextScreen(activity, envio);
        } else {
            alertDialog.setMessage(activity.getResources().getString(R.string.problems));
            alertDialog.setTitle(activity.getResources().getString(R.string.sorry));
            alertDialog.show();
        }
    }
}
