/*
 * Checks BitmapProcessing's filters, CustomIcon's rendering of every preset position and
 * UtilBitmap's rounded icon against pixel values worked out by hand, as well as FileSearch's
 * wildcard listing. Native graphics mode makes the bitmaps hold real pixels that getPixel reads
 * back.
 */
package net.lorvotec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.util.Arrays;

import net.lorvotec.util.image.BitmapProcessing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules under the icon picker and the shortcut: the image filters, the rounded picture icon,
 * and the sticker file search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

	/**
	 * With every pixel alike, a filter's result at the centre depends only on the colour, so the
	 * expected values follow from simple arithmetic.
	 */
	static Bitmap filled(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void pixelFiltersGiveTheValuesWorkedOutByHand() {
		Bitmap src = filled(3, 3, Color.rgb(10, 100, 250));
		// Each channel becomes 255 minus itself: 10, 100, 250 give 245, 155, 5.
		assertEquals(Color.rgb(245, 155, 5), BitmapProcessing.doInvert(src).getPixel(1, 1));
		// Adding 80 gives 90, 180 and 330; the last is capped at 255. Subtracting 60 on the next
		// line gives −50, floored at 0, then 40 and 190.
		assertEquals(Color.rgb(90, 180, 255), BitmapProcessing.doBrightness(src, 80).getPixel(1, 1));
		assertEquals(Color.rgb(0, 40, 190), BitmapProcessing.doBrightness(src, -60).getPixel(1, 1));
		// Each channel goes to the nearest multiple of 64: 10 to 0, 100 to 128, and 250 to 256,
		// which is capped at 255.
		assertEquals(Color.rgb(0, 128, 255), BitmapProcessing.decreaseColorDepth(src, 64).getPixel(1, 1));
		// The channels are ANDed bitwise: 10 & 135 is 2, 100 & 196 is 68, and 250 & 250 stays 250.
		assertEquals(Color.rgb(10 & 135, 100 & 196, 250 & 250),
				BitmapProcessing.applyShadingFilter(src, Color.rgb(135, 196, 250)).getPixel(1, 1));
		// Alpha is kept.
		assertEquals(200, Color.alpha(BitmapProcessing.doInvert(filled(3, 3, Color.argb(200, 10, 100, 250))).getPixel(1, 1)));

		// A white centre on black: the blur keeps 4/16 of it there, the border stays as it was.
		Bitmap dot = filled(3, 3, Color.BLACK);
		dot.setPixel(1, 1, Color.WHITE);
		Bitmap blurred = BitmapProcessing.applyGaussianBlur(dot);
		// With 3x3 weights 1 2 1 / 2 4 2 / 1 2 1 summing to 16, the centre gets 255 × 4 / 16 =
		// 63.75, truncated to 63.
		assertEquals(Color.rgb(63, 63, 63), blurred.getPixel(1, 1));
		assertEquals(Color.BLACK, blurred.getPixel(0, 0));
		// The centre weight of 9 against −1 neighbours gives 255 × 9 = 2295 on black, capped at
		// 255.
		assertEquals(Color.rgb(255, 255, 255), BitmapProcessing.applyMeanRemoval(dot).getPixel(1, 1));
		// The source is left as it was.
		assertEquals(Color.WHITE, dot.getPixel(1, 1));
	}

	@Test
	public void everyDefaultPositionRendersTheAppIconAndTheLineUsersIcon() {
		Context context = RuntimeEnvironment.getApplication();
		BitmapDrawable icon = new BitmapDrawable(context.getResources(), filled(48, 48, Color.rgb(34, 136, 221)));
		shadowOf(context.getPackageManager()).setApplicationIcon("com.example.clock", icon);
		// Every index from 0 up to this size must render, for an app icon and for a LINE user's
		// icon alike.
		assertEquals(56, CustomIcon.getSize());
		for (int position = 0; position < CustomIcon.getSize(); position++) {
			assertNotNull("position " + position, CustomIcon.getBitmap(context, "com.example.clock", position, false, null));
			assertNotNull("line " + position, CustomIcon.getBitmap(context, null, position, true, icon));
		}
		// Position 1 is the icon itself, 30 its inverse (the colour survives the icon's 4-bit copy).
		assertEquals(Color.rgb(34, 136, 221), CustomIcon.getBitmap(context, "com.example.clock", 1, false, null).getPixel(24, 24));
		assertEquals(Color.rgb(221, 119, 34), CustomIcon.getBitmap(context, "com.example.clock", 30, false, null).getPixel(24, 24));
		// Position 52 doubles the saturation: 187 / 221 becomes 1, so the weakest channel drops to 0.
		assertEquals(Color.rgb(0, 121, 221), CustomIcon.getBitmap(context, "com.example.clock", 52, false, null).getPixel(24, 24));
	}

	@Test
	public void theRoundedPictureIconDarkensItsLeftRightAndBottomEdgesAndLightensItsTop() {
		Bitmap icon = UtilBitmap.getRoundedCornerBitmap(filled(48, 48, Color.rgb(128, 128, 128)));
		// As offsets from 128: the left and right edge columns get −80, the column four pixels in
		// gets −16, the top row gets +80 and the bottom row −64, while the centre is untouched.
		assertEquals(Color.rgb(48, 48, 48), icon.getPixel(0, 24));
		assertEquals(Color.rgb(48, 48, 48), icon.getPixel(47, 24));
		assertEquals(Color.rgb(112, 112, 112), icon.getPixel(43, 24));
		assertEquals(Color.rgb(208, 208, 208), icon.getPixel(24, 0));
		assertEquals(Color.rgb(64, 64, 64), icon.getPixel(24, 47));
		assertEquals(Color.rgb(128, 128, 128), icon.getPixel(24, 24));
		// The corner pixel is cut away by the rounding and left fully transparent.
		assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
		// Darkening stops at black.
		assertEquals(Color.BLACK, UtilBitmap.getRoundedCornerBitmap(filled(48, 48, Color.rgb(20, 20, 20))).getPixel(47, 24));
	}

	@Test
	public void fileSearchMatchesTheWildcardAndGivesAnEmptyListForAMissingFolder() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers");
		folder.mkdirs();
		// 1_key.png has text after the pattern and key lacks the underscore, so neither should
		// match *_key.
		for (String name : new String[] { "1_key", "22_key", "1_key.png", "key" }) {
			new File(folder, name).createNewFile();
		}
		File[] found = new FileSearch().listFiles(folder.getPath(), "*_key");
		String[] names = new String[found.length];
		for (int i = 0; i < found.length; i++) {
			names[i] = found[i].getName();
		}
		// Sorted because the order of a directory listing is not fixed.
		Arrays.sort(names);
		assertArrayEquals(new String[] { "1_key", "22_key" }, names);
		// A folder that does not exist gives an empty array, not null.
		assertEquals(0, new FileSearch().listFiles(new File(folder, "missing").getPath(), "*_key").length);
	}
}
