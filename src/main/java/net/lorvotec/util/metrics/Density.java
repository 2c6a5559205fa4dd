/*
 * Returns a height of 60 when the SDK string is "3"; otherwise the height comes from the bitmap's
 * density.
 */
package net.lorvotec.util.metrics;

import android.graphics.Bitmap;
import android.os.Build;

public class Density {
	
	public static  int getHeight(Bitmap bitmap) {
		if(Build.VERSION.SDK.equalsIgnoreCase("3")){
			return 60;
		}
		else {        
        return DensityBitmapHeight.get(bitmap);
		}
	}

}
