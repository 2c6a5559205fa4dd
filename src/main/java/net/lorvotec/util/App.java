/*
 * Checks whether a package is installed by asking PackageManager for its application info; a
 * not-found exception means false.
 */
package net.lorvotec.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class App {
	public static boolean isInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getApplicationInfo(packagename, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
}
