/*
 * Turns a finished picker result into a home-screen shortcut. The result intent's action decides
 * how the bitmap in its "data" extra is prepared. One path resizes it to a density or icon size;
 * the other scales it to the icon size and gives it rounded, shaded edges. In both cases
 * MakeShortCut then builds and installs the shortcut. A separate helper resolves a media URI to
 * its file path column.
 */
package net.lorvotec.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.lorvotec.LorvoTec;
import net.lorvotec.common.IconApplication;
import net.lorvotec.util.metrics.Density;
import net.lorvotec.util.metrics.Iconsize;

public class OnActivityResult {

	/**
	 * Returns false for a non-OK result, a missing intent, action or extras, or a null bitmap. It
	 * returns true only after the picked-picture path adds a shortcut.
	 */
	public static boolean makeShortCut(LorvoTec activity, 
			final int requestCode, final int resultCode, final Intent intent_data) 
			throws IOException, NoSuchMethodException, NumberFormatException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, PackageManager.NameNotFoundException
	{
		if(resultCode == Activity.RESULT_OK)
		{
			if(intent_data==null)
			{
				LogUtil.d("LorvoTec", "intent_data is null");
				return false;
			}

			final String action = intent_data.getAction();
			if(action==null)
			{
				LogUtil.d("LorvoTec", "action is null");
				return false;
			}
			LogUtil.d("LorvoTec", "getAction: "+action);
			final Bundle extras = intent_data.getExtras();
			if(extras==null)
			{
				LogUtil.d("LorvoTec", "extras is null");
				return false;
			}

					
			if (action.equals(IconApplication.RESULT_ICON_PARCEL))
			{
				Bitmap iconBitmap = (Bitmap) extras.get("data");
				if(iconBitmap != null)
				{					
					// Size starts at the bitmap height. A density height other than -1 replaces
					// it; otherwise a taller bitmap is clamped to the icon size. For example,
					// height 192 with icon size 72 gives a 72-by-72 square, since both dimensions
					// use size.
					int size = iconBitmap.getHeight();
					int densityHeight = Density.getHeight(iconBitmap);
					
					if(densityHeight != -1)
					{
						size = densityHeight;
					}
					else if(Iconsize.get() < iconBitmap.getHeight())
					{
						size = Iconsize.get();
					}
					Bitmap icon = Bitmap.createScaledBitmap(iconBitmap, size, size, false);
					MakeShortCut.addShortcut(activity, extras, icon);
				}
			}
			else if (action.equals(IconApplication.RESULT_CHOOSE_PICTURE))
			{
				LogUtil.d("LorvoTec", "Common.REQUEST_PICK_CONTACT");
				Bitmap icon = (Bitmap) extras.get("data");
				
				if(icon != null)
				{
					LogUtil.d("LorvoTec", "iconBitmap != null");
					// An icon size of 0 means it has not been computed yet, so it is set from the
					// default display's metrics before scaling.
					if(Iconsize.get() == 0)
					{
						LogUtil.d("LorvoTec", "Iconsize.get() == 0");
						DisplayMetrics metrics = new DisplayMetrics();
						activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
						Iconsize.set(metrics);
					}
					LogUtil.d("LorvoTec", "Iconsize.get() == "+Iconsize.get());
					// Scaling here uses filtering, and the result is then cut to rounded corners
					// with shaded edges.
					icon = Bitmap.createScaledBitmap(icon, Iconsize.get(), Iconsize.get(), true);	
					Bitmap iconBitmap = UtilBitmap.getRoundedCornerBitmap(icon);

					MakeShortCut.addShortcut(activity, extras, iconBitmap);
					return true;
				}
				else
				{
					LogUtil.d("LorvoTec", "iconBitmap is null");
				}
			}
		}
		return false;
	}
	
	public static String getPath(Context context, Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    ContentResolver cr = context.getContentResolver();
	    // Only the first row's DATA column is read, and the cursor is closed whenever the query
	    // returned one.
	    Cursor cursor = cr.query(uri, projection, null, null, null);
	    // null when the media store has no row for the uri
	    String data_path = null;
	    if (cursor != null) {
	    	if (cursor.moveToFirst()) {
	    		data_path = cursor.getString(0);
	    	}
	    	cursor.close();
	    }
	    return data_path;
	}
}
