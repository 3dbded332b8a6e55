/*
 * Takes a photo with the system camera and uploads it for the current interaction. The take button
 * deletes any earlier picture, stores a new timestamped file path on the envio and starts the
 * camera with that file as output. onActivityResult then decodes a small preview, shows the send
 * button and writes the envio through EnviosDataSource. The path lives on the envio, which
 * onSaveInstanceState puts in the bundle and onCreate reads back, so a recreated activity shows
 * the same picture. Send works only with a decoded bitmap and hands the URL and inherited dialogs
 * to AttachFileUploader when connected.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.IMACQView;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.Interaction;
import com.draritra.hdrouter.services.AttachFileUploader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IMACQInteractionActivity extends InteractionActivity {

    /**
     * getOutputMediaFile makes a file only for this type; any other type gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    private Button takePictureButton;
    private Button sendPictureButton;
    private ImageView pictureImageView;
    /**
     * The decoded preview; the send button acts only while this is non-null.
     */
    private Bitmap bitmap;

    private Uri fileUri;

    // Activity request codes
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity takes the envio it saved, which holds the path of the picture.
        if (savedInstanceState != null && savedInstanceState.containsKey("envio"))
            envio = savedInstanceState.getParcelable("envio");

        LinearLayout customLayout = (LinearLayout) findViewById(R.id.customView);
        IMACQView photoView = new IMACQView(this);

        takePictureButton = (Button) photoView.findViewById(R.id.take_picture);
        sendPictureButton = (Button) photoView.findViewById(R.id.send);
        pictureImageView = (ImageView) photoView.findViewById(R.id.camera);

        customLayout.addView(photoView);

        takePictureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Cleared first so that send stays inert until a new picture has been decoded.
                bitmap = null;
                if(envio.getLastFilePath() != null){

                    // The old file is deleted and the cleared path is stored before a new path is
                    // made, so the saved envio does not point at a removed file.
                    removePictureFromPath(envio.getLastFilePath());
                    envio.setLastFilePath(null);
                    saveEnvioOnDataBase(envio);
                }

                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                // Without a folder for the picture the camera is not started.
                if (fileUri == null) {
                    alertDialog.setMessage(getResources().getString(R.string.problems));
                    alertDialog.setTitle(getResources().getString(R.string.sorry));
                    alertDialog.show();
                    return;
                }
                // Stored before the camera starts because onActivityResult reads the path from the
                // envio, not from fileUri, and onSaveInstanceState keeps the envio only while this
                // path is set.
                envio.setLastFilePath(fileUri.getPath());

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // With EXTRA_OUTPUT the camera writes the full picture to this file, so the result
                // intent's data is never read.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

            }
        });

        sendPictureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no decoded picture the click does nothing.
                if(bitmap != null){
                    sendImage(composeUrl(envio.getInteraction()));
                }
            }

        });

        // Brings the preview back after recreation or for an envio that already had a picture, at
        // the same 200 by 100 bound used after capture.
        if(envio.getLastFilePath() != null){
            bitmap = decodeSampledBitmapFromFile(envio.getLastFilePath(), 200, 100);
            if(bitmap != null){
                pictureImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                pictureImageView.setImageBitmap(bitmap);
                sendPictureButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {

                // decodeFile returns null if the file cannot be decoded, and in that case the send
                // button is hidden.
                bitmap = decodeSampledBitmapFromFile(envio.getLastFilePath(), 200, 100);

                pictureImageView.setImageBitmap(bitmap);
                sendPictureButton.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
                saveEnvioOnDataBase(envio);
            }
            else if (resultCode == RESULT_CANCELED) {

                pictureImageView.setImageResource(R.drawable.camera);
                // The new path was set only in memory, so clearing it here needs no database
                // write.
                envio.setLastFilePath(null);
                sendPictureButton.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Opens a new data source for each call and closes it after the single update, then sets the
     * application's reload flag.
     */
    private void saveEnvioOnDataBase(Envio envio) {

        EnviosDataSource datasource = new EnviosDataSource(this);
        datasource.open();
        datasource.updateEnvio(envio);
        datasource.close();
        ((HDRouter) getApplication()).setShouldReloadList(true);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// The envio goes into the saved state while a picture is taken or loaded.
		if(envio.getLastFilePath() != null) {
			outState.putParcelable("envio", envio);
		}
	}

    /**
     * When connected, shows a progress dialog and runs the uploader with url, progress dialog and
     * alert dialog at array positions 0, 1 and 2. Otherwise it shows the no-connection alert.
     */
    private void sendImage(String url) {

        if(ConnectionHelpers.isConnected(this)){

            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.sending));

            AttachFileUploader attachFileUploader = new AttachFileUploader(this, envio, true);

            Object[] params = new Object[3];
            params[0] = url;
            params[1] = progressDialog;
            params[2] = alertDialog;
            attachFileUploader.execute(params);
        }
        else{
            showNonConnectionAlert();
        }

    }

    /**
     * Creating file uri to store image; null when there is no file to store it in.
     */
    private static Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Makes the "formulario" folder under the public Pictures directory if needed, and returns
     * null if it can't be created. Names are "IMG_" plus the yyyyMMdd_HHmmss time, so they differ
     * only to the second.
     */
    private static File getOutputMediaFile(int type) {

        File mediaFile = null;
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "formulario");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("formulario", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_"+ timeStamp + ".jpg");
        }

        return mediaFile;
    }


    /**
     * No VALUE parameter is added, because the picture itself goes through the uploader.
     */
    private String composeUrl(Interaction interaction) {

        return interaction.getRouter_Interaction_BaseURL()+interaction.getRouter_Interaction_Actions();
    }

	@Override
	protected void showNonConnectionAlert() {
		
		alertDialog.setMessage(getResources().getString(R.string.no_connection));
		alertDialog.setTitle(getResources().getString(R.string.no_connection_title));
		alertDialog.show();
	}

    /**
     * A path whose file is already gone is skipped.
     */
    private void removePictureFromPath(String filePath) {

        File file = new File(filePath);
        if(file.exists()){

            file.delete();
            Log.d("ImageUploader", "borrada imagen");
        }
    }
    
    /**
     * Reads only the bounds first, then decodes with a rounded size ratio. For a 3000 wide, 4000
     * high photo at 200 by 100, the height ratio gives 40, and 3000/40 = 75 fits the width. For
     * 4000 wide and 1000 high, the height ratio gives 10, 400 is still too wide, so the width
     * ratio 20 is used.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) { 

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);

	    // Calculate inSampleSize
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    // RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    int inSampleSize = 1;

	    if (height > reqHeight) {
	        inSampleSize = Math.round((float)height / (float)reqHeight);
	    }
	    int expectedWidth = width / inSampleSize;

	    // When the width check applies, its ratio replaces the height ratio rather than being
	    // combined with it.
	    if (expectedWidth > reqWidth) {
	        inSampleSize = Math.round((float)width / (float)reqWidth);
	    }
	    options.inSampleSize = inSampleSize;

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;

	    return BitmapFactory.decodeFile(path, options);
	}
	
}
