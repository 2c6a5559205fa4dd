/*
 * Loads the native applist library when the class initializes, before either native method can
 * run.
 */
package net.lorvotec.util.c;

import android.content.pm.PackageManager;

public class AppList {
	static {
		System.loadLibrary("applist");
	}
    
	 public native static void sortByAppName(PackageManager pm,Object[] apps);//sort by app label
	 public native static void loadAppdata();
}
