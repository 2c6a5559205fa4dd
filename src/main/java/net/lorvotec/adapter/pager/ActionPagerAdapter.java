/*
 * Supplies the pages of a ViewPager in which the user picks the target of a shortcut.
 * Applications, bookmarks, contacts and settings pages are always present, and WhatsApp and LINE
 * pages are added when those packages are installed. The constructor builds the ordered page list
 * once. instantiateItem inflates one list per page, reuses a lazily created adapter for it, and
 * hands the adapter, the list and its loading frame to the shared IconApplication. Taps come back
 * through onItemClick, which routes by the list's string tag, and through onClick for LINE row
 * buttons; each path that acts starts the ChooseIcon activity for a result, with extras describing
 * the chosen target and a request code for each kind.
 */
package net.lorvotec.adapter.pager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lorvotec.ChooseIcon;
import net.lorvotec.LorvoTec;
import net.lorvotec.adapter.base.ApplicationAdapter;
import net.lorvotec.adapter.base.BookmarkAdapter;
import net.lorvotec.adapter.base.ContactAdapter;
import net.lorvotec.adapter.base.LineAdapter;
import net.lorvotec.adapter.base.SettingAdapter;
import net.lorvotec.adapter.base.WhatsAppAdapter;
import net.lorvotec.common.Common;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.App;
import net.lorvotec.util.compatibility.PendingTransition;

/**
 * Acts as the item-click listener for every page's list and as the click listener given to the
 * WhatsApp and LINE adapters, so this one instance owns all tap handling.
 */
