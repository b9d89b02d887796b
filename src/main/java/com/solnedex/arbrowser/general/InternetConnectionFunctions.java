package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;

/**
 * Fetches what the AR view shows from the network.
 */
class InternetConnectionFunctions {

	private final HttpConnector connector;

	public InternetConnectionFunctions(Context context) {
		connector = new HttpConnector(context);
	}

	/**
	 * Downloads the image (a blocking GET) and decodes it with the options given; null when it
	 * can't be had.
	 */
	public Bitmap LoadImage(String url, BitmapFactory.Options options) throws Exception {
		HttpResponse response = connector.StartHttpGETConnection(new URI(url));
		if (response == null || response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		try (InputStream in = response.getEntity().getContent()) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}
}
