package com.draritra.hdrouter.services;

import android.content.Context;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Envía el XML de una búsqueda al servicio de búsqueda de la configuración y devuelve el texto de
 * la respuesta.
 */
public class SearchRequest extends SpiceRequest<String> {

	private String xml;
	private Context context;

	public SearchRequest(String xml, Context context) {
		super(String.class);
		this.xml = xml;
		this.context = context;
	}

	@Override
	public String loadDataFromNetwork() throws Exception {
		URL url = new URL(SystemHelpers.getUrlSearch(context) + context.getResources().getString(R.string.search_service));
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoOutput(true);
		urlConnection.setRequestMethod("POST");
		urlConnection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream out = urlConnection.getOutputStream();
		out.write(xml.getBytes("UTF-8"));
		out.close();

		// Decoded as ISO-8859-1, like the options list.
		String result = IOUtils.toString(urlConnection.getInputStream(), "iso-8859-1");
		urlConnection.disconnect();

		return result;
	}
}
