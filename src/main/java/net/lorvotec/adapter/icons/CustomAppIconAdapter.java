/*
 * Supplies image cells for an icon-choosing grid hosted by ChooseIcon, with the cell count taken
 * from CustomIcon.getSize. At construction it reads the launching intent's extras. If
 * IconApplication.LINE_ID is present, it sets line mode and loads a drawable from the file named
 * by that id; otherwise the flag is false and the icon null. getView keeps drawables in its own
 * position-keyed map and shows a cached one directly. Otherwise it shows the loading icon while a
 * CustomIconTask works on that position, given the map, the line flag and the line icon.
 */
package net.lorvotec.adapter.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

import net.lorvotec.ChooseIcon;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.CustomIcon;
import net.lorvotec.util.LogUtil;
import net.lorvotec.util.async.CustomIconTask;
import net.lorvotec.util.metrics.Iconsize;

public class CustomAppIconAdapter extends BaseAdapter {
	
	private ChooseIcon mChooseIcon;
	private IconApplication mApplication;
	private LayoutInflater mInflater = null;
	private Drawable mLoadingIcon;
	ViewHolder viewHolder;
	private Drawable mDrawable;
	/**
	 * Keyed by grid position and owned by this adapter, unlike the other icon adapters, which
	 * share the application's imageCache.
	 */
	private HashMap<Integer, Drawable> mCustomImageCache = new HashMap<Integer, Drawable>();
	/**
	 * Both are final and set once in the constructor, then handed unchanged to every
	 * CustomIconTask.
	 */
	private final boolean mIsLine;
	private final Drawable mLineIcon;

	public CustomAppIconAdapter(Context context, IconApplication application)
	{
		// The context must be a ChooseIcon, or this cast throws ClassCastException.
		mChooseIcon = (ChooseIcon) context;

		// Used without a null check, so the launching intent must carry extras or containsKey
		// throws a NullPointerException.
		Bundle bundle = mChooseIcon.getIntent().getExtras();
		if (bundle.containsKey(IconApplication.LINE_ID))
		{
			mIsLine = true;
			mLineIcon = loadLineIcon(bundle.getString(IconApplication.LINE_ID));
		}
		else
		{
			mIsLine = false;
			mLineIcon = null;
		}
		mInflater = LayoutInflater.from(context);
		mApplication = application;

		loadLoadingIcon();
	}
	public boolean isLine()
	{
		return mIsLine;
	}
	public Drawable getLineIcon()
	{
		return mLineIcon;
	}
	private Drawable loadLineIcon(final String id)
    {
    	// The path is LINE_USER_PATH, a slash, the id, then LINE_USER_EXT; for id "abc" that is
    	// the user path, "/abc", then the extension.
    	final String fileStr = IconApplication.LINE_USER_PATH + "/" + id + IconApplication.LINE_USER_EXT;
		File imgFile = new File(fileStr);
		// A missing file yields null, and Drawable.createFromPath also returns null for a file it
		// cannot decode, so mLineIcon may be null even when mIsLine is true.
		return imgFile.exists() ? Drawable.createFromPath(fileStr) : null;
    }
	private void loadLoadingIcon() {
		mLoadingIcon = mChooseIcon.getResources().getDrawable(R.drawable.ic_loading);
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}

	public int getCount() {
		return CustomIcon.getSize();
	}

	public Bundle getItem(int position) {
		return mApplication.getApplistBundle(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			if (mInflater == null) {
				mInflater = (LayoutInflater) mChooseIcon.getSystemService(mChooseIcon.LAYOUT_INFLATER_SERVICE);
			}

			convertView = mInflater.inflate(R.layout.image_view, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.imageview.setDrawingCacheEnabled(false);
		viewHolder.imageview.buildDrawingCache();

		if (mCustomImageCache.containsKey(position))
		{
			LogUtil.d(this, "cached!");
			// The cached drawable itself is reused, not a copy, so the bounds set next apply to
			// that one shared instance.
			mDrawable = mCustomImageCache.get(position);
			mDrawable.setBounds(0, 0, Iconsize.get(), Iconsize.get());
			viewHolder.imageview.setImageDrawable(mDrawable);
		}
		else
		{
			LogUtil.d(this, "not cached!");

			viewHolder.imageview.setImageDrawable(mLoadingIcon);
		
			CustomIconTask task =
					new CustomIconTask(mChooseIcon, viewHolder.imageview, mCustomImageCache,
							position, mChooseIcon.getPackageManager(), mLoadingIcon, mIsLine, mLineIcon);
	        // Passes an empty argument array; everything the task needs is given through its
	        // constructor.
	        task.execute(new String[]{});
		}

		viewHolder.imageview.invalidate();

		return viewHolder.imageview;
	}

	public static class ViewHolder {
		public ImageView imageview;
	}
}
