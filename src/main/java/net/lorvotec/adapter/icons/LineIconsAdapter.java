/*
 * Supplies image cells for a grid of sticker files returned by the application's getLineStickers,
 * one cell per File. getView derives a cache key from the position alone and checks the
 * application-wide imageCache. A hit is shown directly. A miss shows the loading icon and starts a
 * LoadLineStampTask for that file, handed the same imageCache. getCount and getItem call
 * getLineStickers on each use, so they agree only while it keeps returning the same array
 * contents.
 */
package net.lorvotec.adapter.icons;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.LogUtil;
import net.lorvotec.util.async.LoadLineStampTask;
import net.lorvotec.util.metrics.Iconsize;

public class LineIconsAdapter extends BaseAdapter
{
	private Context mContext;
	private IconApplication mApplication;
	private LayoutInflater mInflater = null;
	private Drawable mLoadingIcon;
	ViewHolder viewHolder;
	BitmapFactory.Options options = null;
	private Drawable mDrawable;
	private String mCacheName;

	public LineIconsAdapter(Context context, IconApplication application)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mApplication = application;

		loadLoadingIcon();
	}

	private void loadLoadingIcon()
	{
		mLoadingIcon = mContext.getResources().getDrawable(R.drawable.ic_loading);
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}

	public int getCount()
	{
		// Read on every call, so the grid's count follows whatever getLineStickers returns at that
		// moment.
		return mApplication.getLineStickers().length;
	}

	public File getItem(int position)
	{
		return mApplication.getLineStickers()[position];
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			// Only reached if mInflater is null; the constructor normally sets it.
			if (mInflater == null)
				mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.image_view, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.name);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.imageview.setDrawingCacheEnabled(false);
		viewHolder.imageview.buildDrawingCache();

		// Indexes the array returned by this call, so the position must be below its current
		// length.
		File file = getItem(position);

        // The key is "line." plus the position zero-padded to five digits: position 7 gives
        // "line.00007", while 123456 exceeds the width and gives "line.123456". It depends only on
        // the index, not on the file.
        mCacheName = String.format("line.%05d", position);

        LogUtil.d(this, "cachename: " + mCacheName);

        if (mApplication.imageCache.containsKey(mCacheName))
        {
			LogUtil.d(this, "cached!");
			// Unlike AllAppIconsAdapter this uses the cached drawable itself, so the bounds set
			// next apply to every view sharing it.
			mDrawable = mApplication.imageCache.get(mCacheName);
			mDrawable.setBounds(0, 0, Iconsize.get(), Iconsize.get());
			viewHolder.imageview.setImageDrawable(mDrawable);
        }
        else
        {
			LogUtil.d(this, "not cached!");

			viewHolder.imageview.setImageDrawable(mLoadingIcon);

            LoadLineStampTask task = new LoadLineStampTask(mContext, viewHolder.imageview, file, mApplication.imageCache, position, mContext.getPackageManager(), mLoadingIcon);
            // Each miss starts a fresh task, so redrawing an uncached cell again starts another
            // one.
            task.execute();
        }

		viewHolder.imageview.invalidate();

        return viewHolder.imageview;
    }

	public static class ViewHolder
	{
		public ImageView imageview;
	}
}
