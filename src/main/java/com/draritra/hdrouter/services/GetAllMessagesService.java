/*
 * Builds a SOAP 1.1 ObtenerMensajes request carrying the given identifier as TelefonoIMEI and
 * posts it to the URL from SystemHelpers.getUrlGcmRegisterService. The string reply is parsed with
 * Gson into AlertMessage objects. onPostExecute passes the list on or reports a problem; the
 * activity given must be a MessageListActivity, or the cast fails there.
 */
package com.draritra.hdrouter.services;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.draritra.hdrouter.activity.MessageListActivity;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.AlertMessage;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.List;

/**
 * Pide por SOAP los mensajes de alerta del teléfono, cuyo identificador es el único parámetro, y
 * se los entrega a MessageListActivity. El servicio responde una lista JSON de mensajes.
 */
public class GetAllMessagesService extends AsyncTask<String, Void, List<AlertMessage>> {

	private final static String TAG = "GetAllMessagesService";

	private Activity activity;

	public GetAllMessagesService(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected List<AlertMessage> doInBackground(String... params) {
		List<AlertMessage> messages = null;
		SoapObject request = new SoapObject("http://tempuri.org/", "ObtenerMensajes");
		request.addProperty("TelefonoIMEI", params[0]);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Sets ksoap2's flag for serialising the request the way .NET web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// The second argument is the call timeout, 30000 ms.
		HttpTransportSE se = new HttpTransportSE(SystemHelpers.getUrlGcmRegisterService(activity), 30000);
		try {
			se.call("http://tempuri.org/ObtenerMensajes", envelope);
			// A reply that is not a SoapPrimitive throws ClassCastException, which is caught below
			// like any network or JSON error.
			SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
			messages = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
					.fromJson(resultado_xml.toString(), new TypeToken<List<AlertMessage>>() {}.getType());
		} catch (Exception e) {
			Log.d(TAG, "Error obteniendo los mensajes: " + e.getMessage());
		}
		return messages;
	}

	@Override
	protected void onPostExecute(List<AlertMessage> messages) {
		// A null list, from any failure, goes to onMessagesLoadingProblems; an empty JSON array
		// still counts as loaded.
		if (messages != null) {
			((MessageListActivity) activity).OnMessagesLoaded(messages);
		} else {
			((MessageListActivity) activity).onMessagesLoadingProblems();
		}
	}
}
