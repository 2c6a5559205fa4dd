/*
 * Backs the line list of Bundles on IconApplication and gives each recycled row an icon plus call
 * and message buttons. Icons are cached in this adapter's map keyed by position, and a
 * LineCacheTask is started on a miss. The two buttons of every row share the ActionPagerAdapter as
 * their click listener.
 */
package net.lorvotec.adapter.base;

import android.content.Context;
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
import net.lorvotec.util.async.LineCacheTask;

public class LineAdapter extends BaseAdapter{

	private LayoutInflater mIflater;
	private Drawable mLoadingIcon;
	
	private int mCount = 0;
	/**
	 * Keyed by list position and owned by this adapter; each LineCacheTask receives this same map.
	 */
	private HashMap<Integer , Drawable> drawableCache = new HashMap<Integer , Drawable>();
	/**
	 * The one click listener for the call and message buttons of all rows.
	 */
	private final ActionPagerAdapter mActionPagerAdapter;
	private LorvoTec mLorvoTec;
	private IconApplication mApplication;

	
	public LineAdapter(final LorvoTec context ,final ActionPagerAdapter actionPagerAdapter) {
		mLorvoTec = context;
		mApplication = (IconApplication)context.getApplication();
		mActionPagerAdapter = actionPagerAdapter;
		if(mApplication.isLineLoaded()){
			// Set only if the line list is already loaded; otherwise it stays 0 until
			// notifyDataSetChanged.
			mCount = mApplication.line.size();
		}
		loadLoadingIcon();
	}
	/**
	 * Load the temporary loading icon.
	 */
	private void loadLoadingIcon(){
		mLoadingIcon = mLorvoTec.getResources().getDrawable(R.drawable.ic_loading);
		// setCompoundDrawables uses a drawable's existing bounds, so the loading icon gets its
		// intrinsic size here.
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}
	public void notifyDataSetChanged(){
		mCount = mApplication.line.size();
		super.notifyDataSetChanged();
	}
	public int getCount() {
		return mCount;
	}

	public Bundle getItem(final int position) {
		return mApplication.line.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LogUtil.d(this, "convertView == null");
			if(mIflater == null){
				LogUtil.d(this, "mIflater == null");
				mIflater = (LayoutInflater) mLorvoTec
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = mIflater.inflate(
					R.layout.line_row, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView) convertView
					.findViewById(R.id.line_row_item);
			if(viewHolder.textview == null){
				LogUtil.d(this, "viewHolder.textview == null");
			}
			convertView.setTag(viewHolder);
		}else {
			LogUtil.d(this, "convertView != null");
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Bundle data = getItem(position);
		if(viewHolder.textview == null){
			LogUtil.d(this, "convertView == null");
		}
		
		// Both branches replace the row's icon, so a recycled row never keeps another position's
		// icon.
		if(drawableCache.containsKey(position)){
			viewHolder.textview.setCompoundDrawables(drawableCache.get(position), null, null, null);
		}else{
			viewHolder.textview.setCompoundDrawables(mLoadingIcon, null, null, null);
			LineCacheTask lineTask = new LineCacheTask(mLorvoTec, viewHolder.textview ,data ,drawableCache ,position);
			lineTask.execute();
		}
		View buttonCall = convertView.findViewById(R.id.btn_line_callnow);
		// The buttons are retagged on every bind because recycled rows move between positions.
		// With one shared listener, the tag, such as "3" for position 3, is the only thing that
		// marks which row was tapped.
		buttonCall.setTag(String.valueOf(position));
		
		buttonCall.setOnClickListener(mActionPagerAdapter);
		View buttonMessage = convertView.findViewById(R.id.btn_line_message);
		buttonMessage.setTag(String.valueOf(position));
		buttonMessage.setOnClickListener(mActionPagerAdapter);
		return convertView;
	}
	
	static class ViewHolder{
		TextView textview;
	}
}
