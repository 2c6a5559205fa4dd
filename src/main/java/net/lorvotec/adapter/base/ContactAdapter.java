/*
 * Backs a contact list from IconApplication's contact entries and shows only each AppData's name,
 * in a newly inflated row. AppData holds the contact fields, and objtoJson turns a string-keyed
 * HashMap into JSON text.
 */
package net.lorvotec.adapter.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.lorvotec.LorvoTec;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.LogUtil;

import org.json.simple.JSONObject;

public class ContactAdapter extends BaseAdapter {

	private LayoutInflater mIflater;
	private Drawable mLoadingIcon;
	
	/**
	 * Set only if contacts are already loaded; otherwise it stays 0 until notifyDataSetChanged.
	 */
	private int mCount = 0;
	private LorvoTec mLorvoTec;
	private IconApplication mApplication;

	public ContactAdapter(final LorvoTec context) {
		mLorvoTec = context;
		mApplication = (IconApplication)context.getApplication();
		if(mApplication.isContactLoaded()){
			mCount = mApplication.contact.size();
		}
		loadLoadingIcon();
	}
	/**
	 * Load the temporary loading icon.
	 */
	private void loadLoadingIcon(){
		mLoadingIcon = mLorvoTec.getResources().getDrawable(R.drawable.ic_loading);
		mLoadingIcon.setBounds(0, 0, mLoadingIcon.getIntrinsicWidth(), mLoadingIcon.getIntrinsicHeight());
	}
	
	public void notifyDataSetChanged(){
		mCount = mApplication.contact.size();
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return mCount;
	}

	public AppData getItem(final int position) {
		return mApplication.contact.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
			// convertView is never reused: every call inflates a new contact row and a new
			// ViewHolder, whatever view was passed in.
			LogUtil.d(this, "convertView == null");
			if(mIflater == null){
				LogUtil.d(this, "mIflater == null");
				mIflater = (LayoutInflater) mLorvoTec
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = mIflater.inflate(
					R.layout.contact_row, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView) convertView
					.findViewById(R.id.contact_row_item);
			
			if(viewHolder.textview == null){
				LogUtil.d(this, "viewHolder.textview == null");
			}
			
			convertView.setTag(viewHolder);

		final AppData data = getItem(position);
		if(viewHolder.textview == null){
			LogUtil.d(this, "convertView == null");
		}
		// Only the name is shown; the other AppData fields are not read here.
		viewHolder.textview.setText(data.contactName);
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView textview;
	}
	
	/**
	 * Holds one contact's icon, name, phone, email, address, picture id and open flag as public
	 * fields, with no checks on them.
	 */
	public static class AppData {

		public Drawable iconresource;
		public String contactName;
		public String contactPhone;
		public String contactEmail;
		public String contactAddress;
		public long pictureId;
		public boolean isOpen;
	}
	
	/**
	 * Convert object to json notation
	 */
	 public static String objtoJson(Object obj){
		// The argument must be a HashMap, or the cast throws ClassCastException; a null argument
		// fails with NullPointerException at entrySet.
		HashMap<String, Object> contact = (HashMap<String, Object>)obj;
	        JSONObject entriesJson = new JSONObject();
	        Set<Map.Entry<String, Object>> entrySet = contact.entrySet();
	        for (Map.Entry<String, Object> set : entrySet) {
	            // An entry that throws while being copied is skipped, and the conversion goes on
	            // with the rest.
	            try {
	                String key = set.getKey();
	                Object value = set.getValue();
	                entriesJson.put(key, value);
	            } catch (Exception ex) {
	            }
	        }
	    // JSONObject is a HashMap, so key order in the text follows hashing rather than the input
	    // order; for example, a map with name A gives {"name":"A"}.
	    return entriesJson.toString();
	 }
}
