/*
 * Turns an icon into an opaque, top-to-bottom darkened copy by reading all pixels into one array,
 * changing them in place and writing a new bitmap through BitmapProcessing.toBitmap.
 */
package net.lorvotec.util.image;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Shaded, opaque version of an icon.
 */
public class BitmapEffector {

	/**
	 * Every pixel is blended onto white by its alpha, so the result is fully opaque, then darkened
	 * gradually from none at the top row to 40 percent at the bottom.
	 */
	public static Bitmap shadeBitmap(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);

		for (int y = 0; y < h; y++) {
			// With h = 48 the top row keeps full brightness and the last row gets 1 - 0.4 * 47 /
			// 48, about 0.61.
			double shade = 1.0 - 0.4 * y / h;
			for (int x = 0; x < w; x++) {
				int index = y * w + x;
				int pixel = pixels[index];
				int a = Color.alpha(pixel);
				// getPixels returns unpremultiplied colours: c * a + white * (255 - a)
				int r = (Color.red(pixel) * a + 255 * (255 - a)) / 255;
				int g = (Color.green(pixel) * a + 255 * (255 - a)) / 255;
				int b = (Color.blue(pixel) * a + 255 * (255 - a)) / 255;
				pixels[index] = Color.rgb((int) (r * shade), (int) (g * shade), (int) (b * shade));
			}
		}

		return BitmapProcessing.toBitmap(pixels, w, h);
	}
}
