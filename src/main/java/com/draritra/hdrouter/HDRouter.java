package com.draritra.hdrouter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerParameter;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.location.LocationReceiver;
import com.draritra.hdrouter.model.AlertMessage;
import com.draritra.hdrouter.model.FormLocation;
import com.splunk.mint.Mint;

import java.util.List;

/**
 * Application object holding process-wide state shared by activities and services: reload flag,
 * sending flag, last location, current activity and cached messages. The fields are plain and
 * unsynchronized.
 */
public class HDRouter extends Application {

    private final String TAG = "HDRouter";

    /**
     * In seconds; multiplied by 1000 for the poller.
     */
    private static final int TIMEOUT = 30;

    private Boolean shouldReloadList;
    private Boolean sendingFile = Boolean.FALSE;

    private FormLocation lastLocation;


    private PendingIntent locatingPendingIntent;
    private AlarmManager locationAlarmManager = null;

    private Activity mCurrentActivity = null;

    private List<AlertMessage> messages = null;

    /**
     * Inicializa la aplicación, el repositorio Mint para recoger estadísticas, la configuración si
     * es necesario y el inicializador de los servicios de localizacion.
     *
     */
	@Override
	public void onCreate() {
		super.onCreate();

        if (SystemHelpers.isRemoteLogActive(this)){
            Mint.setApplicationEnvironment("Staging");
            Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        }

        // Configuration is loaded only when none is stored yet.
        if (SystemHelpers.getConfiguration(this) == null) {
            SystemHelpers.loadConfiguration(this);
        }

        this.registerOnPushServiceIfNeeded();

        this.initLocationService();

	}

    /**
     * Inicializa los servicios de localización con la frecuencia indicada y lanza el receptor.
     *
     */
	public void initLocationService() {
        if (SystemHelpers.getGpsActive(this)) {
            Log.d(TAG, "initLocationService");

            this.locationAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            Intent i = new Intent(this, LocationPoller.class);
            Bundle bundle = new Bundle();

            // The setters below write into bundle, which is attached to the intent only after they
            // have run.
            LocationPollerParameter parameter = new LocationPollerParameter(bundle);

            parameter.setIntentToBroadcastOnCompletion(new Intent(HDRouter.this, LocationReceiver.class));
            parameter.setProviders(new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER});
            parameter.setTimeout(TIMEOUT * 1000);

            i.putExtras(bundle);
            // Request code 0 with no flags, so stopLocating and updateLocationService act on this
            // same PendingIntent.
            this.locatingPendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);

            // Period is in seconds: 300 gives an alarm every 300,000 ms. Zero or less schedules
            // nothing, though the alarm manager field is still set.
            int period = SystemHelpers.getGpsCollect(this);
            if (period > 0) {
                // ELAPSED_REALTIME with a trigger of 0 fires at once and does not wake a sleeping
                // device.
                this.locationAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 0, period * 1000, this.locatingPendingIntent);
            }
        }

	}

    /**
     * Actualiza la configuración de los servicios de localización a la nueva frecuencia.
     * Si el GPS no está activo se para la geolocalización.
     *
     */
    public void updateLocationService() {

        // A null alarm manager means location never started or was stopped. initLocationService
        // checks the GPS setting itself.
        if (locationAlarmManager != null) {
            Log.d("application", "Updating location services.");

            if (!SystemHelpers.getGpsActive(this)) {
                this.stopLocating();
                locationAlarmManager = null;
            } else {
                int period = SystemHelpers.getGpsCollect(this);
                if (period > 0) {
                    // setRepeating with the same PendingIntent replaces the existing schedule
                    // rather than adding a second one.
                    locationAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 0, period * 1000, locatingPendingIntent);

                } else {
                    // Zero or less polls no more; a later positive period starts it again.
                    this.stopLocating();
                }
            }

        } else {
            this.initLocationService();
        }

    }

    /**
     * Registra al usuario en las notificaciones push si no lo está registrado todavía.
     *
     */
    private void registerOnPushServiceIfNeeded() {
        // Registers only when push is enabled and the stored id is empty. getRegistrationId must
        // not return null.
        if (SystemHelpers.isPushMessagesActive(this) && RegisterNotificationsHelper.getRegistrationId(this).equals("")) {
            RegisterNotifications registerNotifications = new RegisterNotifications();
            registerNotifications.registerOnPushNotificationServer(this);
        }
    }

    /**
     * Cancela las notificaciones de localización.
     *
     */
    public void stopLocating() {
        // Requires initLocationService to have run with GPS active, or locationAlarmManager is
        // null.
        locationAlarmManager.cancel(locatingPendingIntent);
        Log.d("application", "stop locating");
    }

    /**
     * Obtiene si tiene que recargar la lista de envíos.
     *
     * @return True si se tiene que recargar la lista.
     */
    public Boolean getShouldReloadList() {
        // Null until set, so unboxing it directly throws.
        return shouldReloadList;
    }

    /**
     * Establece si se debe recargar la lista de envíos.
     *
     * @param shouldReloadList Establecer a true si se tiene que recargar la lista de envíos.
     */
    public void setShouldReloadList(Boolean shouldReloadList) {
        this.shouldReloadList = shouldReloadList;
    }

    /**
     * Indica si se está enviando un archivo.
     *
     * @return True si se está enviando archivo.
     */
    public Boolean getSendingFile() {
        return sendingFile;
    }

    /**
     * Establece si se está enviando un archivo
     *
     * @param sendingFile True si se está enviando un archivo.
     */
    public void setSendingFile(Boolean sendingFile) {
        this.sendingFile = sendingFile;
    }

    /**
     * Obtiene la última localización obtenida.
     *
     * @return Última localización registrada.
     */
    public FormLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * Establece la última localización.
     *
     * @param lastLocation Última localización obtenida.
     */
    public void setLastLocation(FormLocation lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * Obtiene la actividad actual.
     *
     * @return Actividad actual
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Establece la actividad en ejecución
     *
     * @param mCurrentActivity Actividad actual
     */
    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Obtiene la lista de mensajes.
     *
     * @return Lista de mensajes.
     */
    public List<AlertMessage> getMessages() {
        return messages;
    }

    /**
     * Establece la lista de mensajes
     *
     * @param messages Lista de mensajes
     */
    public void setMessages(List<AlertMessage> messages) {
        this.messages = messages;
    }

    /**
     * Marca un mensaje como aceptado.
     *
     * @param messageId ID del mensaje a marcar como aceptado.
     */
    public void markMessageAccepted(int messageId){
        // Marks every cached message with this id in place. A null list is ignored.
        // Read once: a push message may clear the list from another thread.
        List<AlertMessage> messages = this.messages;
        if (messages != null){
            for(AlertMessage message : messages){
                if (message.getId() == messageId){
                    message.setAceptado(Boolean.TRUE);
                }
            }
        }
    }

    /**
     * Marca un  mensaje como visto.
     *
     * @param messageId ID del mensaje a marcar como visto.
     */
    public void markMessageSeen(int messageId){
        // Read once: a push message may clear the list from another thread.
        List<AlertMessage> messages = this.messages;
        if (messages != null){
            for(AlertMessage message : messages){
                if (message.getId() == messageId){
                    message.setVisto(Boolean.TRUE);
                }
            }
        }
    }
}
