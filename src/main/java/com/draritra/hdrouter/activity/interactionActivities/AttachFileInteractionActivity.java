/*
 * Interaction screen for attaching a file to an envio and uploading it. The attach button opens
 * the gallery when the interaction's default extension list names a picture type; otherwise it
 * opens AttachFileActivity with that list. The chosen path comes back through onActivityResult,
 * which stores it on the envio and puts the file name into the VALUE parameter of the interaction
 * URL. sendFile then starts an AttachFileUploader with the URL and the progress and alert dialogs,
 * or shows the no-connection alert when offline.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.AttachFileActivity;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.AttachFileView;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.Interaction;
import com.draritra.hdrouter.services.AttachFileUploader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AttachFileInteractionActivity extends InteractionActivity {

    private Button attachFileButton;
    private Button cancelButton;


/**
 * Request codes that let onActivityResult tell a file-manager result from a gallery result.
 */
private final int RESULT_LOAD_FILE = 1;
    private final int RESULT_LOAD_IMAGE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout v = (LinearLayout) findViewById(R.id.customView);

        AttachFileView attachfileView = new AttachFileView(this);
        v.addView(attachfileView);

        requiresAPicture(this.envio);

        attachFileButton = (Button) attachfileView.findViewById(R.id.attach_file);
        cancelButton = (Button) attachfileView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        attachFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-evaluated on each tap from the envio's current default extensions.
                if (requiresAPicture(envio)) {
                    openGallery();
                } else {
                    openfileManager();
                }
            }
        });

    }

    private void openfileManager() {
        Intent nextIntent = new Intent(AttachFileInteractionActivity.this, AttachFileActivity.class);
        // The raw default string, e.g. "pdf,doc", is passed on as the accepted extensions.
        nextIntent.putExtra("aceptedExtensionsString", this.envio.getInteraction().getRouter_Interaction_Default());
        startActivityForResult(nextIntent, RESULT_LOAD_FILE);
    }


    private void openGallery(){
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == RESULT_LOAD_FILE && resultCode == RESULT_OK) {
            // AttachFileActivity returns the full path under "result"; only the file name goes
            // into the URL, while the full path is kept on the envio, which is also handed to the
            // uploader.
            String filename = data.getStringExtra("result");
            this.envio.setLastFilePath(filename);
            File file = new File(filename);
            sendFile(composeUrl(this.envio.getInteraction(),file.getName()));
        }

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            // Get the Image from data
            Uri selectedImage = data.getData();
            // The gallery returns a URI, which is turned into a file-system path before use.
            String filePath = getRealPathFromURI(selectedImage);
            this.envio.setLastFilePath(filePath);
            File file = new File(filePath);
            sendFile(composeUrl(this.envio.getInteraction(),file.getName()));
        }


    }

    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        // For a content URI the path is read from the first row's MediaStore DATA column; any
        // other scheme uses the URI's own path part.
        if (contentUri != null && ContentResolver.SCHEME_CONTENT.equals(contentUri.getScheme())) {
            Cursor cursor = getContentResolver().query(contentUri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            cursor.moveToFirst();
            res = cursor.getString(0);
            cursor.close();
        } else {
            res = contentUri.getPath();
        }
        return res;
    }

    private void sendFile(String url){
        if(ConnectionHelpers.isConnected(this)){
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.sending));
            // The uploader receives the URL, the progress dialog and the alert dialog in this
            // order, packed as one Object array.
            Object[] params = {url, progressDialog, alertDialog};
            new AttachFileUploader(this, this.envio, false).execute(params);
        }else{
            showNonConnectionAlert();
        }
    }

    private String composeUrl(Interaction interaction, String filename) {
        String urlComplement = "?";
        String urlString = interaction.getRouter_Interaction_BaseURL()
                + interaction.getRouter_Interaction_Actions();
        if (urlString.contains(urlComplement)) {
            urlComplement = "&";
        }
        try {
            // If encoding threw, the exception comes before the assignment, so the URL would be
            // returned with no VALUE part.
            urlString += urlComplement + "VALUE=" + URLEncoder.encode(filename, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlString;
    }

    /**
     * True as soon as any non-empty extension, in lower case, is a substring of "jpg, png". A null
     * default gives false. For example, "pdf,PNG" gives true and "pdf," false.
     */
    private Boolean requiresAPicture(Envio envio) {
        Boolean aPicture = false;
        String picture_extentions = "jpg, png";
        if (envio.getInteraction().getRouter_Interaction_Default() != null) {
            for(String ex: getListExtensions(envio)) {
                // Because the check is a substring match on "jpg, png", a piece with a leading
                // space such as " png" also counts.
                if(ex.length() > 0 && picture_extentions.contains(ex.toLowerCase())) {
                    aPicture=true;
                    return aPicture;
                }
            }
            return aPicture;
        }
        return aPicture;
    }

    private List<String> getListExtensions(Envio envio){
        List<String> result = new ArrayList<String>();
        String extentions = envio.getInteraction().getRouter_Interaction_Default();
        // Splits only while a comma is found after position 0: "pdf,doc,png" gives [pdf, doc,
        // png], "pdf, png" gives [pdf, " png"] with the space kept, and ",png" stays whole as
        // [",png"]. The default must be non-null, which requiresAPicture checks before calling.
        int index = extentions.indexOf(",");
        String ex;
        while (index>0){
            ex = extentions.substring(0, index);
            result.add(ex);
            extentions = extentions.substring(index+1, extentions.length());
            index = extentions.indexOf(",");
        }
        result.add(extentions);
        return result;
    }

}
