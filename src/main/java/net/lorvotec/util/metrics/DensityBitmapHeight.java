/*
 * Maps a bitmap's density to a pixel size: low gives 36, medium 48, high 72 and extra-high 96.
 */
package net.lorvotec.util.metrics;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class DensityBitmapHeight {
	
	public static  int get(Bitmap bitmap) {
		
		// Any density not listed, such as 0 or the TV value, keeps this default of 72.
		int sizeMini = 72;		
		if(bitmap.getDensity() == DisplayMetrics.DENSITY_LOW) {
			sizeMini = 36;
		}
		else if(bitmap.getDensity() == DisplayMetrics.DENSITY_MEDIUM) {
			sizeMini = 48;
		}
		else if(bitmap.getDensity() == DisplayMetrics.DENSITY_HIGH) {
			sizeMini = 72;
		}
		else if(bitmap.getDensity() == DisplayMetrics.DENSITY_XHIGH) {
			sizeMini = 96;
		}
		
		return sizeMini;
	}

}
