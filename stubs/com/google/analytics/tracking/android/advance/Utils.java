package com.google.analytics.tracking.android.advance;

import android.content.Context;

/**
 * Stand-in for the analytics add-on's keyword check. It does nothing.
 */
public class Utils {
	public static void chkKwd(Context context) {
	}
}
