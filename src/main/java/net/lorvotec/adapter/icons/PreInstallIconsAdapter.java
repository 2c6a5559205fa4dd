/*
 * Supplies image cells for a grid of the bundled default icons listed in
 * DefaultIconList.mThumbIds, one cell per resource id. getView first checks the String-keyed cache
 * under the position's decimal string. If nothing is found, it decodes the resource at that index
 * with one shared BitmapFactory.Options object, built on first need. In either case the bitmap is
 * set on the cell's ImageView, which is recycled through a ViewHolder tag.
 */
package net.lorvotec.adapter.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;

import net.lorvotec.common.DefaultIconList;
import net.lorvotec.customize.R;
import net.lorvotec.util.compatibility.SDKVersion;
import net.lorvotec.util.metrics.Iconsize;

public class PreInstallIconsAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	ViewHolder holder;
	BitmapFactory.Options options = null;
	Bitmap image = null;
	private Context context;
	public HashMap<String, Bitmap> cache = null;

	public PreInstallIconsAdapter(Context c)
	{
		mInflater = LayoutInflater.from(c);
		context = c;

		// キャッシュ
		cache = new HashMap<String, Bitmap>(getCount());
	}

	@Override
	public int getCount()
	{
		return DefaultIconList.mThumbIds.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id; getItem returns null for every position, so no item
		// object is exposed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.image_view, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		String pos = String.valueOf(position);

		if ((image = getBitmapCache(pos)) == null)
		{
			// Built only once, so Iconsize and the SDK version are read just on the first decode;
			// later changes do not affect the options.
			if (options == null)
			{
				options = new BitmapFactory.Options();
				// ARGB_4444 uses two bytes per pixel rather than four for ARGB_8888, halving
				// bitmap memory at the cost of colour depth.
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				// Scratch buffer of 100 * 1024 = 102400 bytes, reused by every decode that shares
				// these options.
				options.inTempStorage = new byte[100 * 1024];
				// inSampleSize 2 halves width and height, a quarter of the pixels. Full size (1)
				// is chosen only when Iconsize.get() is above 60 and SDKVersion.getVerInt() is 5
				// or more.
				if (Iconsize.get() > 60)
				{
					if (SDKVersion.getVerInt() < 5)
					{
						options.inSampleSize = 2;
					}
					else
					{
						options.inSampleSize = 1;
					}
				}
				else
				{
					options.inSampleSize = 2;
				}

			}

			image = BitmapFactory.decodeResource(context.getResources(), DefaultIconList.mThumbIds[position], options);

			holder.icon.setImageBitmap(image);
		}
		else
		{
			holder.icon.setImageBitmap(image);
		}

		holder.icon.buildDrawingCache();

		// Clears the field so the adapter keeps no reference to the last bitmap; the ImageView
		// still holds it.
		image = null;

		return convertView;
	}

	public Bitmap getBitmapCache(String pos)
	{
		return cache.containsKey(pos) ? cache.get(pos) : null;
	}

	public class ViewHolder
	{
		public ImageView icon;

		public ViewHolder()
		{

		}
	}

}
