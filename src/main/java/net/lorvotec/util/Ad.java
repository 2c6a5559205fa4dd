/*
 * Makes the ad banner jump periodically. show loads the jump animation, looks up the AdView and
 * schedules the first jump after 5 seconds; the runnable then repeats it.
 */
package net.lorvotec.util;

import android.app.Activity;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.ads.AdView;

import net.lorvotec.customize.R;

public class Ad {
	public static AdView adView;
	private static Animation animation;
	public static Handler handler = new Handler();

	public static void show(Activity activity) {
		animation = AnimationUtils.loadAnimation(activity, R.anim.jump);
		adView = (AdView) activity.findViewById(R.id.adView);
		// show must run first, since runAdJump uses the static adView and animation it sets; each
		// call starts one more repeating chain.
		handler.postDelayed(runAdJump, 5000);
	}

	public static Runnable runAdJump = new Runnable() {
		@Override
		public void run() {
			adView.startAnimation(animation);
			// Reposts itself, so the jump repeats every 10 seconds until the picker is destroyed.
			handler.postDelayed(runAdJump, 10000);
		}

	};
}
