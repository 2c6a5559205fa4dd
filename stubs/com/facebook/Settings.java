/*
 * Only logs; the real call publishes the install to Facebook.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's Settings (install publishing for ad attribution). It only logs
 * the call, under the tag "Settings", and sends nothing anywhere.
 */
public final class Settings {
	public static void publishInstallAsync(Context context, String applicationId) {
		Log.i("Settings", "publishInstallAsync: " + applicationId);
	}
}
