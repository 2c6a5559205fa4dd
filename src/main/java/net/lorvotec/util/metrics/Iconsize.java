/*
 * Stores an icon width chosen from the display density in a static field that get() reads, so set
 * must run before get is used. height is only ever set by its initializer.
 */
package net.lorvotec.util.metrics;

import android.os.Build;
import android.util.DisplayMetrics;

public class Iconsize {
	public static int width =0;
	public static int height =0;
	public static void set(DisplayMetrics  dm) {
		// An SDK string of "3" skips the density lookup and always gives 48.
		if(Build.VERSION.SDK.equalsIgnoreCase("3")){
			width = 48;
		}
		else {
			int density = Metrics.getMetrics(dm);
			if(density == DisplayMetrics.DENSITY_LOW) {
				width = 36;
			}
			else if(density == DisplayMetrics.DENSITY_MEDIUM) {
				width = 48;
			}
			else if(density == DisplayMetrics.DENSITY_TV) {
				width = 72;
			}
			else if(density == DisplayMetrics.DENSITY_HIGH) {
				width = 72;
			}
			else if(density == DisplayMetrics.DENSITY_XHIGH) {
				width = 96;
			}		
			else {
				width = 72;
			}
		}
	}
	
	public static int get() {
		return width;
	}

}
