/*
 * RoboSpice request that downloads the search options as one string. It joins the base search URL
 * from SystemHelpers with the options_search_service resource path, reads the whole body as
 * ISO-8859-1 and returns it unchanged. Exceptions propagate out of loadDataFromNetwork.
 */
package com.draritra.hdrouter.services;

import android.content.Context;
import android.os.Build;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class SearchOptionsRequest extends SpiceRequest<String> {

	Context context;

	public SearchOptionsRequest(Context context) {
		super(String.class);
		this.context = context;
	}

	@Override
	public String loadDataFromNetwork() throws Exception {
		// Below Froyo (API 8), keep-alive is turned off for the whole process through the system
		// property.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			System.setProperty("http.keepAlive", "false");
		String urlText = "";

		urlText += SystemHelpers.getUrlSearch(context);
		urlText += context.getResources().getString(R.string.options_search_service);

		URL url = new URL(urlText);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		
		// The charset is fixed and does not depend on any header in the response.
		String result = IOUtils.toString(urlConnection.getInputStream(), "iso-8859-1"); 
		urlConnection.disconnect();
		
		return result;
	}
}
