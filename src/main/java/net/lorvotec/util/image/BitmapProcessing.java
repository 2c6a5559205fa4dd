/*
 * Most effects build a PixelRule and hand it to mapPixels, which reads all pixels once, applies
 * the rule to each and writes a new bitmap through toBitmap. mapChannels wraps a per-channel rule
 * so it sees red, green and blue separately, with alpha kept and results clamped. The 3x3 kernels
 * go through convolve, which reads from the untouched source array and writes to a copy. Only
 * doHighlightImage and applyReflectionIcon draw on a Canvas and change the size. ImageProcessor
 * and BitmapEffector reuse toBitmap, and ImageProcessor also mapPixels, PixelRule and clamp, which
 * is why those are package-visible.
 */
package net.lorvotec.util.image;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.util.Random;

/**
 * Pixel effects for icons: colour changes, 3x3 convolutions, random noise, halo and reflection.
 * Every method returns a new ARGB_8888 bitmap and leaves the source untouched.
 */
public class BitmapProcessing {

	/**
	 * The grey level of each pixel times each channel weight, e.g. 0.9, 0.7, 0.4 for brown sepia.
	 */
	public static Bitmap effectSepiaTone(Bitmap src, final float red, final float green, final float blue) {
		return mapPixels(src, new PixelRule() {
			@Override
			int apply(int pixel) {
				// The weights sum to 1, so grey stays in 0..255 and only the channel weights can
				// push a value past 255, which clamp stops; for (100, 150, 200) grey is 140.5 and
				// brown sepia gives (126, 98, 56).
				double grey = 0.3 * Color.red(pixel) + 0.59 * Color.green(pixel) + 0.11 * Color.blue(pixel);
				return Color.argb(Color.alpha(pixel),
						clamp((int) (grey * red)), clamp((int) (grey * green)), clamp((int) (grey * blue)));
			}
		});
	}

	public static Bitmap doInvert(Bitmap src) {
		return mapChannels(src, new PixelRule() {
			@Override
			int apply(int c) {
				// mapChannels keeps alpha, so only colour flips, e.g. 30 becomes 225.
				return 255 - c;
			}
		});
	}

