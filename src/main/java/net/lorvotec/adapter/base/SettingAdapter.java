/*
 * Feeds a list view with one text row per Bundle in the application's shared setting list, showing
 * the value stored under IconApplication.ORIG_APP_NAME. mCount is read from the list only when
 * isSettingLoaded is true at construction, and again on each notifyDataSetChanged. The list must
 * therefore be loaded, or refreshed through that call, before rows appear. Rows are recycled
 * through a ViewHolder kept in each row's tag.
 */
package net.lorvotec.adapter.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.lorvotec.LorvoTec;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.LogUtil;

public class SettingAdapter extends BaseAdapter
{
	private LorvoTec mLorvoTec;
	private IconApplication mApplication;
	private LayoutInflater mIflater;
	private Drawable mLoadingIcon;

	/**
	 * Snapshot of the setting list size, 0 until the list is loaded or notifyDataSetChanged runs.
	 */
	private int mCount = 0;

	public SettingAdapter(LorvoTec act)
	{
		mLorvoTec = act;

		mApplication = (IconApplication) act.getApplication();

		if (mApplication.isSettingLoaded())
		{
			mCount = mApplication.setting.size();
		}

		loadLoadingIcon();
	}

	private void loadLoadingIcon()
	{
		mLoadingIcon = mLorvoTec.getResources().getDrawable(R.drawable.ic_loading);
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}

	@Override
	public void notifyDataSetChanged()
	{
		// getItem indexes the live list while getCount reports this snapshot, so the two agree
		// only after this call.
		mCount = mApplication.setting.size();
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
		return mApplication.setting.get(position);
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
				mIflater = (LayoutInflater) mLorvoTec.getSystemService(mLorvoTec.LAYOUT_INFLATER_SERVICE);
			}

			// Inflated from setting_row with a null parent, so the root's XML layout params are
			// not applied.
			convertView = mIflater.inflate(R.layout.setting_row, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView) convertView.findViewById(R.id.setting_row_item);

			if (viewHolder.textview == null)
			{
				LogUtil.d(this, "viewHolder.textview == null");
			}
			convertView.setTag(viewHolder);
		}
		else
		{
			LogUtil.d(this, "convertView != null");
			// A recycled row carries the holder set when it was first inflated, so its TextView is
			// reused without a lookup.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Bundle data = getItem(position);

		if (viewHolder.textview == null)
		{
			LogUtil.d(this, "convertView == null");
		}

		// Only the text changes per position; these rows get no compound drawable.
		viewHolder.textview.setText(data.getString(IconApplication.ORIG_APP_NAME));

		return convertView;
	}

	static class ViewHolder
	{
		TextView textview;
	}
}
