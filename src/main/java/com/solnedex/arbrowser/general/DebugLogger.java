package com.solnedex.arbrowser.general;

import android.util.Log;

/**
 * 
 * This is your local DEBUG logger for AR Browser PlugIn debugging on runtime
 * 
 * You can set a debugging mode via the isDebugModeOn switch variable.
 * 
 * Once you enable debugging mode, you will get a various debugging logs to your Android LogCat interface displayed.
 * 
 *
 */

final class DebugLogger {

	/**
	 * No setter exists; logging is switched only by editing this value.
	 */
	private static boolean isDebugModeOn = false; // change debugging mode here

	/**
	 * When off, messages are dropped, but callers still build the strings.
	 */
	protected static void log(String message) {
		if (isDebugModeOn)
			Log.i("SOLNEDEX ARbrowser DebugMode", message);
	}

}