	/**
	 * A light halo around the opaque shape, drawn behind it. The result is HALO pixels larger on
	 * each side so the glow is not clipped at the edges.
	 */
	public static Bitmap doHighlightImage(Bitmap src) {
		final int HALO = 4;
		// A 48x48 icon gives a 56x56 result.
		Bitmap output = Bitmap.createBitmap(src.getWidth() + HALO * 2, src.getHeight() + HALO * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// extractAlpha blurs the alpha channel and reports in offset how far the blurred mask
		// reaches past the top-left corner (negative values).
		Paint blurPaint = new Paint();
		blurPaint.setMaskFilter(new BlurMaskFilter(HALO, BlurMaskFilter.Blur.NORMAL));
		int[] offset = new int[2];
		Bitmap halo = src.extractAlpha(blurPaint, offset);

		// An ALPHA_8 bitmap is drawn in the paint colour.
		Paint haloPaint = new Paint();
		haloPaint.setColor(0xFFFFFFE0);
		// Adding HALO shifts the mask into the padded output; an offset of -4 would put it at the
		// output's corner.
		canvas.drawBitmap(halo, HALO + offset[0], HALO + offset[1], haloPaint);
		// The icon is drawn last so it covers the glow where they overlap, and the halo shows only
		// around it.
		canvas.drawBitmap(src, HALO, HALO, null);
		halo.recycle();
		return output;
	}

	/**
	 * Gamma correction per channel: 255 * (v / 255) ^ (1 / gamma). Above 1 lightens, below 1
	 * darkens.
	 */
	public static Bitmap doGamma(Bitmap src, double red, double green, double blue) {
		final int[] gammaR = new int[256];
		final int[] gammaG = new int[256];
		final int[] gammaB = new int[256];
		// The three tables are built once per call, so each pixel costs three lookups instead of
		// three pow calls; the +0.5 rounds, so with gamma 2 a value of 64 maps to 128, and 0 and
		// 255 stay fixed for any gamma.
		for (int v = 0; v < 256; v++) {
			gammaR[v] = clamp((int) (255.0 * Math.pow(v / 255.0, 1.0 / red) + 0.5));
			gammaG[v] = clamp((int) (255.0 * Math.pow(v / 255.0, 1.0 / green) + 0.5));
			gammaB[v] = clamp((int) (255.0 * Math.pow(v / 255.0, 1.0 / blue) + 0.5));
		}
		return mapPixels(src, new PixelRule() {
			@Override
			int apply(int pixel) {
				return Color.argb(Color.alpha(pixel),
						gammaR[Color.red(pixel)], gammaG[Color.green(pixel)], gammaB[Color.blue(pixel)]);
			}
		});
	}

	/**
	 * Each channel is rounded to the nearest multiple of bitOffset. With 64, 100 becomes 128 and
	 * 250 would become 256, which is clamped to 255.
	 */
	public static Bitmap decreaseColorDepth(Bitmap src, final int bitOffset) {
		return mapChannels(src, new PixelRule() {
			@Override
			int apply(int c) {
				// Adding half a step before the integer division rounds: with 64, 31 becomes 0 and
				// 32 becomes 64.
				return (c + bitOffset / 2) / bitOffset * bitOffset;
			}
		});
	}

	/**
	 * Raises the contrast by value percent: each channel moves away from mid-grey by the factor
	 * ((100 + value) / 100)^2.
	 */
	public static Bitmap createContrast(Bitmap src, double value) {
		// A value of 20 gives 1.44, so 200 moves to 231 and 128 stays 128; a value of -100 gives
		// 0, turning every channel into 127.
		final double contrast = Math.pow((100 + value) / 100, 2);
		return mapChannels(src, new PixelRule() {
			@Override
			int apply(int c) {
				return (int) (((c / 255.0 - 0.5) * contrast + 0.5) * 255.0);
			}
		});
	}

	/**
	 * Adds value to each colour channel; a negative value darkens.
	 */
	public static Bitmap doBrightness(Bitmap src, final int value) {
		return mapChannels(src, new PixelRule() {
			@Override
			int apply(int c) {
				// mapChannels clamps the sum, so 250 + 20 gives 255 and 10 - 20 gives 0.
				return c + value;
			}
		});
	}

	public static Bitmap applyGaussianBlur(Bitmap src) {
		double[][] kernel = {
				{ 1, 2, 1 },
				{ 2, 4, 2 },
				{ 1, 2, 1 } };
		// The weights sum to 16, so dividing by 16 leaves a flat area unchanged while each pixel
		// becomes a weighted average of its 3x3 neighbourhood.
		return convolve(src, kernel, 16, 0);
	}

	/**
	 * The divisor weight - 2 is the sum of the kernel, so weight must be above 2; with 3 the kernel
	 * is used as it stands.
	 */
	public static Bitmap sharpen(Bitmap src, double weight) {
		double[][] kernel = {
				{ 0, -0.5, 0 },
				{ -0.5, weight, -0.5 },
				{ 0, -0.5, 0 } };
		// A flat area of 100 stays 100 for any weight above 2: (100 * weight - 200) / (weight -
		// 2).
		return convolve(src, kernel, weight - 2, 0);
	}

	public static Bitmap applyMeanRemoval(Bitmap src) {
		double[][] kernel = {
				{ -1, -1, -1 },
				{ -1, 9, -1 },
				{ -1, -1, -1 } };
		// The weights sum to 1, so a pixel becomes itself plus 8 times its difference from the
		// mean of its eight neighbours, and flat areas stay.
		return convolve(src, kernel, 1, 0);
	}

	/**
	 * The divisor value + 8 is the sum of the kernel.
	 */
	public static Bitmap smooth(Bitmap src, double value) {
		double[][] kernel = {
				{ 1, 1, 1 },
				{ 1, value, 1 },
				{ 1, 1, 1 } };
		// A larger value weights the centre more and smooths less; with 1 all nine pixels count
		// the same and the divisor is 9.
		return convolve(src, kernel, value + 8, 0);
	}

	/**
	 * The offset 127 puts flat areas at mid-grey.
	 */
	public static Bitmap emboss(Bitmap src) {
		double[][] kernel = {
				{ -1, 0, -1 },
				{ 0, 4, 0 },
				{ -1, 0, -1 } };
		// The weights sum to 0, so without the offset a flat area would come out 0.
		return convolve(src, kernel, 1, 127);
	}

	public static Bitmap engrave(Bitmap src) {
		double[][] kernel = {
				{ -2, 0, 0 },
				{ 0, 2, 0 },
				{ 0, 0, 0 } };
		// Only the top-left neighbour and the centre count, and they sum to 0: a flat area becomes
		// 95, and a centre brighter than its top-left neighbour by d becomes 95 + 2d.
		return convolve(src, kernel, 1, 95);
	}

	/**
	 * A random grey value is OR'ed onto the colour of each pixel. The noise has alpha 0, so the
	 * pixel's alpha is kept.
	 */
	public static Bitmap applyFleaEffect(Bitmap src) {
		// A new unseeded Random per call, so two calls on the same icon give different noise.
		final Random random = new Random();
		return mapPixels(src, new PixelRule() {
			@Override
			int apply(int pixel) {
				int n = random.nextInt(256);
				// OR can only set bits, so no channel gets darker: a red of 0x40 with noise 0x21
				// becomes 0x61.
				return pixel | Color.argb(0, n, n, n);
			}
		});
	}

	/**
	 * A pixel turns black when its brightest channel is below a random threshold, so dark areas
	 * fill with black points more often than light ones.
	 */
	public static Bitmap applyBlackFilter(Bitmap src) {
		final Random random = new Random();
		return mapPixels(src, new PixelRule() {
			@Override
			int apply(int pixel) {
				int brightness = Math.max(Color.red(pixel), Math.max(Color.green(pixel), Color.blue(pixel)));
				// nextInt(256) gives 0..255, so a brightest channel of 255 never turns black, and
				// one of 64 turns black with a chance of 191 in 256.
				return brightness < random.nextInt(256) ? Color.argb(Color.alpha(pixel), 0, 0, 0) : pixel;
			}
		});
	}

	/**
	 * A pixel turns white when its darkest channel is above a random threshold, so light areas
	 * fill with white points more often than dark ones.
	 */
	public static Bitmap applySnowEffect(Bitmap src) {
		final Random random = new Random();
		return mapPixels(src, new PixelRule() {
			@Override
			int apply(int pixel) {
				int darkness = Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel)));
				// A darkest channel of 0 never turns white, and one of 192 turns white with a
				// chance of 192 in 256.
				return darkness > random.nextInt(256) ? Color.argb(Color.alpha(pixel), 255, 255, 255) : pixel;
			}
		});
	}

	/**
	 * Each colour channel is AND'ed with the shading colour; the alpha byte of the mask is forced
	 * to 0xFF so the pixel's alpha is kept.
	 */
	public static Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
		// With 0x00FF0000 the mask is 0xFFFF0000, which keeps alpha and red and zeroes green and
		// blue.
		final int mask = shadingColor | 0xFF000000;
		return mapPixels(src, new PixelRule() {
			@Override
			int apply(int pixel) {
				return pixel & mask;
			}
		});
	}

	/**
	 * Saturation is multiplied by 1 + level, up to 1, so level 1 doubles it.
	 */
	public static Bitmap applySaturationFilter(Bitmap src, final int level) {
		// One hsv array is reused for every pixel of this call; colorToHSV fills all three slots
		// before each use.
		final float[] hsv = new float[3];
		return mapPixels(src, new PixelRule() {
			@Override
			int apply(int pixel) {
				Color.colorToHSV(pixel, hsv);
				// Level 0 leaves saturation as it is, and the cap keeps it within HSV's 0..1.
				hsv[1] = Math.min(hsv[1] * (1 + level), 1f);
				return Color.HSVToColor(Color.alpha(pixel), hsv);
			}
		});
	}

	/**
	 * Hue is multiplied by level and wrapped into 0..360.
	 */
	public static Bitmap applyHueFilter(Bitmap src, final int level) {
		final float[] hsv = new float[3];
		return mapPixels(src, new PixelRule() {
			@Override
			int apply(int pixel) {
				Color.colorToHSV(pixel, hsv);
				// Level 1 leaves hue unchanged; level 2 turns 200 into 400, which wraps to 40.
				hsv[0] = (hsv[0] * level) % 360f;
				return Color.HSVToColor(Color.alpha(pixel), hsv);
			}
		});
	}

	/**
	 * The icon above a fading mirror image of its lower half. The result is the same width and
	 * height + height / 2 tall.
	 */
	public static Bitmap applyReflectionIcon(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		// Integer half, so a 48-tall icon gives 72 and a 49-tall one gives 73.
		int totalHeight = h + h / 2;
		Bitmap output = Bitmap.createBitmap(w, totalHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// The icon fills rows 0 to h - 1 and is never faded; the mirror and gradient below touch
		// only rows from h down.
		canvas.drawBitmap(src, 0, 0, null);

		// Flipping around y = h maps source row y to 2h - y, so the bottom row lands just below
		// the icon; whatever falls past totalHeight is clipped.
		canvas.save();
		canvas.translate(0, 2 * h);
		canvas.scale(1, -1);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.restore();

		// DST_IN keeps the mirror image scaled by the gradient's alpha, fading it to nothing.
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, h, 0, totalHeight, 0x70FFFFFF, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// The rectangle covers only the mirror area, so DST_IN leaves the icon above alone; the
		// mirror keeps about 44 percent of its alpha at its top and none at the bottom.
		canvas.drawRect(0, h, w, totalHeight, paint);
		return output;
	}

	/**
	 * 3x3 convolution on the colour channels: sum of kernel * neighbours, divided by factor, plus
	 * offset. The centre pixel's alpha is kept, and the border rows and columns are copied as is.
	 */
	private static Bitmap convolve(Bitmap src, double[][] kernel, double factor, double offset) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		// Sums read only the untouched pixels array and write into the copy, so a changed pixel
		// never feeds a neighbour's sum; the copy also supplies the border pixels that the loops
		// skip.
		int[] result = pixels.clone();

		// Starting at 1 and stopping before the last row and column keeps every 3x3 window inside
		// the array; a bitmap less than 3 pixels wide or tall comes back unchanged.
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				double r = 0, g = 0, b = 0;
				for (int ky = 0; ky < 3; ky++) {
					for (int kx = 0; kx < 3; kx++) {
						int pixel = pixels[(y + ky - 1) * w + (x + kx - 1)];
						r += Color.red(pixel) * kernel[ky][kx];
						g += Color.green(pixel) * kernel[ky][kx];
						b += Color.blue(pixel) * kernel[ky][kx];
					}
				}
				int index = y * w + x;
				// Each sum is divided, offset, truncated toward zero and clamped, e.g. a
				// mean-removal sum of 300 becomes 255.
				result[index] = Color.argb(Color.alpha(pixels[index]), clamp((int) (r / factor + offset)),
						clamp((int) (g / factor + offset)), clamp((int) (b / factor + offset)));
			}
		}
		return toBitmap(result, w, h);
	}

	/**
	 * What one pixel, or one colour channel of it, becomes.
	 */
	abstract static class PixelRule {
		/**
		 * Under mapPixels the value is a whole ARGB pixel; under mapChannels it is one channel in
		 * 0..255, and any int may be returned since it is clamped.
		 */
		abstract int apply(int value);
	}

	/**
	 * Each pixel of the source replaced by what the rule makes of it.
	 */
	static Bitmap mapPixels(Bitmap src, PixelRule rule) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		// One bulk read here and one bulk write in toBitmap keep the rule calls on a plain int
		// array.
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = rule.apply(pixels[i]);
		}
		return toBitmap(pixels, w, h);
	}

	/**
	 * The same rule on the red, green and blue channel of each pixel, clamped to 0..255; alpha is
	 * kept.
	 */
	private static Bitmap mapChannels(Bitmap src, final PixelRule rule) {
		return mapPixels(src, new PixelRule() {
			@Override
			int apply(int pixel) {
				// The inner rule sees channel values only, never alpha, and is called once for
				// each of red, green and blue.
				return Color.argb(Color.alpha(pixel), clamp(rule.apply(Color.red(pixel))),
						clamp(rule.apply(Color.green(pixel))), clamp(rule.apply(Color.blue(pixel))));
			}
		});
	}

	static Bitmap toBitmap(int[] pixels, int w, int h) {
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Pixels are written as ARGB with stride w, the same layout getPixels produced.
		output.setPixels(pixels, 0, w, 0, 0, w, h);
		return output;
	}

	static int clamp(int value) {
		// Every computed channel passes through here so Color.argb gets values in 0..255.
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