public class ActionPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Number of pages that are always present: action_list slots 0 to 3 hold the fixed pages, and
	 * plugin pages start at this index.
	 */
	private static int NUM_VIEW_DEFAULT = 4;
	/**
	 * Page count returned by getCount. It is static, so every instance shares it; each constructor
	 * resets it to the default and then adds one for each installed plugin.
	 */
	private static int NUM_VIEW = 0;
    protected GridView apps;
    protected GridView bookmark;
    protected GridView contacts;
    protected GridView pictures;
    /**
     * Set in the constructor when some activity resolves the SMS view intent; when it stays false,
     * the contact SMS button is disabled.
     */
    private boolean hasSMS=false;
    private PackageManager pm;
    
    private Animation mAnimInFromLeft;
    private Animation mAnimOutToRight;
    private Animation mAnimInFromRight;
    private Animation mAnimOutToLeft;
    private final LayoutInflater mInflater;
    private ApplicationAdapter mApplicationAdapter;
    private BookmarkAdapter mBookmarkAdapter;
    private ContactAdapter mContactAdapter;
    private SettingAdapter mSettingAdapter;
    private LineAdapter mLineAdapter;
    private WhatsAppAdapter mWhatsAppAdapter;
    private IconApplication mApplication;
    private Context mContext;
    private LorvoTec mLorvoTec;
    private Vibrator mVibrator;
    
    /**
     * Per-page data keyed by page kind: the title shown by getPageTitle, whether a plugin page is
     * enabled, and the page's index in action_list.
     */
    HashMap<LIST, String> mActionTitle = new HashMap<LIST, String>();
    HashMap<LIST, Boolean> mActionActive = new HashMap<LIST, Boolean>();
    HashMap<LIST, Integer> mActionNumber = new HashMap<LIST, Integer>();
    /**
     * Maps pager position to page kind for getCount, getPageTitle and instantiateItem; its length
     * equals NUM_VIEW.
     */
    LIST[] action_list;
    
    /**
     * Kinds of page. The order of these constants does not decide page order; action_list does.
     */
    enum LIST {
    	APPS,
    	BOOKMARKS,
    	CONTACTS,
    	SETTINGS,
    	LINE,
    	WHATSAPP
    }

    
    public ActionPagerAdapter(Context context, IconApplication app) {
    	mContext = context;
    	mApplication = app;
        // The context must be an LorvoTec activity; any other context fails this cast.
        mLorvoTec = (LorvoTec)context;
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must follow the mLorvoTec assignment, because the animations are loaded through that
        // activity.
        setAnimations();
		mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    	
        //check whether there is any SMS app
		pm = context.getPackageManager();
		Intent sharingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
		sharingIntent.setType("vnd.android-dir/mms-sms");
		sharingIntent.putExtra("address", "");
		@SuppressWarnings("rawtypes")
		List qList = pm.queryIntentActivities(sharingIntent, 0);
		// Any resolving activity counts; with none, SMS shortcuts are never offered.
		if (qList.size()>0)
			hasSMS =true;

		// The four fixed pages always get the indices 0 to 3.
		mActionTitle.put(LIST.APPS, "Applications");
		mActionActive.put(LIST.APPS, true);
		mActionNumber.put(LIST.APPS, 0);
		
		mActionTitle.put(LIST.BOOKMARKS, "Bookmarks");
		mActionActive.put(LIST.BOOKMARKS, true);
		mActionNumber.put(LIST.BOOKMARKS, 1);
		
		mActionTitle.put(LIST.CONTACTS, "Contacts");
		mActionActive.put(LIST.CONTACTS, true);
		mActionNumber.put(LIST.CONTACTS, 2);
		
		mActionTitle.put(LIST.SETTINGS, "Settings");
		mActionActive.put(LIST.SETTINGS, true);
		mActionNumber.put(LIST.SETTINGS, 3);
		
		// Reset here because NUM_VIEW is static and may still hold the count set by an earlier
		// instance.
		NUM_VIEW = NUM_VIEW_DEFAULT;
		
		
		//Check if WhatsApp is installed
		if(App.isInstalled(mContext, "com.whatsapp")){
			mActionTitle.put(LIST.WHATSAPP, "WhatsApp");
			mActionActive.put(LIST.WHATSAPP, true);
			// Each plugin page takes the next free index. Example: with both WhatsApp and LINE
			// installed, WhatsApp gets 4, LINE gets 5 and NUM_VIEW ends at 6; with only LINE
			// installed, LINE gets 4 and NUM_VIEW is 5.
			mActionNumber.put(LIST.WHATSAPP, NUM_VIEW);
			NUM_VIEW++;
		}
		
		//Check if Line is installed
		if(App.isInstalled(mContext, "jp.naver.line.android")){
			mActionTitle.put(LIST.LINE, "LINE");
			mActionActive.put(LIST.LINE, true);
			mActionNumber.put(LIST.LINE, NUM_VIEW);
			NUM_VIEW++;
		}
		
		// Sized after the plugin checks so that every counted page has a slot.
		action_list = new LIST[NUM_VIEW];
		// default
		action_list[0] = LIST.APPS; 
		action_list[1] = LIST.BOOKMARKS;
		action_list[2] = LIST.CONTACTS;
		action_list[3] = LIST.SETTINGS;
		

	    // Fills the plugin slots in the same order their numbers were given above, WhatsApp before
	    // LINE, so action_list[i] matches mActionNumber for each page.
	    int currentSize = NUM_VIEW_DEFAULT;
	    // plugins
	    if(mActionActive.containsKey(LIST.WHATSAPP) && mActionActive.get(LIST.WHATSAPP)){
			action_list[currentSize] = LIST.WHATSAPP; 
			currentSize++;
	    }
	    
	    if(mActionActive.containsKey(LIST.LINE) && mActionActive.get(LIST.LINE)){
			action_list[currentSize] = LIST.LINE; 
			currentSize++;
	    }
		
    }
    
    /**
     * Removes the page view that instantiateItem returned as the page key. The adapters held in
     * fields stay, so a page built again later reuses them.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	(container).removeView((View) object);
    }

	@Override
	public void finishUpdate(View collection) {
	}


	/**
	 * Must agree with the length of action_list, or getPageTitle and instantiateItem would index
	 * past its end.
	 */
	@Override
	public int getCount() {
		return NUM_VIEW;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        // The position is an index into action_list, so a title exists for every position below
        // NUM_VIEW.
        return mActionTitle.get(action_list[position]);
    }

	/**
	 * Builds the page for one position, adds it to the pager, and returns the view itself as the
	 * page key, which isViewFromObject compares by identity. All six branches inflate the same
	 * list layout and follow the same steps; only the tag, the adapter type and the
	 * IconApplication setters differ. If the kind matched no branch, null would be returned and
	 * nothing would be added.
	 */
	@Override
	public Object instantiateItem(View collection, int position) {
		// The collection is cast to ViewPager, so this adapter can only be used inside one.
		ViewPager vp = (ViewPager)collection;
		View f = null;
		
		LIST currentView = action_list[position];
		// Logs the page's stored number next to its position; for a consistent list the two are
		// equal.
		Log.d("DEBUG", "number: "+mActionNumber.get(currentView));
		Log.d("DEBUG", "position: "+position);

		if(currentView == LIST.APPS){
			f = mInflater.inflate(R.layout.main_list_application, vp, false);
			
			((TextView)f.findViewById(R.id.progresstext)).setText(R.string.loading);
			
			ListView listViewApplication = (ListView) f.findViewById(R.id.appList);
			// The tag is the key onItemClick uses to decide how to read a tapped row, so it must
			// match the strings tested there.
			listViewApplication.setTag("application");
	        LinearLayout loadingFrame    = (LinearLayout) f.findViewById(R.id.loadingframe);
			
			// The adapter is created once and kept across destroyItem and re-instantiation, so
			// loaded data is not rebuilt when the pager recycles the page.
			if (mApplicationAdapter == null) {
				mApplicationAdapter = new ApplicationAdapter(mLorvoTec);
			}
	        // IconApplication receives the adapter, the new list and its loading frame each time
	        // the page is built, replacing what it held for any earlier copy of this page. The
	        // visibility call comes last so that it acts on the current views.
	        mApplication.setApplicationAdapter(mApplicationAdapter);
	        mApplication.setListViewApplication(listViewApplication);
	        mApplication.setProgressApplication(loadingFrame);
	        mApplication.setVisibilityApplication();
	        
	        listViewApplication.setAdapter(mApplicationAdapter);
	        listViewApplication.setOnItemClickListener(this);
			
	        vp.addView(f, 0);
		} else if(currentView == LIST.BOOKMARKS){
			f = mInflater.inflate(R.layout.main_list_application, vp, false);
			((TextView)f.findViewById(R.id.progresstext)).setText(R.string.loading);
			ListView listViewBookmark = (ListView) f.findViewById(R.id.appList);
			listViewBookmark.setTag("bookmark");
	        LinearLayout loadingFrame = (LinearLayout) f.findViewById(R.id.loadingframe);
			
			if (mBookmarkAdapter == null) {
				mBookmarkAdapter = new BookmarkAdapter(mLorvoTec);
			}
	        mApplication.setBookmarkAdapter(mBookmarkAdapter);
	        mApplication.setListViewBookmark(listViewBookmark);
	        mApplication.setProgressBookmark(loadingFrame);
	        mApplication.setVisibilityBookmark();
	        
	        listViewBookmark.setAdapter(mBookmarkAdapter);
	        listViewBookmark.setOnItemClickListener(this);
	        
	        vp.addView(f, 0);
		} else if(currentView == LIST.CONTACTS){
			f = mInflater.inflate(R.layout.main_list_application, vp, false);
			((TextView)f.findViewById(R.id.progresstext)).setText(R.string.loading);
			ListView listViewContact = (ListView) f.findViewById(R.id.appList);
			listViewContact.setTag("contact");
	        LinearLayout loadingFrame = (LinearLayout) f.findViewById(R.id.loadingframe);
	        
			if (mContactAdapter == null) {
				mContactAdapter = new ContactAdapter(mLorvoTec);
			}
			
	        mApplication.setContactAdapter(mContactAdapter);
	        mApplication.setListViewContact(listViewContact);
	        mApplication.setProgressContact(loadingFrame);
	        mApplication.setVisibilityContact();
	        
	        listViewContact.setAdapter(mContactAdapter);
	        listViewContact.setOnItemClickListener(this);
	      
	        vp.addView(f, 0);
		} else if(currentView == LIST.SETTINGS){
			f = mInflater.inflate(R.layout.main_list_application, vp, false);
			((TextView)f.findViewById(R.id.progresstext)).setText(R.string.loading);
			ListView listViewSetting = (ListView) f.findViewById(R.id.appList);
			listViewSetting.setTag("setting");
	        LinearLayout loadingFrame = (LinearLayout) f.findViewById(R.id.loadingframe);
			
			if (mSettingAdapter == null) {
				mSettingAdapter = new SettingAdapter(mLorvoTec);
			}
	        mApplication.setSettingAdapter(mSettingAdapter);
	        mApplication.setListViewSetting(listViewSetting);
	        mApplication.setProgressSetting(loadingFrame);
	        mApplication.setVisibilitySetting();
	        
	        listViewSetting.setAdapter(mSettingAdapter);
	        listViewSetting.setOnItemClickListener(this);
		    
	        vp.addView(f, 0);
		} else if(currentView == LIST.WHATSAPP){
			f = mInflater.inflate(R.layout.main_list_application, vp, false);
			((TextView)f.findViewById(R.id.progresstext)).setText(R.string.loading);
			ListView listViewWhatsApp = (ListView) f.findViewById(R.id.appList);
			listViewWhatsApp.setTag("whatsapp");
	        LinearLayout loadingFrame = (LinearLayout) f.findViewById(R.id.loadingframe);
			
			if (mWhatsAppAdapter == null) {
				// Unlike the first four, the WhatsApp and LINE adapters are given this pager
				// adapter as well as the activity.
				mWhatsAppAdapter = new WhatsAppAdapter(mLorvoTec, this);
			}
	        mApplication.setWhatsAppAdapter(mWhatsAppAdapter);
	        mApplication.setListViewWhatsApp(listViewWhatsApp);
	        mApplication.setProgressWhatsApp(loadingFrame);
	        mApplication.setVisibilityWhatsApp();
	        
	        listViewWhatsApp.setAdapter(mWhatsAppAdapter);
	        listViewWhatsApp.setOnItemClickListener(this);
		    
	        vp.addView(f, 0);
 		} else if(currentView == LIST.LINE){
 			f = mInflater.inflate(R.layout.main_list_application, vp, false);
			((TextView)f.findViewById(R.id.progresstext)).setText(R.string.loading);
			ListView listViewLine = (ListView) f.findViewById(R.id.appList);
			// No branch of onItemClick tests the tag "line", so taps on LINE rows are handled only
			// through onClick.
			listViewLine.setTag("line");
	        LinearLayout loadingFrame = (LinearLayout) f.findViewById(R.id.loadingframe);
			
			if (mLineAdapter == null) {
				mLineAdapter = new LineAdapter(mLorvoTec, this);
			}
	        mApplication.setLineAdapter(mLineAdapter);
	        mApplication.setListViewLine(listViewLine);
	        mApplication.setProgressLine(loadingFrame);
	        mApplication.setVisibilityLine();
	        
	        listViewLine.setAdapter(mLineAdapter);
	        listViewLine.setOnItemClickListener(this);
		    
	        vp.addView(f, 0);
 		}
		
		return f;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}
	
	/**
	 * Nothing is saved or restored here; pages are rebuilt from the adapters by instantiateItem.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View collection) {
	}
	

	/**
	 * Shared item-click handler for every page list, which reads the list's tag. Bundle rows from
	 * the application, bookmark, setting and WhatsApp pages start ChooseIcon at once. A contact
	 * row instead flips to a panel of action buttons, whose handlers start ChooseIcon later.
	 * Whatever the tag, the handler ends with the SDK check below.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String tag = (String) parent.getTag();
		if(tag.equals("application") || tag.equals("bookmark") || tag.equals("setting") || tag.equals("whatsapp")){
			// These adapters return a Bundle for each row. The Bundle's ACTION_TYPE, not the page
			// tag, picks the branch below; a type that matches none of them starts nothing after
			// the vibration.
			Bundle mItem = (Bundle) parent.getAdapter().getItem(position);
			Intent it = new Intent(mContext, ChooseIcon.class);
			vibrate();

			if(mItem.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_APP)) {
		    	//Android Analytics
		    	EasyTracker.getTracker().trackEvent("ui_action", "select_item", "application", 1L);

				// ChooseIcon receives the package and class of the chosen activity, plus its name
				// as ORIG_APP_NAME; the result returns to the activity under
				// REQUEST_SHORTCUT_DATAS.
				it.putExtra(IconApplication.ACTION_TYPE, IconApplication.ACTION_TYPE_APP);
				it.putExtra(IconApplication.APP_PACK, mItem.getString(IconApplication.APP_PACK));
				it.putExtra(IconApplication.APP_CLASS, mItem.getString(IconApplication.APP_CLASS));
				it.putExtra(IconApplication.ORIG_APP_NAME, mItem .getString(IconApplication.APP_NAME));
				mLorvoTec.startActivityForResult(it, Common.REQUEST_SHORTCUT_DATAS);
			} else if(mItem.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_BOOKMARK)) {
		    	//Android Analytics
		    	EasyTracker.getTracker().trackEvent("ui_action", "select_item", "bookmark", 1L);

				it.putExtra(IconApplication.ACTION_TYPE, IconApplication.ACTION_TYPE_BOOKMARK);
				// Bookmark rows store their data under the literal keys "url" and "title" rather
				// than IconApplication constants, and the shortcut is set to open the URL with
				// ACTION_VIEW.
				it.putExtra(IconApplication.BOOKMARK_URL, mItem.getString("url"));
				it.putExtra(IconApplication.SHORTCUT_ACTION, Intent.ACTION_VIEW);
				it.putExtra(IconApplication.ORIG_APP_NAME, mItem.getString("title"));
				mLorvoTec.startActivityForResult(it, Common.REQUEST_SHORTCUT_URL);
			} else if(mItem.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_SETTING)) {
		    	//Android Analytics
		    	EasyTracker.getTracker().trackEvent("ui_action", "select_item", "setting", 1L);

        		it.putExtra(IconApplication.ACTION_TYPE, IconApplication.ACTION_TYPE_SETTING);
				// For settings, the stored SETTING_VALUE becomes the shortcut's action.
				it.putExtra(IconApplication.SHORTCUT_ACTION, mItem.getString(IconApplication.SETTING_VALUE));
				it.putExtra(IconApplication.ORIG_APP_NAME, mItem.getString(IconApplication.ORIG_APP_NAME));
				mLorvoTec.startActivityForResult(it, Common.REQUEST_SHORTCUT_SETTING);
			}  else if(mItem.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_WHATSAPP_MESSAGE)) {
		    	//Android Analytics
		    	EasyTracker.getTracker().trackEvent("ui_action", "select_item", "whatsapp", 1L);

	        	it.putExtra(IconApplication.ACTION_TYPE, IconApplication.ACTION_TYPE_WHATSAPP_MESSAGE);
				it.putExtra(IconApplication.WHATSAPP_ID, mItem.getString(IconApplication.WHATSAPP_ID));
				it.putExtra(IconApplication.WHATSAPP_RECORDID, mItem.getString(IconApplication.WHATSAPP_RECORDID));
				it.putExtra(IconApplication.WHATSAPP_NAME, mItem.getString(IconApplication.WHATSAPP_NAME));
				// The WhatsApp name is sent twice: once as WHATSAPP_NAME and again as the original
				// name of the shortcut.
				it.putExtra(IconApplication.ORIG_APP_NAME, mItem.getString(IconApplication.WHATSAPP_NAME));
				mLorvoTec.startActivityForResult(it, Common.REQUEST_SHORTCUT_WHATSAPP_MESSAGE);
			}
		}else if(tag.equals("contact")) {
			vibrate();
			// Contact rows are ContactAdapter.AppData objects, not Bundles.
			final ContactAdapter.AppData appData = (ContactAdapter.AppData) parent.getAdapter().getItem(position);
			appData.isOpen = true;
			// The flipper and all buttons are looked up inside the tapped row view, so each
			// handler below acts on that row only; every listener captures viewFlipper.
			final ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
			view.findViewById(R.id.btn_contact_close).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
					closeFlipper(viewFlipper);
	            }
	        });
			
			// A contact with no phone number gets its call, dial and SMS buttons disabled, which
			// leaves only email and close.
			if(appData.contactPhone==null) {
				view.findViewById(R.id.btn_contact_callnow).setEnabled(false);
				view.findViewById(R.id.btn_contact_phone).setEnabled(false);
				view.findViewById(R.id.btn_contact_sms).setEnabled(false);
			}else{
				view.findViewById(R.id.btn_contact_callnow).setOnClickListener(new View.OnClickListener() {
		            // Kept as a field of the listener so the picker's item handler can dismiss the
		            // dialog. It is assigned before show, so it is set before any item can be
		            // tapped.
		            public AlertDialog alertDialog;

		            @Override
		            public void onClick(View view) {
		            	// contactPhone may hold several numbers joined by
		            	// IconApplication.SEPARATER. A single number goes straight to ChooseIcon;
		            	// several are split into a picker dialog. For example, a contact with two
		            	// numbers shows two rows, and tapping the second passes rows.get(1).
		            	if(!appData.contactPhone.contains(IconApplication.SEPARATER)) {
							gotoChooseIconActivity(appData, IconApplication.ACTION_TYPE_CALLNOW, appData.contactPhone);
							closeFlipper(viewFlipper);
		            	}else{
		            		final ArrayList<String> rows = new ArrayList<String>();
		    				String[] contactPhone = appData.contactPhone.split(IconApplication.SEPARATER);
		    				for(int i=0;i<contactPhone.length;i++){
		    					rows.add(contactPhone[i]);
		    				}
		    		    	ArrayAdapter<String> adapter =new ArrayAdapter<String>(mLorvoTec, android.R.layout.simple_list_item_1, rows);
		    		    	ListView lv = new ListView(mLorvoTec);
		    		    	lv.setAdapter(adapter);
		    		    	lv.setScrollingCacheEnabled(false);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                            @Override
	                            public void onItemClick(AdapterView<?> items, View itemView, int pos, long id) {
	                            	alertDialog.dismiss();
	        						gotoChooseIconActivity(appData, IconApplication.ACTION_TYPE_CALLNOW, rows.get(pos));
	        						closeFlipper(viewFlipper);
	                            }
	                        });
							AlertDialog.Builder builder = new AlertDialog.Builder(mLorvoTec).setView(lv);
							alertDialog = builder.create();
							alertDialog.show();
		            	}
		            }
		        });
				view.findViewById(R.id.btn_contact_phone).setOnClickListener(new View.OnClickListener() {
		            public AlertDialog alertDialog;

		            @Override
		            public void onClick(View view) {
		            	// Same flow as the call button, but it produces a dial shortcut.
		            	if(!appData.contactPhone.contains(IconApplication.SEPARATER)) {
							gotoChooseIconActivity(appData, IconApplication.ACTION_TYPE_PHONE, appData.contactPhone);
							closeFlipper(viewFlipper);
		            	}else{
		            		final ArrayList<String> rows = new ArrayList<String>();
		    				String[] contactPhone = appData.contactPhone.split(IconApplication.SEPARATER);
		    				for(int i=0;i<contactPhone.length;i++){
		    					rows.add(contactPhone[i]);
		    				}
		    		    	ArrayAdapter<String> adapter =new ArrayAdapter<String>(mLorvoTec, android.R.layout.simple_list_item_1, rows);
		    		    	ListView lv = new ListView(mLorvoTec);
		    		    	lv.setAdapter(adapter);
		    		    	lv.setScrollingCacheEnabled(false);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                            @Override
	                            public void onItemClick(AdapterView<?> items, View itemView, int pos, long id) {
	                            	alertDialog.dismiss();
	        						gotoChooseIconActivity(appData, IconApplication.ACTION_TYPE_PHONE, rows.get(pos));
	        						closeFlipper(viewFlipper);
	                            }
	                        });
							AlertDialog.Builder builder = new AlertDialog.Builder(mLorvoTec).setView(lv);
							alertDialog = builder.create();
							alertDialog.show();
		            	}
		            }
		        });
				
				// The SMS button gets a handler only when the constructor found an app that
				// handles SMS.
				if(hasSMS){
					view.findViewById(R.id.btn_contact_sms).setOnClickListener(new View.OnClickListener() {
			            public AlertDialog alertDialog;

			            @Override
			            public void onClick(View view) {
			            	if(!appData.contactPhone.contains(IconApplication.SEPARATER)) {
								gotoChooseIconActivity(appData, IconApplication.ACTION_TYPE_SMS, appData.contactPhone);
								closeFlipper(viewFlipper);
			            	}else{
			            		final ArrayList<String> rows = new ArrayList<String>();
			    				String[] contactPhone = appData.contactPhone.split(IconApplication.SEPARATER);
			    				for(int i=0;i<contactPhone.length;i++){
			    					rows.add(contactPhone[i]);
			    				}
			    		    	ArrayAdapter<String> adapter =new ArrayAdapter<String>(mLorvoTec, android.R.layout.simple_list_item_1, rows);
			    		    	ListView lv = new ListView(mLorvoTec);
			    		    	lv.setAdapter(adapter);
			    		    	lv.setScrollingCacheEnabled(false);
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                            @Override
		                            public void onItemClick(AdapterView<?> items, View itemView, int pos, long id) {
		                            	alertDialog.dismiss();
		        						gotoChooseIconActivity(appData, IconApplication.ACTION_TYPE_SMS, rows.get(pos));
		        						closeFlipper(viewFlipper);
		                            }
		                        });
								AlertDialog.Builder builder = new AlertDialog.Builder(mLorvoTec).setView(lv);
								alertDialog = builder.create();
								alertDialog.show();
			            	}
			            }
			        });
				}else{
					view.findViewById(R.id.btn_contact_sms).setEnabled(false);
				}
				
				
			}
			
			// Email follows the phone pattern: several addresses joined by the separator open a
			// picker, one goes straight through, and none disables the button.
			if(appData.contactEmail==null) {
				view.findViewById(R.id.btn_contact_email).setEnabled(false);
			} else{
				view.findViewById(R.id.btn_contact_email).setOnClickListener(new View.OnClickListener() {
		            public AlertDialog alertDialog;
		            @Override
		            public void onClick(View view) {
		            	if(!appData.contactEmail.contains(IconApplication.SEPARATER)) {
							gotoChooseIconActivity(appData, IconApplication.ACTION_TYPE_EMAIL, appData.contactEmail);
							closeFlipper(viewFlipper);
		            	}else{
		            		final ArrayList<String> rows = new ArrayList<String>();
		    				String[] contactEmail = appData.contactEmail.split(IconApplication.SEPARATER);
		    				for(int i=0;i<contactEmail.length;i++){
		    					rows.add(contactEmail[i]);
		    				}
		    		    	ArrayAdapter<String> adapter =new ArrayAdapter<String>(mLorvoTec, android.R.layout.simple_list_item_1, rows);
		    		    	ListView lv = new ListView(mLorvoTec);
		    		    	lv.setAdapter(adapter);
		    		    	lv.setScrollingCacheEnabled(false);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                            @Override
	                            public void onItemClick(AdapterView<?> items, View itemView, int pos, long id) {
	                            	alertDialog.dismiss();
	        						gotoChooseIconActivity(appData, IconApplication.ACTION_TYPE_EMAIL, rows.get(pos));
	        						closeFlipper(viewFlipper);
	                            }
	                        });
							AlertDialog.Builder builder = new AlertDialog.Builder(mLorvoTec).setView(lv);
							alertDialog = builder.create();
							alertDialog.show();
		            	}
		            }
		        });
			}

			
	        // Opens the panel with a right-to-left slide; closeFlipper plays the opposite
	        // direction.
	        viewFlipper.setInAnimation(mAnimInFromRight);
	        viewFlipper.setOutAnimation(mAnimOutToLeft);
  	        viewFlipper.showNext();
		}
		
		// Build.VERSION.SDK is the API level as a string. It is parsed, and PendingTransition.set
		// is called with the activity only from level 5 up; this runs after every tap, whichever
		// branch ran.
		if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 5){
	        PendingTransition.set(mLorvoTec);
		}
	}
	
	/**
	 * Starts ChooseIcon for one contact value picked from a panel button. The type picks the extra
	 * key (PHONE_NUMBER for call, dial and SMS, EMAIL for email), the shortcut action constant and
	 * the request code, and the contact name becomes the original name. Any type other than these
	 * four records the analytics event and starts nothing.
	 */
	private void gotoChooseIconActivity(ContactAdapter.AppData appData, String shortCutType, String shortcutValue){
    	//Android Analytics
    	EasyTracker.getTracker().trackEvent("ui_action", "select_item", shortCutType, 1L);

    	Intent it = new Intent(mContext, ChooseIcon.class);
    	it.putExtra(IconApplication.ACTION_TYPE, shortCutType);
    	if(shortCutType.equals(IconApplication.ACTION_TYPE_CALLNOW)) {
	    	it.putExtra(IconApplication.PHONE_NUMBER, shortcutValue);
	    	it.putExtra(IconApplication.SHORTCUT_ACTION, ActionPagerAdapter.SHORTCUT_ACION_CALL);
	    	it.putExtra(IconApplication.ORIG_APP_NAME, appData.contactName);
	       	mLorvoTec.startActivityForResult(it, Common.REQUEST_SHORTCUT_CALL);
    	}else if(shortCutType.equals(IconApplication.ACTION_TYPE_PHONE)) {
	    	it.putExtra(IconApplication.PHONE_NUMBER, shortcutValue);
	    	it.putExtra(IconApplication.SHORTCUT_ACTION, ActionPagerAdapter.SHORTCUT_ACION_DIAL);
	    	it.putExtra(IconApplication.ORIG_APP_NAME, appData.contactName);
	    	mLorvoTec.startActivityForResult(it, Common.REQUEST_SHORTCUT_DIAL);
			
    	}else if(shortCutType.equals(IconApplication.ACTION_TYPE_SMS)) {
    		it.putExtra(IconApplication.PHONE_NUMBER, shortcutValue);
    		it.putExtra(IconApplication.SHORTCUT_ACTION, ActionPagerAdapter.SHORTCUT_ACION_SMS);
    		it.putExtra(IconApplication.ORIG_APP_NAME, appData.contactName);
           	mLorvoTec.startActivityForResult(it, Common.REQUEST_SHORTCUT_SMS);
           	
    	}else if(shortCutType.equals(IconApplication.ACTION_TYPE_EMAIL)) {
    		it.putExtra(IconApplication.EMAIL, shortcutValue);
    		it.putExtra(IconApplication.SHORTCUT_ACTION, ActionPagerAdapter.SHORTCUT_ACION_EMAIL);
    		it.putExtra(IconApplication.ORIG_APP_NAME, appData.contactName);
           	mLorvoTec.startActivityForResult(it, Common.REQUEST_SHORTCUT_EMAIL);
    	}
	}
	
    /**
     * Intent action strings passed as shortcut actions. SMS and the LINE view share the same VIEW
     * action, so the type and request code are what tell them apart.
     */
    private final static String SHORTCUT_ACION_CALL = "android.intent.action.CALL";
    private final static String SHORTCUT_ACION_VIEW = "android.intent.action.VIEW";
    private final static String SHORTCUT_ACION_DIAL = "android.intent.action.DIAL";
    private final static String SHORTCUT_ACION_SMS = "android.intent.action.VIEW";
    private final static String SHORTCUT_ACION_EMAIL = "android.intent.action.SEND";

	/**
	 * Click handler for the LINE row buttons. The button's tag must be the decimal index of a
	 * Bundle in mApplication.line, since Integer.valueOf throws NumberFormatException for any
	 * other text. The button id picks call or message; for any other id, the type stays "unknown"
	 * and the request code stays -1.
	 */
	@Override
	public void onClick(View v) {
		String tag = v.getTag().toString();
		Bundle mItem = mApplication.line.get(Integer.valueOf(tag));
		Intent it = new Intent(mContext, ChooseIcon.class);
		String shortCutType = "unknown";
		int requestCode = -1;
		if(v.getId()==R.id.btn_line_callnow) {
			shortCutType = IconApplication.ACTION_TYPE_LINE_CALL;
			requestCode = Common.REQUEST_SHORTCUT_LINE_CALL;
		}else if(v.getId()==R.id.btn_line_message) {
			shortCutType = IconApplication.ACTION_TYPE_LINE_MESSAGE;
			requestCode = Common.REQUEST_SHORTCUT_LINE_MESSAGE;
		}
       	
    	//Android Analytics
    	EasyTracker.getTracker().trackEvent("ui_action", "select_item", shortCutType, 1L);

		it.putExtra(IconApplication.ACTION_TYPE, shortCutType);
		it.putExtra(IconApplication.LINE_ID, String.valueOf(mItem.get(IconApplication.LINE_ID)));
		it.putExtra(IconApplication.SHORTCUT_ACTION, ActionPagerAdapter.SHORTCUT_ACION_VIEW);
		// LINE shortcuts pass an empty original name, unlike the other paths.
		it.putExtra(IconApplication.ORIG_APP_NAME, "");
		mLorvoTec.startActivityForResult(it, requestCode);
			
	}
	
	/**
	 * Takes a contact row back from its action panel: it vibrates, then advances the flipper again
	 * with left-to-right animations. showNext wraps after the last child, so the reversed slide is
	 * what makes this look like going back.
	 */
	private void closeFlipper(ViewFlipper mFlipper){
		vibrate();
        mFlipper.setInAnimation(mAnimInFromLeft);
        mFlipper.setOutAnimation(mAnimOutToRight);
        mFlipper.showNext();
	}
	
	/**
	 * Gives 10 ms of tap feedback; skipped when the system returned no Vibrator.
	 */
	private void vibrate(){
		if (mVibrator!=null){
			mVibrator.vibrate(10);
		}
	}
	
    /**
     * Loads the four slide animations once, with the fast pair used for closing. Each Animation
     * object is shared by every contact row's flipper.
     */
    protected void setAnimations() {
        mAnimOutToLeft = AnimationUtils.loadAnimation(mLorvoTec, R.anim.out_to_left);
        mAnimInFromRight = AnimationUtils.loadAnimation(mLorvoTec, R.anim.in_from_right);

        mAnimOutToRight = AnimationUtils.loadAnimation(mLorvoTec, R.anim.out_to_right_fast);
        mAnimInFromLeft = AnimationUtils.loadAnimation(mLorvoTec, R.anim.in_from_left_fast);
    }
    
}
