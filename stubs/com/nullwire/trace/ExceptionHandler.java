package com.nullwire.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash reporter that posts stack traces to a server. It only logs the
 * registration, under the tag "ExceptionHandler", and sends nothing anywhere.
 */
public class ExceptionHandler {
	/**
	 * Only logs; the real handler installs a crash handler and posts traces.
	 */
	public static boolean register(Context context, String url) {
		Log.i("ExceptionHandler", "registered: " + url);
		return true;
	}
}
