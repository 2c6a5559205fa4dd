/*
 * Loads, in the background, the lists the UI offers: launchable activities, browser bookmarks,
 * contacts, system settings screens, file names from one cache folder and contact rows of one
 * profile MIME type. Each list is built as Bundles or ContactAdapter.AppData entries in public
 * fields on this Application. onCreate starts a single thread that runs the loaders one after
 * another, so each loader starts only after the ones before it return. The UI hands in a Handler,
 * adapters, list views and loading frames through the setters. When a loader finishes, it either
 * only marks its list loaded or, if the handler and its adapter are both set, posts a runnable
 * that marks it, refreshes the adapter and swaps the loading frame for the list.
 */
package net.lorvotec.common;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.lorvotec.adapter.base.ApplicationAdapter;
import net.lorvotec.adapter.base.BookmarkAdapter;
import net.lorvotec.adapter.base.ContactAdapter;
import net.lorvotec.adapter.base.LineAdapter;
import net.lorvotec.adapter.base.SettingAdapter;
import net.lorvotec.adapter.base.WhatsAppAdapter;
import net.lorvotec.util.App;
import net.lorvotec.util.LogUtil;

/**
 * Android creates one Application object per process, so the public lists, caches and flags here
 * live as long as the process and are the state the adapters and screens share.
 */
public class IconApplication extends Application {

	/**
	 * Bundle keys for an app entry; getApplistBundle fills all of them but ORIG_APP_NAME, which
	 * loadSettingList uses for a setting's label.
	 */
	public static String APP_PACK = "app_pack";
	public static String APP_NAME = "app_name";
	public static String APP_CLASS = "app_class";
	public static String APP_CACHEKEY = "app_cachekey";
	public static String APP_FILTER = "app_filter";
	public static String ORIG_APP_NAME = "orig_app_name";

	public static String SHORTCUT_NAME = "shortcut_name";
	public static String SHORTCUT_ACTION = "shortcut_action";
	
	public static String BOOKMARK_URL = "bookmark_url";
	public static String PHONE_NUMBER = "phone_number";
	public static String EMAIL = "email";
	public static String SETTING_FIELD = "setting_field";
	public static String SETTING_VALUE = "setting_value";
	/**
	 * Key under which every Bundle built here records what kind of entry it is; the loaders in
	 * this class set the APP, BOOKMARK, SETTING and WHATSAPP_MESSAGE values.
	 */
	public static String ACTION_TYPE = "action_type";
	public static String ACTION_TYPE_APP = "action_type_app";
	public static String ACTION_TYPE_BOOKMARK = "action_type_bookmark";
	public static String ACTION_TYPE_CALLNOW = "action_type_callnow";
	public static String ACTION_TYPE_PHONE = "action_type_phone";
	public static String ACTION_TYPE_SMS = "action_type_sms";
	public static String ACTION_TYPE_EMAIL = "action_type_email";
	public static String ACTION_TYPE_SETTING = "action_type_setting";
	public static String ACTION_TYPE_LINE_CALL = "action_type_line_call";
	public static String ACTION_TYPE_LINE_MESSAGE = "action_type_line_message";
	public static String ACTION_TYPE_WHATSAPP_MESSAGE = "action_type_whatsapp_message";

	public static String RESULT_ICON_PARCEL = "result_icon_parcel";
	public static String RESULT_CHOOSE_PICTURE = "result_choose_picture";

	/**
	 * Joins several phone numbers or emails of one contact into one string in loadContactList.
	 */
	public static String SEPARATER = "\n";
	/**
	 * Set once when the class is initialized; each loader reports its elapsed time from this
	 * point.
	 */
	static final long startTimeMillis = System.currentTimeMillis();
	
//	Bookmarks
	public List<Bundle> bookmark = new ArrayList<Bundle>();
//	Settings
	public List<Bundle> setting = new ArrayList<Bundle>();
//	Line
	public List<Bundle> line = new ArrayList<Bundle>();
	public static String LINE_ID = "line_id";
	public static String LINE_ICON = "line_icon";
	/**
	 * Null until loadLineList runs, which assigns it whether or not the folder exists.
	 */
	public static String LINE_USER_PATH;
	public static String LINE_USER_EXT = ".thumb";
	
//	WhatsApp
	public List<Bundle> whatsapp = new ArrayList<Bundle>();
	public static String WHATSAPP_ID = "whatsapp_id";
	public static String WHATSAPP_NAME = "whatsapp_name";
	public static String WHATSAPP_RECORDID = "whatsapp_recordid";
	
//	Contacts
	public ArrayList<ContactAdapter.AppData> contact = new ArrayList<ContactAdapter.AppData>();
	
