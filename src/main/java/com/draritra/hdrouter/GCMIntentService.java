package com.draritra.hdrouter;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.draritra.hdrouter.activity.MessageListActivity;
import com.draritra.hdrouter.activity.ProblemsPushRegistrationActivity;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.services.MarkMessageService;

/**
 * Handles GCM registration responses and incoming push messages.
 */
public class GCMIntentService extends IntentService {

    private static final String ACCION = "ACCION";
    private static final String IDMENSAJE = "ID_MENSAJE";
    private static final String DELETE = "DELETE";

    private static final String TAG = "GCMIntentService";


    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String action = intent.getAction();
        // Registration responses arrive with this action and carry no message payload.
        if (action != null && action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            this.handleRegistrationResponse(intent);

        } else {
            String messageType = gcm.getMessageType(intent);
            Bundle extras = intent.getExtras();

            // Any accepted non-empty message clears the cached message list, so it is fetched
            // again.
            if (!extras.isEmpty() && this.isAValidMessageType(messageType)) {
                this.cleanOldMessages();
                int iconID = R.drawable.notification_icon;
                String notificationMessage;
                // A DELETE action only shows the deletion alert. Any other message is first
                // reported to the server as "ENTREGADO" (delivered).
                if (extras.getString(ACCION) != null && extras.getString(ACCION).equals(DELETE)) {
                    notificationMessage = this.getResources().getString(R.string.delete_alert);
                    iconID = R.drawable.notification_deleted_icon;
                } else {
                    notificationMessage = this.getResources().getString(R.string.new_alert);
                    this.markMessageAsReceived(extras.getString(IDMENSAJE));
                }

                this.showNotification(notificationMessage, iconID);
            }
        }

        // Must run for every intent, including ignored ones, to release the wake lock started for
        // it.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Borra los mensajes almacenados en la aplicación.
     */
    private void cleanOldMessages(){
        ((HDRouter) getApplication()).setMessages(null);
        Log.d(TAG, "Establece mensajes");
    }

    /**
     * Indica si es un tipo de mensaje válido por si vienen mensajes de otro tipo como SEND ERROR
     * para ser ignorados.
     *
     * @param messageType Tipo de mensaje a comprobar
     * @return Si es un tipo de mensaje válido true.
     */
    private Boolean isAValidMessageType(String messageType) {
        Boolean valid = Boolean.FALSE;
        // A null type is accepted as well as "gcm". Any other type, such as a send error, is
        // ignored.
        if (messageType == null || "gcm".equals(messageType)) {
            valid = Boolean.TRUE;
        }
        return valid;
    }


    /**
     * Muestra una notificación en la pantalla de notificaciones del dispositivo.
     *
     * @param message Mensaje a mostrar
     */
    private void showNotification(String message, int iconId) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(this, MessageListActivity.class);
        // Request code 0 with no flags, so every notification reuses the same PendingIntent to the
        // message list.
        PendingIntent contIntent = PendingIntent.getActivity(this, 0, intent, 0);


        Log.d(TAG, "Lo del intent");

        // Red light, 500 ms on and 500 ms off. The vibrate pattern alternates wait and vibrate
        // times in ms, starting with a 500 ms wait.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(Boolean.TRUE)
                .setLights(Color.RED, 500, 500)
                .setSmallIcon(iconId)
                .setSound(soundUri)
                .setContentTitle(message)
                .setContentText(getApplicationContext().getString(R.string.touch_to_details))
                .setContentIntent(contIntent)
                .setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Build the notification and issues it with notification manager.
        notificationManager.notify(Integer.valueOf(getApplicationContext().getResources().getString(R.string.notification_id)), mBuilder.build());
    }


    private void markMessageAsReceived(String messageId) {
        if (messageId != null) {
            // messageId must be a decimal integer, or parseInt throws.
            MarkMessageService service = new MarkMessageService(Integer.parseInt(messageId), "ENTREGADO", getApplicationContext());
            service.execute();
        }
    }

    /**
     * Este método se usa para controlar el registro del teléfono contra el servidor de notificaciones push.
     * Registra el teléfono y guarda el RegistrationId
     *
     * @param intent Intent generado desde la respuesta de google cloud messaging durante el registro de la aplicación
     */
    private void handleRegistrationResponse(Intent intent) {
        String regId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        // The id is stored locally only after the server accepts it, so a failed server call
        // leaves nothing saved.
        if ((regId != null) && (error == null)) {

            String usuario = SystemHelpers.getImeiOrSerial(this.getApplicationContext());
            if (RegisterNotificationsHelper.registroServidor(usuario, regId, this.getApplicationContext())) {
                RegisterNotificationsHelper.saveRegistrationId(this.getApplicationContext(), usuario, regId);
            }
        } else {

            Log.e(TAG, "Problema registrando el tel\u00c3\u00a9fono");

            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service,
            // not from an activity.
            this.startActivity(new Intent(this, ProblemsPushRegistrationActivity.class).
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


        }
    }

}
