/*
 * Sets inPurgeable on the passed decode options and returns that same object.
 */
package net.lorvotec.util.compatibility;

import android.graphics.BitmapFactory;

public class Backport {
	public static BitmapFactory.Options inPurgeable(BitmapFactory.Options opts)
	{
		opts.inPurgeable= true;
		return opts;
	}

}
