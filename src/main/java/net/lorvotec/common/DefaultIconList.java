/*
 * Drawable ids of the bundled sample icons in grid order; ChooseIcon decodes the entry at the
 * tapped position, so valid positions run 0 to 9.
 */
package net.lorvotec.common;

import net.lorvotec.customize.R;

/**
 * The sample icons bundled with the app, shown in the IconPack Sample tab of the icon picker.
 * PreInstallIconsAdapter decodes them by position.
 */
public class DefaultIconList {
	public static int[] mThumbIds = {
		R.drawable.ic_webin_002,
		R.drawable.ic_webin_004,
		R.drawable.ic_webin_005,
		R.drawable.ic_webin_011,
		R.drawable.ic_webin_016,
		R.drawable.ic_webin_017,
		R.drawable.ic_webin_018,
		R.drawable.ic_webin_019,
		R.drawable.ic_webin_023,
		R.drawable.ic_webin_025,
	};
}
