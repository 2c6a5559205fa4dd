/*
 * Returns the running device's API level from Build.VERSION.SDK_INT.
 */
package net.lorvotec.util.compatibility;

import android.os.Build;

public class SDKVersion {
	
	public static int getVerInt(){
		return Build.VERSION.SDK_INT;
	}
}