	/**
	 * Read by the loaders on their own thread; while it or a list's adapter is null, a loader only
	 * sets that list's loaded flag.
	 */
	private Handler mHandler;
	public PackageManager packageManager;
	/**
	 * Null until loadApplicationList assigns it, so getApplistBundle must not run before that.
	 */
	public List<ResolveInfo> appsInfo;
	private ApplicationAdapter mApplicationAdapter;
	private BookmarkAdapter mBookmarkAdapter;
	private ContactAdapter mContactAdapter;
	private SettingAdapter mSettingAdapter;
	private LineAdapter mLineAdapter;
	private WhatsAppAdapter mWhatsAppAdapter;
	
	private ListView mListViewApplication;
	private ListView mListViewBookmark;
	private ListView mListViewContact;
	private ListView mListViewSetting;
	private ListView mListViewLine;
	private ListView mListViewWhatsApp;
	
	private LinearLayout mLoadingFrameApplication;
	private LinearLayout mLoadingFrameBookmark;
	private LinearLayout mLoadingFrameContact;
	private LinearLayout mLoadingFrameSetting;
	private LinearLayout mLoadingFrameLine;
	private LinearLayout mLoadingFrameWhatsApp;
	
	/**
	 * Loaded flags are written by the loader thread or by a runnable on the handler's thread, and
	 * read by the setVisibility methods.
	 */
	private boolean isWhatsAppLoaded;
	private boolean isPlayListLoaded = false;
	private boolean isLineLoaded = false;
	private boolean isSettingLoaded = false;
	private boolean isApplicationLoaded = false;
	private boolean isBookmarkLoaded = false;
	private boolean isContactLoaded = false;
	
//	LINE sticker files
	private File[] mFileStickerFiles;
	
	public HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	
	public HashMap<Integer, Drawable> customImageCache = new HashMap<Integer, Drawable>();

	/**
	 * init returns at once because it only starts a thread. loadApplicationList and
	 * loadBookmarkList each wait until the handler and their adapter are set, so contacts,
	 * settings and the other lists normally load only after the UI has attached both.
	 */
	@Override
	public void onCreate() {
		init();
		new Thread() {
			public void run() {
				loadApplicationList();
				loadBookmarkList();
				loadContactList();
				loadSettingList();
				loadLineList();
				loadWhatsAppList();
			}
		}.start();
	}

