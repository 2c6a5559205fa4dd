/*
 * Backs a list of installed applications using IconApplication's app list. The row count is cached
 * from appsInfo and refreshed only in notifyDataSetChanged. getView puts the app name on each
 * recycled row, then shows either the icon from the shared imageCache or a loading icon while a
 * LoadAppIconTask is started for that row.
 */
package net.lorvotec.adapter.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.lorvotec.LorvoTec;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.async.LoadAppIconTask;
import net.lorvotec.util.metrics.Iconsize;

public class ApplicationAdapter extends BaseAdapter {
	
	private Drawable mDrawable;
	/**
	 * Set in the constructor only if the list is already loaded; otherwise it stays 0 until
	 * notifyDataSetChanged reads appsInfo again.
	 */
	private int mCount = 0;
	private LorvoTec mLorvoTec;
	private IconApplication mApplication;
	private LayoutInflater mIflater;
	/**
	 * A shared field that each getView call reassigns, so it only ever holds the holder of the row
	 * being bound.
	 */
	private ViewHolder viewHolder;
	private Drawable mLoadingIcon;

	public ApplicationAdapter(final LorvoTec lorvoTec) {
		
		mLorvoTec = lorvoTec;
		mApplication = (IconApplication)mLorvoTec.getApplication();
		if(mApplication.isApplicationLoaded()){
			mCount = mApplication.appsInfo.size();
		}
		loadLoadingIcon();
	}
	/**
	 * Load the temporary loading icon.
	 */
	private void loadLoadingIcon(){
		mLoadingIcon = mLorvoTec.getResources().getDrawable(R.drawable.ic_loading);
		// setCompoundDrawables draws with a drawable's existing bounds, so the loading icon gets
		// its intrinsic size here.
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}
	
	public void notifyDataSetChanged(){
		mCount = mApplication.appsInfo.size();
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return mCount;
	}

	public Bundle getItem(final int position) {
		return mApplication.getApplistBundle(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			if(mIflater == null){
				mIflater = (LayoutInflater) mLorvoTec
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = mIflater.inflate(
					R.layout.application_row, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView) convertView
					.findViewById(R.id.application_row_item);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Bundle data = getItem(position);
		viewHolder.textview.setText(data.getString(IconApplication.APP_NAME));
		// Build.VERSION.SDK is a string and is parsed here. The keyed setTag overload needs API
		// level 4 or higher, so the cache key tag is set only from that level on.
		if(Integer.valueOf(Build.VERSION.SDK) > 3){
			viewHolder.textview.setTag(R.id.application_row_item, data.getString(IconApplication.APP_CACHEKEY));
		}
		
		if (mApplication.imageCache.containsKey(data.getString(IconApplication.APP_CACHEKEY))) {
			
			mDrawable = (mApplication.imageCache.get(data
					.getString(IconApplication.APP_CACHEKEY)));
			// Scale the cached icon to the configured icon size
			mDrawable.setBounds(0, 0, Iconsize.get(), Iconsize.get());
			
			viewHolder.textview.setCompoundDrawables(mDrawable, null, null, null);
		} else {
			viewHolder.textview.setCompoundDrawables(mLoadingIcon, null, null, null);

			// The task receives the text view, the shared cache, the package manager and the app
			// list. The row shows the loading icon set just above until something replaces it.
			final LoadAppIconTask appIconCache = new LoadAppIconTask(
					mLorvoTec, viewHolder.textview, data,
					mApplication.imageCache, position,
					mApplication.packageManager, mApplication.appsInfo,
					mLoadingIcon);

			appIconCache.execute("applist");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView textview;
	}
}
