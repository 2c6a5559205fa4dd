/*
 * Returns densityDpi from the given display metrics.
 */
package net.lorvotec.util.metrics;

import android.util.DisplayMetrics;

/**
 * Dpi
 */
public class Metrics {
	
	public static  int getMetrics(DisplayMetrics  dm) {
		return dm.densityDpi;
	}

}
