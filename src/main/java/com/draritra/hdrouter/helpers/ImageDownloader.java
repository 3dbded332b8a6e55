/*
 * Downloads a bitmap in the background from the first URL given to execute and shows it in the
 * ImageView on the UI thread. A failed download yields null and leaves the view as it was; a
 * successful one also makes the view visible.
 */
package com.draritra.hdrouter.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Descarga una imagen fuera del hilo principal y la muestra en el ImageView. Si la tarea se
 * cancela o la actividad ya se cierra, la imagen no se muestra.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "ImageDownloader";

    private Activity activity;
    private ImageView imageView;

    public ImageDownloader(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        try {
            // Only urls[0] is read, and any other URLs are ignored.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // The connect and read timeouts are 30000 ms each, that is 30 seconds.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and onPostExecute then skips
            // it.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
        } catch (IOException e) {
            // The error is only logged, and the task returns null.
            Log.e(TAG, "Error descargando la imagen: " + e.getMessage());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The bitmap is shown only if the download worked, the task was not cancelled and the
        // activity is not finishing.
        if (bitmap != null && !isCancelled() && !activity.isFinishing()) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
