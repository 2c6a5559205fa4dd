/*
 * Overrides the given activity's pending transition using the in_from_right and out_to_left
 * animation resources.
 */
package net.lorvotec.util.compatibility;

import android.app.Activity;

import net.lorvotec.customize.R;

public class PendingTransition {
	public static void set(Activity act){
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
