/*
 * Forwards to android.util.Log only when setContext has supplied a context and the system setting
 * dev_debug_mode reads 1; otherwise every method does nothing. The setting is read again on each
 * call.
 */
package net.lorvotec.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class LogUtil {
	private static final String DEBUG = "DEBUG: ";
	private static Context mContext;
	public static void setContext(Context c){
		mContext = c;
	}
	
	/**
	 * A missing setting raises SettingNotFoundException and counts as off, as does any value other
	 * than 1.
	 */
	private static boolean isDebugMode() {
		try {
			if(mContext != null){
				int deBugMode = android.provider.Settings.System.getInt(
						mContext.getContentResolver(),
						"dev_debug_mode");
				if(deBugMode == 1)
					return true;
			}
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
		return false;
	}
	
	public static void v(String tag, String msg) {
		if( isDebugMode() )
			Log.v(tag, msg);
	}

	/**
	 * Uses "DEBUG: " plus the tag object's canonical class name as the tag. A String argument
	 * selects the String overload below instead.
	 */
	public static void d(Object tag, String msg) {
		if( isDebugMode() )
			Log.d( DEBUG + tag.getClass().getCanonicalName(), msg);
	}
	public static void d(String tag, String msg) {
		if( isDebugMode() )
			Log.d(tag, msg);
	}
	
	public static void i(String tag, String msg) {
		if( isDebugMode() )
			Log.i(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		if( isDebugMode() )
			Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if( isDebugMode() )
			Log.w(tag, msg, tr);
	}
	
	public static void e(String tag, String msg) {
		if( isDebugMode() )
			Log.e(tag, msg);
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		if( isDebugMode() )
			Log.e(tag, msg, tr);
	}
}
