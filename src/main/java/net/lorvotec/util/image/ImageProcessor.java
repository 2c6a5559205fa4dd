/*
 * Shifts the colour of every pixel by a fixed chroma vector through BitmapProcessing.mapPixels,
 * keeping alpha and clamping each channel on the way back to RGB.
 */
package net.lorvotec.util.image;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour tint of an icon in YIQ space.
 */
public class ImageProcessor {

	/**
	 * Adds a fixed-strength tint whose hue is degree, alpha kept. Each pixel is converted to YIQ,
	 * the vector (TINT * cos(degree), TINT * sin(degree)) is added to its I and Q chroma while the
	 * brightness Y stays, and the result is converted back. Degree 0 points along +I, a warm
	 * orange tint.
	 */
	public static Bitmap tintImage(Bitmap src, int degree) {
		final double TINT = 40;
		// The angle and both offsets are computed once per call and shared by every pixel.
		double angle = Math.toRadians(degree);
		final double tintI = TINT * Math.cos(angle);
		final double tintQ = TINT * Math.sin(angle);

		return BitmapProcessing.mapPixels(src, new BitmapProcessing.PixelRule() {
			@Override
			int apply(int pixel) {
				int r = Color.red(pixel);
				int g = Color.green(pixel);
				int b = Color.blue(pixel);

				double y = 0.299 * r + 0.587 * g + 0.114 * b;
				double iq = 0.596 * r - 0.274 * g - 0.322 * b + tintI;
				double q = 0.211 * r - 0.523 * g + 0.312 * b + tintQ;

				return Color.argb(Color.alpha(pixel), BitmapProcessing.clamp((int) (y + 0.956 * iq + 0.621 * q)),
						BitmapProcessing.clamp((int) (y - 0.272 * iq - 0.647 * q)),
						BitmapProcessing.clamp((int) (y - 1.106 * iq + 1.703 * q)));
			}
		});
	}
}
