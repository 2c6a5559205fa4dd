/*
 * Feeds a list view with rows built from the application's shared bookmark list of Bundles, each
 * row showing its "title" text with a small icon on the left. The row count is a snapshot in
 * mCount. It is taken at construction only if the bookmarks are already loaded, and retaken on
 * every notifyDataSetChanged, so the list must be refreshed through that call after it changes.
 * getView recycles rows through a ViewHolder tag and looks up a per-position drawableCache. On a
 * miss it shows the loading icon and starts a FaviconCacheTask that is handed the same map.
 */
package net.lorvotec.adapter.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

import net.lorvotec.LorvoTec;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.LogUtil;
import net.lorvotec.util.async.FaviconCacheTask;

public class PlayListAdapter extends BaseAdapter
{
	private LorvoTec mLorvoTec;
	private IconApplication mApplication;
	private LayoutInflater mIflater;
	private Drawable mLoadingIcon;
	public static String FAVICON_DRAWABLE = "favicon_cache";

	/**
	 * Icons keyed by row position rather than by bookmark. This class only checks and reads the
	 * map, and passes the same instance to every FaviconCacheTask it starts.
	 */
	private HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();

	/**
	 * Stays 0 if the bookmarks were not loaded at construction, until notifyDataSetChanged runs.
	 */
	private int mCount = 0;

	public PlayListAdapter(LorvoTec act)
	{
		mLorvoTec = act;
		mApplication = (IconApplication) act.getApplication();

		if (mApplication.isBookmarkLoaded())
		{
			mCount = mApplication.bookmark.size();
		}

		loadLoadingIcon();
	}

	private void loadLoadingIcon()
	{
		mLoadingIcon = mLorvoTec.getResources().getDrawable(R.drawable.ic_loading);
		// setCompoundDrawables draws a drawable only with bounds set, so the icon gets its
		// intrinsic size here once.
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The count is refreshed before super notifies observers, which read it.
		mCount = mApplication.bookmark.size();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mCount;
	}

	@Override
	public Bundle getItem(int position)
	{
		return mApplication.bookmark.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			LogUtil.d(this, "convertView == null");

			if (mIflater == null)
			{
				LogUtil.d(this, "mIflater == null");
				// Fetched lazily on the first row that needs a fresh view, then kept for all later
				// rows.
				mIflater = (LayoutInflater) mLorvoTec.getSystemService(mLorvoTec.LAYOUT_INFLATER_SERVICE);
			}

			// Inflating with a null parent means the layout params of the XML root are not applied
			// to the row.
			convertView = mIflater.inflate(R.layout.bookmark_row, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView) convertView.findViewById(R.id.bookmark_row_item);

			if (viewHolder.textview == null)
			{
				LogUtil.d(this, "viewHolder.textview == null");
			}
			// Storing the holder on the row lets a recycled convertView skip the findViewById
			// lookup.
			convertView.setTag(viewHolder);
		}
		else
		{
			LogUtil.d(this, "convertView != null");
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Bundle data = getItem(position);

		if (viewHolder.textview == null)
		{
			LogUtil.d(this, "convertView == null");
		}

		viewHolder.textview.setText(data.getString("title"));

		// Every row gets its left icon reset here, from the cache or to the loading icon, so a
		// recycled row never keeps the previous position's icon.
		if (drawableCache.containsKey(position))
		{
			viewHolder.textview.setCompoundDrawables(drawableCache.get(position), null, null, null);
		}
		else
		{
			viewHolder.textview.setCompoundDrawables(mLoadingIcon, null, null, null);

			FaviconCacheTask task = new FaviconCacheTask(mLorvoTec, viewHolder.textview, data, drawableCache, position);
			// A new task starts on each getView for an uncached position, so redrawing that row
			// before a result arrives starts another task for it.
			task.execute(new String[] {});
		}

		return convertView;
	}

	static class ViewHolder
	{
		TextView textview;
	}
}
