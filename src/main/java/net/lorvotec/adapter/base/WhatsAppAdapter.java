/*
 * Feeds a list view with one text row per Bundle in the application's shared whatsapp list,
 * showing the value under IconApplication.WHATSAPP_NAME. The count is a snapshot held in mCount
 * while getItem reads the live list. Any change to that list must be followed by
 * notifyDataSetChanged to keep both in step. Rows are recycled with a ViewHolder kept in each
 * row's tag, so findViewById runs once per inflated row.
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
import net.lorvotec.adapter.pager.ActionPagerAdapter;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.LogUtil;

public class WhatsAppAdapter extends BaseAdapter {

	private LorvoTec mLorvoTec;
	private IconApplication mApplication;
	private final ActionPagerAdapter mActionPagerAdapter;
	private LayoutInflater mIflater;
	private Drawable mLoadingIcon;
	/**
	 * Row count reported to the list; the live list is read only in getItem.
	 */
	private int mCount = 0;
	private HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();
	
	public WhatsAppAdapter(LorvoTec act, final ActionPagerAdapter actionPagerAdapter) {
		mLorvoTec = act;
		mApplication = (IconApplication) act.getApplication();
		mActionPagerAdapter = actionPagerAdapter;
		
		// The count is read from whatsapp only once isWhatsAppLoaded is true; otherwise it stays 0
		// until notifyDataSetChanged runs.
		if (mApplication.isWhatsAppLoaded()) {
			mCount = mApplication.whatsapp.size();
		}

		loadLoadingIcon();
	}
	
	private void loadLoadingIcon() {
		mLoadingIcon = mLorvoTec.getResources().getDrawable(R.drawable.ic_loading);
		// Bounds are set to the intrinsic size once, because a drawable with empty bounds draws
		// nothing.
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reads the size before notifying, so observers calling getCount see the new length.
		mCount = mApplication.whatsapp.size();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Bundle getItem(int position) {
		// Indexes the live list directly, so a position is valid only while it is below the list's
		// current size.
		return mApplication.whatsapp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LogUtil.d(this, "convertView == null");

			if (mIflater == null) {
				LogUtil.d(this, "mIflater == null");
				// Fetched on first need from the activity and kept for every later fresh row.
				mIflater = (LayoutInflater) mLorvoTec.getSystemService(mLorvoTec.LAYOUT_INFLATER_SERVICE);
			}

			// Inflated with a null parent, so the XML root's layout params are not applied.
			convertView = mIflater.inflate(R.layout.whatsapp_row, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView) convertView.findViewById(R.id.whatsapp_row_item);

			if (viewHolder.textview == null) {
				LogUtil.d(this, "viewHolder.textview == null");
			}
			convertView.setTag(viewHolder);
		} else {
			LogUtil.d(this, "convertView != null");
			// A recycled row reuses the holder stored when it was inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Bundle data = getItem(position);

		if (viewHolder.textview == null) {
			LogUtil.d(this, "convertView == null");
		}

		// Only the text is set per position, so a recycled row shows the new entry's name with no
		// extra clearing step.
		viewHolder.textview.setText(data.getString(IconApplication.WHATSAPP_NAME));

		return convertView;
	}

	static class ViewHolder {
		TextView textview;
	}
}
