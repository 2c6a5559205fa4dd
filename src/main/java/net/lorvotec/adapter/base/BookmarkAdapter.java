/*
 * Backs a list of bookmarks stored as Bundles on IconApplication and puts each bundle's title on a
 * recycled row. Favicons live in this adapter's own map, keyed by list position. On a hit the icon
 * is drawn at once; on a miss the row shows the loading icon and a FaviconCacheTask starts with
 * that map and position.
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
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.LogUtil;
import net.lorvotec.util.async.FaviconCacheTask;

public class BookmarkAdapter extends BaseAdapter {

	public static String FAVICON_DRAWABLE = "favicon_cache";
	
	private LayoutInflater mIflater;
	private Drawable mLoadingIcon;
	/**
	 * Keyed by position in the bookmark list, not by bookmark, and kept for as long as this
	 * adapter lives.
	 */
	private HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();
	
	private int mCount = 0;
	private LorvoTec mLorvoTec;
	private IconApplication mApplication;

	public BookmarkAdapter(final LorvoTec context) {
		mLorvoTec = context;
		mApplication = (IconApplication)context.getApplication();
		if(mApplication.isBookmarkLoaded()){
			// Set only when bookmarks are already loaded; otherwise it stays 0 until
			// notifyDataSetChanged reads the list size.
			mCount = mApplication.bookmark.size();
		}
		loadLoadingIcon();
	}
	
	/**
	 * Load the temporary loading icon.
	 */
	private void loadLoadingIcon(){
		mLoadingIcon = mLorvoTec.getResources().getDrawable(R.drawable.ic_loading);
		// Bounds are needed because setCompoundDrawables draws with the drawable's existing
		// bounds.
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}
	public void notifyDataSetChanged(){
		mCount = mApplication.bookmark.size();
		super.notifyDataSetChanged();
	}
	
	public int getCount() {
		return mCount;
	}
	
	public Bundle getItem(final int position) {
		return mApplication.bookmark.get(position);
	}
	
	@Override
	public long getItemId(final int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is passed in. A recycled row carries its
		// ViewHolder in the tag set below.
		if (convertView == null) {
			LogUtil.d(this, "convertView == null");
			if(mIflater == null){
				LogUtil.d(this, "mIflater == null");
				mIflater = (LayoutInflater) mLorvoTec
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = mIflater.inflate(
					R.layout.bookmark_row, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView) convertView
					.findViewById(R.id.bookmark_row_item);
			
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
		viewHolder.textview.setText(data.getString("title"));
		
		// A recycled row may still show another position's icon, so both branches replace it, with
		// either the cached icon or the loading icon.
		if(drawableCache.containsKey(position)){
			viewHolder.textview.setCompoundDrawables(drawableCache.get(position), null, null, null);
		}else{
			viewHolder.textview.setCompoundDrawables(mLoadingIcon, null, null, null);		
			FaviconCacheTask faviconCache = new FaviconCacheTask(mLorvoTec ,viewHolder.textview ,data ,drawableCache ,position);
			faviconCache.execute();
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView textview;
	}
}
