/*
 * Supplies image cells for a grid of installed-app icons, one per entry in the application's
 * appsInfo, with each cell's Bundle built by getApplistBundle. getView looks the icon up in the
 * application-wide imageCache under the Bundle's APP_CACHEKEY string. On a hit it shows a fresh
 * copy of the cached drawable. On a miss it shows the shared loading icon and starts a
 * LoadAppIconTask that is given the same imageCache. getCount reads appsInfo on every call rather
 * than keeping a snapshot, so the count follows the list without notifyDataSetChanged.
 */
package net.lorvotec.adapter.icons;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.LogUtil;
import net.lorvotec.util.async.LoadAppIconTask;
import net.lorvotec.util.metrics.Iconsize;

public class AllAppIconsAdapter extends BaseAdapter {
	private Context mContext;
	private IconApplication mApplication;
	private LayoutInflater mInflater = null;
	private Drawable mLoadingIcon;
	/**
	 * Overwritten by each getView call, so it holds only the holder of the cell most recently
	 * built.
	 */
	ViewHolder viewHolder;
	BitmapFactory.Options options = null;
	private Drawable mDrawable;
	private String mCacheName;

	public AllAppIconsAdapter(Context context, IconApplication application)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mApplication = application;

		loadLoadingIcon();
	}

	private void loadLoadingIcon()
	{
		mLoadingIcon = mContext.getResources().getDrawable(R.drawable.ic_loading);
		// Intrinsic bounds are set once; this one drawable instance is shared by every cell still
		// waiting for its icon.
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}

	public int getCount()
	{
		return mApplication.appsInfo.size();
	}

	public Bundle getItem(int position)
	{
		return mApplication.getApplistBundle(position);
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
			if (mInflater == null)
			{
				mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
			}

			// Inflating against parent with attachToRoot false applies the grid's layout params
			// without adding the cell to the grid.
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

		Bundle data = getItem(position);

        // This key ties a cell to its app rather than to its position, so a cached icon follows
        // the app if positions change.
        mCacheName = data.getString(IconApplication.APP_CACHEKEY);

        LogUtil.d(this, "cachename: " + mCacheName);

        if (mApplication.imageCache.containsKey(mCacheName))
        {
			LogUtil.d(this, "cached!");
			// newDrawable from the constant state gives a separate Drawable, so setting bounds on
			// it leaves the cached instance's bounds unchanged while the underlying image data
			// stays shared.
			mDrawable = mApplication.imageCache.get(mCacheName).getConstantState().newDrawable();
			// Width and height both come from Iconsize.get(), giving a square icon.
			mDrawable.setBounds(0, 0, Iconsize.get(), Iconsize.get());
			viewHolder.imageview.setImageDrawable(mDrawable);
        }
        else
        {
			LogUtil.d(this, "not cached!");

			// The loading icon shows until the task replaces it.
			viewHolder.imageview.setImageDrawable(mLoadingIcon);

            LoadAppIconTask task = new LoadAppIconTask(mContext, viewHolder.imageview, data, mApplication.imageCache, position, mContext.getPackageManager(), mLoadingIcon);
            task.execute(new String[] {"applist"});
        }

		viewHolder.imageview.invalidate();

        return viewHolder.imageview;
    }

	public static class ViewHolder
	{
		public ImageView imageview;
	}
}
