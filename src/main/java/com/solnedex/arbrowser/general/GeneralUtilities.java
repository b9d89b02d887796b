// Stand-in for the AR browser's licence confirmation: the licence server it would ask can't be
// had, so every device is refused.
package com.solnedex.arbrowser.general;

import android.content.Context;

import java.io.UnsupportedEncodingException;

class GeneralUtilities {

	private final String apiKey;
	private final String productName;

	public GeneralUtilities(Context context, String apiKey, String productName) throws UnsupportedEncodingException {
		this.apiKey = apiKey;
		this.productName = productName;
	}

	/**
	 * Whether the licence server confirms this device for the key and product: never, here.
	 */
	public boolean confirmDevice() {
		return false;
	}
}