	/**
	 * Reads contacts-provider Data rows whose MIME type is the one bound in the selection
	 * argument. Each row becomes a Bundle tagged ACTION_TYPE_WHATSAPP_MESSAGE, holding the contact
	 * id, the display name and the Phone.NUMBER column, which is the Data DATA1 column.
	 */
	private void loadWhatsAppList() {
		// App.isInstalled decides whether to query at all; if it reports the package absent, the
		// list stays empty but is still marked loaded below.
		if(App.isInstalled(this, "com.whatsapp")) {
			ContentResolver cr = getContentResolver();
			
			Uri contactUri = ContactsContract.Data.CONTENT_URI;
			// The selection is "mimetype = ?" with the value bound as an argument rather than
			// written into the SQL text.
			StringBuilder buf = new StringBuilder();
			buf.append(ContactsContract.Data.MIMETYPE).append(" = ?");
			Cursor c = cr.query(contactUri, null, buf.toString(), new String[]{"vnd.android.cursor.item/vnd.com.whatsapp.profile"}, null);
			// moveToFirst is false on an empty cursor, so with zero rows the do-while body never
			// runs.
			if (c != null && c.moveToFirst() && c.getCount() > 0) {
				do {
					// A row whose column read throws is skipped on its own; the loop goes on with
					// the next row.
					try {
						String contactId = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
						String displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String whatsAppID = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						Bundle whatsappData = new Bundle(3);
						whatsappData.putString(ACTION_TYPE, ACTION_TYPE_WHATSAPP_MESSAGE);
						whatsappData.putString(WHATSAPP_ID, whatsAppID);
						whatsappData.putString(WHATSAPP_NAME, displayName);
						whatsappData.putString(WHATSAPP_RECORDID, contactId);
						whatsapp.add(whatsappData);
					} catch (Exception e) {
					}
				} while (c.moveToNext());
			}
			c.close();
		} else {
			Log.d("DEBUG", "not exists");
		}
		// Without a handler or adapter, only the flag is set, and a screen that attaches later
		// picks it up through setVisibilityWhatsApp. Unlike the first two loaders, this one checks
		// once and does not wait.
		if(mHandler == null || mWhatsAppAdapter == null) {
			setWhatsAppLoaded(true);
			// Elapsed time since class initialization; for example, a start of 1000 and a current
			// time of 4200 give 3200 ms, sent to EasyTracker under the category loadtime.
			long timing = System.currentTimeMillis() - startTimeMillis;
			EasyTracker.getTracker().trackTiming("loadtime", timing, "whatsapp", null);
		} else {
			// The runnable runs on the handler's thread, so the view changes and
			// notifyDataSetChanged happen there. It uses the list view and loading frame, so
			// setListViewWhatsApp and setProgressWhatsApp must have been called by the time it
			// runs.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setWhatsAppLoaded(true);
					mWhatsAppAdapter.notifyDataSetChanged();
					mListViewWhatsApp.setVisibility(View.VISIBLE);
					mLoadingFrameWhatsApp.setVisibility(View.GONE);
					
					long timing = System.currentTimeMillis() - startTimeMillis;
					EasyTracker.getTracker().trackTiming("loadtime", timing, "whatsapp", null);
				}
			});
		}
	}
	
	private void loadPlayList() {
		Log.d("DEBUG", "loadPlayList");
		String[] projection = {
		        MediaStore.Audio.AudioColumns.TITLE,
		        MediaStore.Audio.ArtistColumns.ARTIST,
		        MediaStore.Audio.Playlists._ID
		};

		Uri cur = Uri.parse("content://media/external/audio/music_playlists");
		Cursor c = getApplicationContext().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				Log.d("DEBUG", "MediaStore.Audio.AudioColumns.TITLE: " + c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
			} while (c.moveToNext());
		}

	}

	/**
	 * Lists the file names in a fixed folder under external storage and turns each name containing
	 * a dot into a Bundle. LINE_ID is the text before the first dot and LINE_ICON is the whole
	 * name: "abc.thumb" gives id "abc", and "a.b.thumb" gives id "a".
	 */
	private void loadLineList() {
		Log.d("DEBUG", "loadLineList");
		String linePath = Environment.getExternalStorageDirectory() + "/Android/data/jp.naver.line.android";
		LINE_USER_PATH = linePath + "/cache/p";
		File fileSticker = new File(LINE_USER_PATH);
		if(fileSticker.exists()) {
			String[] files = new File(LINE_USER_PATH).list();
			// list() gives null when the path is not a readable folder.
			if(files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					Bundle lineData = new Bundle(3);
					// Names without a dot are skipped; for them indexOf would return -1 and
					// substring would throw.
					if(files[i].contains(".")) {
						String lineid = files[i].substring(0, files[i].indexOf("."));
						lineData.putString(LINE_ID, lineid);
						lineData.putString(LINE_ICON, files[i]);
						Log.d("DEBUG", "file: " + lineid);
						Log.d("DEBUG", "file: " + files[i]);
						line.add(lineData);
					}
				}
			}
		} else {
			Log.d("DEBUG", "not exists");
		}
		// Same completion step as the other loaders: set the flag only, or post the adapter
		// refresh and view swap when the handler and line adapter are set.
		if(mHandler == null || mLineAdapter == null) {
			setLineLoaded(true);
			long timing = System.currentTimeMillis() - startTimeMillis;
			EasyTracker.getTracker().trackTiming("loadtime", timing, "line", null);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setLineLoaded(true);
					mLineAdapter.notifyDataSetChanged();
					mListViewLine.setVisibility(View.VISIBLE);
					mLoadingFrameLine.setVisibility(View.GONE);
					
					long timing = System.currentTimeMillis() - startTimeMillis;
					EasyTracker.getTracker().trackTiming("loadtime", timing, "line", null);
				}
			});
		}
	}

	/**
	 * Treats the value of each public static field of android.provider.Settings as an intent
	 * action. If queryIntentActivities finds an activity for it, the first match's label names the
	 * entry. For example, ACTION_WIFI_SETTINGS resolving to an activity labelled Wi-Fi gives a
	 * Bundle with that field name, its action string and ORIG_APP_NAME "Wi-Fi".
	 */
	private void loadSettingList() {
		PackageManager pm = getPackageManager();
		try {
			Class<?> clz = Class.forName("android.provider.Settings");
			Field[] fields = clz.getDeclaredFields();

			for (Field field : fields) {
				// Only public static fields can be read without an instance; an instance field, such as
				// one that a runtime adds to the class, or a private one would end the whole scan in
				// the catch below.
				if (!Modifier.isStatic(field.getModifiers()) || !Modifier.isPublic(field.getModifiers())) {
					continue;
				}
				String fieldName = field.getName();
				// For a static field, Field.get ignores its argument. String.valueOf turns
				// non-String constants into text, and a null value into the text null, so every
				// field yields some action string.
				String fieldValue = String.valueOf(field.get(clz));
				Intent intent = new Intent(fieldValue);
				List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
				// Values that no activity handles, including those of fields that are not actions,
				// produce no entry.
				if (appList.size() > 0) {
					String settingName = String.valueOf(appList.get(0).activityInfo.loadLabel(pm));
					// Four named actions are always left out, and so is any entry whose activity
					// label is empty.
					if(!(fieldName.equals("ACTION_USER_DICTIONARY_INSERT") || fieldName.equals("ACTION_SEARCH_SETTINGS") || fieldName.equals("ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS") || fieldName.equals("ACTION_MANAGE_APPLICATIONS_SETTINGS")) && !settingName.equals("")) {
						Bundle settingData = new Bundle(4);
						settingData.putString(ACTION_TYPE, ACTION_TYPE_SETTING);
						settingData.putString(SETTING_FIELD, fieldName);
						settingData.putString(SETTING_VALUE, fieldValue);
						settingData.putString(ORIG_APP_NAME, settingName);
						setting.add(settingData);
					}
				}
			}
		} catch (ClassNotFoundException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}
		// Reached after the scan or after any exception in it, so a partial list is still marked
		// loaded.
		if(mHandler == null || mSettingAdapter == null) {
			setSettingLoaded(true);
			long timing = System.currentTimeMillis() - startTimeMillis;
			EasyTracker.getTracker().trackTiming("loadtime", timing, "setting", null);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setSettingLoaded(true);
					mSettingAdapter.notifyDataSetChanged();
					mListViewSetting.setVisibility(View.VISIBLE);
					mLoadingFrameSetting.setVisibility(View.GONE);
					
					long timing = System.currentTimeMillis() - startTimeMillis;
					EasyTracker.getTracker().trackTiming("loadtime", timing, "setting", null);
				}
			});
		}
	}

	/**
	 * Queries activities for MAIN with CATEGORY_LAUNCHER and sorts them by label with
	 * DisplayNameComparator. appsInfo is assigned before the wait below, so getApplistBundle can
	 * read it while this method still polls.
	 */
	private void loadApplicationList() {
		// Applications
		packageManager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		appsInfo = packageManager.queryIntentActivities(mainIntent, 0);

		Collections.sort(appsInfo,
				new ResolveInfo.DisplayNameComparator(packageManager));

		// Polls every 300 ms until both the handler and the application adapter are set. An
		// interrupt ends the wait, and the check below then only sets the flag. The wait blocks
		// the whole loader thread, so no later loader starts until the UI attaches.
		while(true) {
			try {
				// wait until the handler and adapter are set
				Thread.sleep(300);
				if(mHandler != null && mApplicationAdapter != null) {
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}

		if(mHandler == null || mApplicationAdapter == null) {
			setApplicationLoaded(true);
			long timing = System.currentTimeMillis() - startTimeMillis;
			EasyTracker.getTracker().trackTiming("loadtime", timing, "applications", null);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setApplicationLoaded(true);
					mApplicationAdapter.notifyDataSetChanged();
					mListViewApplication.setVisibility(View.VISIBLE);
					mLoadingFrameApplication.setVisibility(View.GONE);
					
					long timing = System.currentTimeMillis() - startTimeMillis;
					EasyTracker.getTracker().trackTiming("loadtime", timing, "applications", null);
				}
			});
		}
	}

	/**
	 * Reads the browser bookmarks provider and keeps only rows with bookmark = 1, that is, saved
	 * bookmarks rather than plain history. Each row stores its title, URL and favicon bytes in a
	 * Bundle, keyed by the column names themselves.
	 */
	private void loadBookmarkList() {
		try {
			String[] projection = { Browser.BookmarkColumns.BOOKMARK,
					Browser.BookmarkColumns.CREATED, Browser.BookmarkColumns.DATE,
					Browser.BookmarkColumns.FAVICON, Browser.BookmarkColumns.TITLE,
					Browser.BookmarkColumns.URL, Browser.BookmarkColumns.VISITS };

			Cursor c = getContentResolver().query(Browser.BOOKMARKS_URI,
					projection, "bookmark = 1", null, null);
			if (c != null && c.moveToFirst()) {
				do {
					Bundle bookmarkData = new Bundle(5);
					bookmarkData.putString(ACTION_TYPE, ACTION_TYPE_BOOKMARK);
					bookmarkData.putString(Browser.BookmarkColumns.TITLE, c.getString(c.getColumnIndex(Browser.BookmarkColumns.TITLE)));
					bookmarkData.putString(Browser.BookmarkColumns.URL, c.getString(c.getColumnIndex(Browser.BookmarkColumns.URL)));
					bookmarkData.putByteArray(Browser.BookmarkColumns.FAVICON, c.getBlob(c.getColumnIndex(Browser.BookmarkColumns.FAVICON)));
					bookmark.add(bookmarkData);
				}while (c.moveToNext());
			}

			if (c != null)
				c.close();

			// Same 300 ms poll as in loadApplicationList, here for the bookmark adapter. It sits
			// inside the try, so an exception from the query skips the wait and goes straight to
			// the check below.
			while(true) {
				try {
					// wait until the handler and adapter are set
					Thread.sleep(300);
					if(mHandler != null && mBookmarkAdapter != null) {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		// Reached after either catch too, so a failed query still marks the list loaded, empty or
		// partly filled.
		if(mHandler == null || mBookmarkAdapter == null) {
			setBookmarkLoaded(true);
			long timing = System.currentTimeMillis() - startTimeMillis;
			EasyTracker.getTracker().trackTiming("loadtime", timing, "bookmarks", null);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setBookmarkLoaded(true);
					mBookmarkAdapter.notifyDataSetChanged();
					mListViewBookmark.setVisibility(View.VISIBLE);
					mLoadingFrameBookmark.setVisibility(View.GONE);
					
					long timing = System.currentTimeMillis() - startTimeMillis;
					EasyTracker.getTracker().trackTiming("loadtime", timing, "bookmarks", null);
				}
			});
		}
	}
	
	/**
	 * Groups every contacts-provider Data row by CONTACT_ID into a map from MIME type to value. It
	 * then builds one ContactAdapter.AppData for each contact that has a name or nickname and at
	 * least one phone or email.
	 */
	private void loadContactList() {
		ContentResolver cr = this.getContentResolver();
		// Maps each contact id to a map from MIME type to the DATA1 text of that type.
		HashMap<String, HashMap<String, Object>> parent = new HashMap<String, HashMap<String, Object>>();
		
		Uri contactUri = ContactsContract.Data.CONTENT_URI;
		// Null projection and selection: every column of every Data row of every contact.
		Cursor c = cr.query(contactUri, null, null, null, null);
		if (c != null && c.moveToFirst() && c.getCount() > 0) {
			HashMap<String, Object> children;
			do {
				String contactId = c.getString(c
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));

				children = parent
						.get(contactId);
				if (children == null) {
					children = new HashMap<String, Object>();
				}


				String mimeType = c.getString(c
						.getColumnIndex(ContactsContract.Data.MIMETYPE));
                // An IllegalStateException from a column read drops only the current row.
                try {
                    // The strings are the platform's item types for structured name, phone, email,
                    // nickname and postal address, and DATA1 holds the value for each. Name,
                    // nickname and address keep the last non-null row, while phone and email
                    // accumulate.
                    if (mimeType
                            .equals("vnd.android.cursor.item/name")) {
                        if (c.getString(c
                                .getColumnIndex(ContactsContract.Data.DATA1)) != null) {
                            children.put("vnd.android.cursor.item/name",
                                    c.getString(c
                                            .getColumnIndex(ContactsContract.Data.DATA1)));
                        }
                    } else if (mimeType
                            .equals("vnd.android.cursor.item/phone_v2")) {
                        if (c.getString(c
                                .getColumnIndex(ContactsContract.Data.DATA1)) != null) {
                            // The first phone row is stored as is; a later one is appended after
                            // SEPARATER, so rows "111" then "222" give "111\n222".
                            if (children.get("vnd.android.cursor.item/phone_v2") == null) {
                                children.put(
                                        "vnd.android.cursor.item/phone_v2", c
                                                .getString(c
                                                        .getColumnIndex(ContactsContract.Data.DATA1)));
                            } else {// multiple phone
                                children.put(
                                        "vnd.android.cursor.item/phone_v2",
                                        children.get("vnd.android.cursor.item/phone_v2")
                                                + SEPARATER
                                                + c.getString(c
                                                .getColumnIndex(ContactsContract.Data.DATA1)));
                            }
                        }
                    } else if (mimeType
                            .equals("vnd.android.cursor.item/email_v2")) {
                        if (c.getString(c
                                .getColumnIndex(ContactsContract.Data.DATA1)) != null) {
                            // Emails accumulate the same way as phones: "a@x" then "b@y" give
                            // "a@x\nb@y".
                            if (children.get("vnd.android.cursor.item/email_v2") == null) {
                                children.put(
                                        "vnd.android.cursor.item/email_v2", c
                                                .getString(c
                                                        .getColumnIndex(ContactsContract.Data.DATA1)));
                            } else {// multiple email
                                children.put(
                                        "vnd.android.cursor.item/email_v2",
                                        children.get("vnd.android.cursor.item/email_v2")
                                                + SEPARATER
                                                + c.getString(c
                                                .getColumnIndex(ContactsContract.Data.DATA1)));
                            }
                        }
                    } else if (mimeType
                            .equals("vnd.android.cursor.item/nickname")) {
                        if (c.getString(c
                                .getColumnIndex(ContactsContract.Data.DATA1)) != null) {
                            children.put("vnd.android.cursor.item/nickname",
                                    c.getString(c
                                            .getColumnIndex(ContactsContract.Data.DATA1)));
                        }
                    } else if (mimeType
                            .equals("vnd.android.cursor.item/postal-address_v2")) {
                        if (c.getString(c
                                .getColumnIndex(ContactsContract.Data.DATA1)) != null) {
                            children.put(
                                    "vnd.android.cursor.item/postal-address_v2",
                                    c.getString(c
                                            .getColumnIndex(ContactsContract.Data.DATA1)));
                        }
                    }
                    // Stores the map each row; for a contact seen for the first time, this is its
                    // first entry in parent.
                    parent.put(contactId, children);
                }catch(IllegalStateException e){}
			} while (c.moveToNext());

			// Iteration follows HashMap order, so the contact list comes out in no set order, not
			// in cursor order.
			Set<String> set = parent.keySet();
			for (String key : set) {
				children = parent.get(key);
				ContactAdapter.AppData appdata = new ContactAdapter.AppData();
				appdata.contactName = (String) children
						.get("vnd.android.cursor.item/name");
				// Falls back to the nickname when no name row had a value; the name is still null
				// if neither did.
				if (appdata.contactName == null) {// if there is no data in field
					// 'vnd.android.cursor.item/name'
					appdata.contactName = (String) children
							.get("vnd.android.cursor.item/nickname");
				}

				if (children.containsKey("vnd.android.cursor.item/phone_v2")) {
					appdata.contactPhone = (String) children
							.get("vnd.android.cursor.item/phone_v2");
				}

				if (children.containsKey("vnd.android.cursor.item/email_v2")) {
					appdata.contactEmail = (String) children
							.get("vnd.android.cursor.item/email_v2");
				}

				if (children
						.containsKey("vnd.android.cursor.item/postal-address_v2")) {
					appdata.contactAddress = (String) children
							.get("vnd.android.cursor.item/postal-address_v2");
				}

				// A contact is kept only with a name or nickname plus a phone or email. An address
				// alone is not enough: name and address only means the contact is dropped.
				if (appdata.contactName != null) {
					if (appdata.contactPhone != null
							|| appdata.contactEmail != null) {
						contact.add(appdata);
					}
				}
			}
		}
		if (c != null)
			c.close();

		Log.d("Contact", "> end of load contacts");

		// Same completion step as the other loaders, for the contact adapter and views.
		if(mHandler == null || mContactAdapter == null) {
			setContactLoaded(true);
			long timing = System.currentTimeMillis() - startTimeMillis;
			EasyTracker.getTracker().trackTiming("loadtime", timing, "contact", null);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setContactLoaded(true);
					mContactAdapter.notifyDataSetChanged();
					mListViewContact.setVisibility(View.VISIBLE);
					mLoadingFrameContact.setVisibility(View.GONE);
					
					long timing = System.currentTimeMillis() - startTimeMillis;
					EasyTracker.getTracker().trackTiming("loadtime", timing, "contact", null);
				}
			});
		}
	}
	
	/**
	 * Builds the Bundle for the activity at the given index of appsInfo, which is in label order;
	 * position must be in range. APP_CACHEKEY joins package and class with a slash, so com.example
	 * and com.example.Main give com.example/com.example.Main. APP_FILTER is null here, because the
	 * query passed flags 0 and so requested no resolved filters.
	 */
	public Bundle getApplistBundle(int position) {
		ResolveInfo info = appsInfo.get(position);
		Bundle items = new Bundle(5);
		items.putString(ACTION_TYPE, ACTION_TYPE_APP);
		items.putString(APP_PACK, info.activityInfo.packageName);
		items.putString(APP_CLASS, info.activityInfo.name);
		items.putString(APP_CACHEKEY, info.activityInfo.packageName + "/" + info.activityInfo.name);
		items.putString(APP_NAME, String.valueOf(info.loadLabel(packageManager)));
		items.putParcelable(APP_FILTER, info.filter);	
		return items;
	}

	/**
	 * Runs LogUtil.setContext on a separate short-lived thread so onCreate does not wait for it.
	 * Nothing joins that thread, so it may still be running when the loaders start.
	 */
	private void init() {
		Thread initThread = new Thread() {
			public void run() {
				LogUtil.setContext(IconApplication.this);
			}
		};
		initThread.start();
	}
	
	/**
	 * Once this and a list's adapter are set, that list's loader reports through a posted runnable
	 * rather than only through the flag.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	/**
	 * Together with setHandler, this releases the wait in loadApplicationList.
	 */
	public void setApplicationAdapter(ApplicationAdapter applicationAdapter) {
		this.mApplicationAdapter = applicationAdapter;
	}
	
	/**
	 * Together with setHandler, this releases the wait in loadBookmarkList.
	 */
	public void setBookmarkAdapter(BookmarkAdapter bookmarkAdapter) {
		this.mBookmarkAdapter = bookmarkAdapter;
	}
	
	public void setContactAdapter(ContactAdapter contactAdapter) {
		this.mContactAdapter = contactAdapter;
	}
	
	public void setListViewApplication(ListView listViewApplication) {
		this.mListViewApplication = listViewApplication;
	}
	
	public void setProgressApplication(LinearLayout linearProgressApplication) {
		this.mLoadingFrameApplication = linearProgressApplication;
	}
	
	/**
	 * Lets a screen show the right view whether loading is done or not. setListViewApplication and
	 * setProgressApplication must have been called first. INVISIBLE keeps the hidden view's layout
	 * space, unlike the GONE that the posted runnable uses.
	 */
	public void setVisibilityApplication() {
		if(isApplicationLoaded()) {
			mListViewApplication.setVisibility(View.VISIBLE);
			mLoadingFrameApplication.setVisibility(View.INVISIBLE);
		} else {
			mListViewApplication.setVisibility(View.INVISIBLE);
			mLoadingFrameApplication.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isApplicationLoaded() {
		return isApplicationLoaded;
	}

	public void setApplicationLoaded(boolean isApplicationLoaded) {
		this.isApplicationLoaded = isApplicationLoaded;
	}

	public void setListViewBookmark(ListView listViewBookmark) {
		this.mListViewBookmark = listViewBookmark;
	}
	
	public void setProgressBookmark(LinearLayout linearProgressBookmark) {
		this.mLoadingFrameBookmark = linearProgressBookmark;
	}
	
	/**
	 * Same rule as setVisibilityApplication, for the bookmark list and frame.
	 */
	public void setVisibilityBookmark() {
		if(isBookmarkLoaded()) {
			mListViewBookmark.setVisibility(View.VISIBLE);
			mLoadingFrameBookmark.setVisibility(View.INVISIBLE);
		} else {
			mListViewBookmark.setVisibility(View.INVISIBLE);
			mLoadingFrameBookmark.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isBookmarkLoaded() {
		return isBookmarkLoaded;
	}

	public void setBookmarkLoaded(boolean isBookmarkLoaded) {
		this.isBookmarkLoaded = isBookmarkLoaded;
	}

	public void setListViewContact(ListView listViewContact) {
		this.mListViewContact = listViewContact;
	}
	
	public void setProgressContact(LinearLayout linearProgressContact) {
		this.mLoadingFrameContact = linearProgressContact;
	}
	
	/**
	 * Same rule, for the contact list and frame.
	 */
	public void setVisibilityContact() {
		if(isContactLoaded()) {
			mListViewContact.setVisibility(View.VISIBLE);
			mLoadingFrameContact.setVisibility(View.INVISIBLE);
		} else {
			mListViewContact.setVisibility(View.INVISIBLE);
			mLoadingFrameContact.setVisibility(View.VISIBLE);
		}
	}

	public boolean isContactLoaded() {
		return isContactLoaded;
	}

	private void setContactLoaded(boolean iscontactloaded) {
		this.isContactLoaded = iscontactloaded;
	}

	public void setListViewSetting(ListView listViewSetting) {
		this.mListViewSetting = listViewSetting;
	}
	
	public void setProgressSetting(LinearLayout linearProgressSetting) {
		this.mLoadingFrameSetting = linearProgressSetting;
	}
	
	/**
	 * Same rule, for the setting list and frame.
	 */
	public void setVisibilitySetting() {
		if(isSettingLoaded()) {
			mListViewSetting.setVisibility(View.VISIBLE);
			mLoadingFrameSetting.setVisibility(View.INVISIBLE);
		} else {
			mListViewSetting.setVisibility(View.INVISIBLE);
			mLoadingFrameSetting.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isSettingLoaded() {
		return isSettingLoaded;
	}

	private void setSettingLoaded(boolean loaded) {
		this.isSettingLoaded = loaded;
	}

	public void setSettingAdapter(SettingAdapter settingAdapter) {
		this.mSettingAdapter = settingAdapter;
	}

	public void setLineAdapter(LineAdapter lineAdapter) {
		this.mLineAdapter = lineAdapter;
	}

	public void setListViewLine(ListView listViewLine) {
		this.mListViewLine = listViewLine;
	}
	
	public void setProgressLine(LinearLayout linearProgressLine) {
		this.mLoadingFrameLine = linearProgressLine;
	}

	/**
	 * Same rule, for the line list and frame.
	 */
	public void setVisibilityLine() {
		if(isLineLoaded()) {
			mListViewLine.setVisibility(View.VISIBLE);
			mLoadingFrameLine.setVisibility(View.INVISIBLE);
		} else {
			mListViewLine.setVisibility(View.INVISIBLE);
			mLoadingFrameLine.setVisibility(View.VISIBLE);
		}
	}

	public boolean isLineLoaded() {
		return isLineLoaded;
	}

	private void setLineLoaded(boolean loaded) {
		this.isLineLoaded = loaded;
	}
	
	/**
	 * Holds whatever array the caller passes; no loader here sets it.
	 */
	public void setLineStickers(File[] files) {
		this.mFileStickerFiles = files;
	}
	
	public File[] getLineStickers() {
		return this.mFileStickerFiles;
	}

	public void setWhatsAppAdapter(WhatsAppAdapter whatsAppAdapter) {
		this.mWhatsAppAdapter = whatsAppAdapter;
	}

	public void setListViewWhatsApp(ListView listViewWhatsApp) {
		this.mListViewWhatsApp = listViewWhatsApp;
	}

	public void setProgressWhatsApp(LinearLayout progressWhatsApp) {
		this.mLoadingFrameWhatsApp = progressWhatsApp;
	}

	/**
	 * Same rule, for the whatsapp list and frame.
	 */
	public void setVisibilityWhatsApp() {
		if(isWhatsAppLoaded()) {
			mListViewWhatsApp.setVisibility(View.VISIBLE);
			mLoadingFrameWhatsApp.setVisibility(View.INVISIBLE);
		} else {
			mListViewWhatsApp.setVisibility(View.INVISIBLE);
			mLoadingFrameWhatsApp.setVisibility(View.VISIBLE);
		}
	}

	public boolean isWhatsAppLoaded() {
		return isWhatsAppLoaded;
	}

	private void setWhatsAppLoaded(boolean loaded) {
		this.isWhatsAppLoaded = loaded;
	}

}
