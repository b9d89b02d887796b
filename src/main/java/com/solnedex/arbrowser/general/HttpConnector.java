package com.solnedex.arbrowser.general;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This Class HttpConnector represents a part of the infra-structure of the
 * ARBROWSER application. <br>
 * The class is used Internally by the library only.
 * 
 */

class HttpConnector {

	HttpClient client;

	// --------------------------------------------------------
	// Constructor
	// --------------------------------------------------------
	public HttpConnector(Context mContext) {
	}

	// ---------------------------------------------
	// public Methods
	// ---------------------------------------------

	/**
	 * Start One Http connection and get data from the specified URI source, the
	 * Http protocol is the GET method.
	 * 
	 * @param uri
	 *            The URI declaring the data source.
	 * @return The returned Http response, or null on failure.
	 */
	public HttpResponse StartHttpGETConnection(URI uri) {

		// A new client is built on every call and replaces the one in the field, so the timeouts
		// below apply only to this request.
		client = new DefaultHttpClient();
		HttpGet request = new HttpGet();

		HttpParams httpParameters = client.getParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 4900);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);

		request.setURI(uri);

		// Stays null when execute throws a protocol or I/O error. Errors are only logged, so
		// callers must check for null.
		HttpResponse response = null;
		try {
			response = client.execute(request);
		} catch (ClientProtocolException e) {
			Log.e("Elipse", "error :" + e.getMessage());
		} catch (IOException e) {
			Log.e("Elipse", "error :" + e.getMessage());
		}

		return response;

	}

}
