package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob banner: a plain empty View that a layout can inflate. It loads no ad.
 */
public class AdView extends View {
	/**
	 * Always empty; the real AdView loads banner ads.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
