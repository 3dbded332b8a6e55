/*
 * Sends a mark (ACEPTADO, ENTREGADO or VISTO) for one message id to a SOAP service in the
 * background, identifying the phone by SystemHelpers.getImeiOrSerial. The constructor fixes the
 * id, state and context. doInBackground calls changeMessageState, and onPostExecute informs the
 * optional listener on the UI thread. Only accepted and seen marks produce success callbacks, only
 * a failed accepted mark produces onRequestFailure, and ENTREGADO results reach no listener.
 */
package com.draritra.hdrouter.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.draritra.hdrouter.MarkMessagesRequestListener;
import com.draritra.hdrouter.helpers.SystemHelpers;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MarkMessageService extends AsyncTask<Void, Integer, Boolean> {

	private String state;
	private int messageId;
	private Context context;
	private MarkMessagesRequestListener listener;
	

	/**
	 * The service's reply text that counts as success.
	 */
	private static final String SENT_OK = "1";
	private final static String TAG = "MarkMessageService";

	/**
	 * The mark strings sent as the "Marca" property.
	 */
	public final class MessageState {
		public final static String ACEPTADO = "ACEPTADO";
		public final static String ENTREGADO = "ENTREGADO";
		public final static String VISTO = "VISTO";
	}

	/**
	 * Without a listener, the outcome only reaches the log.
	 */
	public MarkMessageService(int messageId, String state, Context context) {
		this.messageId = messageId;
		this.state = state;
		this.context = context;
	}
	
	public MarkMessageService(int messageId, String state, Context context, MarkMessagesRequestListener listener) {
		this.messageId = messageId;
		this.state = state;
		this.context = context;
		this.listener = listener; 
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return changeMessageState(state, messageId, SystemHelpers.getImeiOrSerial(context));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			if (state.equals(MessageState.ACEPTADO) && listener != null)
				listener.markedAsAcepted(messageId);
			if (state.equals(MessageState.VISTO) && listener != null)
				listener.markedAsSeen(messageId);
		} else if (listener != null && state.equals(MessageState.ACEPTADO))
			listener.onRequestFailure();
	}

	/**
	 * Builds a MarcarMensaje call with ID_Mensaje, TelefonoIMEI and Marca as a SOAP 1.1 envelope
	 * with ksoap2's dotNet flag, and posts it with a 30000 ms timeout to the URL from
	 * getUrlGcmRegisterService. The result is true only when the response text is exactly "1".
	 */
	private Boolean changeMessageState(String state, int messageID, String imei) {
		Boolean result = false;
		String url = SystemHelpers.getUrlGcmRegisterService(context);
		int timeout = 30000;
		SoapObject request = new SoapObject("http://tempuri.org/",
				"MarcarMensaje");
		request.addProperty("ID_Mensaje", messageID);
		request.addProperty("TelefonoIMEI", imei);
		request.addProperty("Marca", state);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE se = new HttpTransportSE(url, timeout);
		// Any exception, including a response that is not a SoapPrimitive, is logged and leaves
		// the result false.
		try {
			se.call("http://tempuri.org/MarcarMensaje", envelope);
			SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
			if (resultado_xml.toString().equals(SENT_OK)) {
				Log.d(TAG, "mensaje marcado como " + state);
				result = true;
			} else {
				Log.d(TAG,
						"Ha habido alg\u00c3\u00ban error marcando en la comunicaci\u00c3\u00b3n con el servidor de marcar.");
				result = false;
			}
		} catch (Exception e) {
			Log.d(TAG, "Error marcado en mi servidor: " + e.getCause() + " || "	+ e.getMessage());
		}
		return result;
	}
}
