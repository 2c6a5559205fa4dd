/*
 * Sets up Robolectric's shadow device and drives the app's screens for the tests. serve stores a
 * table per authority in the static ROWS and COLUMNS maps and registers Provider for it.
 * installPackage, addActivity and setAppIcon feed the shadow package manager. startMainScreen
 * builds the activity, then polls with idleUntil until every loader reports done. The maps are
 * shared by every Provider instance and are not cleared here, so serving the same authority again
 * replaces its table. turnTo and showTab idle the main looper after each change, so posted work
 * has run before a test reads the views.
 */
package net.lorvotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests put on Robolectric's device (packages, activities, content), and the waits for
 * the app's own threads. The launcher apps are the device's own: the application reads them as
 * it is created, before a test can add any.
 */
public class TestDevice {

	/** Rows served by authority; a query with selection arguments gets the rows whose mimetype is the first one. */
	static final Map<String, List<Object[]>> ROWS = new HashMap<String, List<Object[]>>();
	/**
	 * Column names by authority, in the order of each row's values; query hands them to the cursor
	 * unchanged.
	 */
	static final Map<String, String[]> COLUMNS = new HashMap<String, String[]>();

	/**
	 * One class backs every served authority and picks its table by the URI's authority, so it
	 * only knows what serve put in the maps; inserts, deletes and updates change nothing and
	 * report null or 0.
	 */
	public static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Projection and sort order are ignored: every column comes back, with rows in the
			// order they were served.
			String[] columns = COLUMNS.get(uri.getAuthority());
			MatrixCursor cursor = new MatrixCursor(columns);
			// Precondition: the authority was served, since ROWS.get gives null for any other.
			for (Object[] row : ROWS.get(uri.getAuthority())) {
				// The selection text is ignored and only the first argument filters, matched
				// against column 1; that is mimetype for contacts but created for bookmarks.
				if (selectionArgs == null || selectionArgs[0].equals(row[1])) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A table for one authority; call before the app's loaders run. */
	static void serve(String authority, String[] columns, Object[]... rows) {
		COLUMNS.put(authority, columns);
		List<Object[]> list = new ArrayList<Object[]>();
		for (Object[] row : rows) {
			list.add(row);
		}
		ROWS.put(authority, list);
		// The provider reads the maps at query time, so the rows that count are those present when
		// the app's loader queries.
		Robolectric.setupContentProvider(Provider.class, authority);
	}

	/** Browser bookmark rows: bookmark, created, date, favicon, title, url, visits. */
	static void serveBookmarks(Object[]... rows) {
		// Each row must give its seven values in this order.
		serve("browser", new String[] { "bookmark", "created", "date", "favicon", "title", "url", "visits" }, rows);
	}

	/** Contacts data rows: contact id, mimetype, data1, display name. */
	static void serveContacts(Object[]... rows) {
		// mimetype sits at column 1, where the Provider's selection filter looks.
		serve("com.android.contacts", new String[] { "contact_id", "mimetype", "data1", "display_name" }, rows);
	}

	/** Call before addActivity: installing a package drops the activities added before. */
	static void installPackage(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Only the package name is set, so the package comes with no activities, label or icon.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The package's icon, a square of one colour; Robolectric's device has none of its own. */
	static void setAppIcon(String packageName, int color) {
		// A 72 px square of a single colour lets tests compare any pixel of the rendered icon with
		// the colour given.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), square(72, color)));
	}

	/** Lets one activity resolve the intent, under the label given. */
	static void addActivity(Intent intent, String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		// The class name is derived, e.g. com.example.clock gives com.example.clock.Main.
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		// loadLabel returns nonLocalizedLabel when it is set, so no string resource is needed.
		info.activityInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** Runs the UI thread until the condition holds, giving the app's threads time in between. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 20 ms, about four seconds. The real sleep gives background threads
		// time to work, and the looper idle runs what they post to the UI thread.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Checked once more after the loop, because the last round's idle may have made it true.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Starts the main screen as the launcher does and waits until every loader has filled its tab. */
	static LorvoTec startMainScreen() throws InterruptedException {
		return startMainScreen(new Intent(Intent.ACTION_MAIN));
	}

	static LorvoTec startMainScreen(Intent intent) throws InterruptedException {
		// setup() runs create, start, postCreate, resume and visible, so the loaders have already
		// been started when the wait begins.
		final LorvoTec activity = Robolectric.buildActivity(LorvoTec.class, intent).setup().get();
		final IconApplication app = (IconApplication) activity.getApplication();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.selection_pager);
		// All conditions must hold together; if any loader never reports done, this times out
		// after about four seconds.
		idleUntil(() -> pager.getAdapter() != null && app.isApplicationLoaded() && app.isBookmarkLoaded()
				&& app.isContactLoaded() && app.isSettingLoaded() && app.isLineLoaded() && app.isWhatsAppLoaded()
				&& app.getLineStickers() != null && activity.findViewById(R.id.help).hasOnClickListeners());
		// What the start thread posted before it finished, such as the rate prompt.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Turns the screen's pager to the page, as a swipe does. */
	static ViewPager turnTo(Activity activity, int pagerId, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		// false skips smooth scrolling, so the page is current without running an animation.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	/** Turns the main screen to the tab and returns the tab's list. */
	static ListView showTab(LorvoTec activity, int position, String tag) {
		// findViewWithTag searches every page the pager holds, so the tag must be unique among
		// them.
		return (ListView) turnTo(activity, R.id.selection_pager, position).findViewWithTag(tag);
	}

	static Bitmap square(int size, int color) {
		// ARGB_8888 keeps all four channels at 8 bits, so the colour, alpha included, reads back
		// exactly.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value, so the bytes decode back to the same
		// pixels.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static void writePng(File file, Bitmap bitmap) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png(bitmap));
		}
	}

	/** Installs LINE with one cached user, whose icon is a square of the colour; returns the cache folder. */
	static File addLineUser(String id, int color) throws IOException {
		installPackage("jp.naver.line.android");
		// The cache folder lies under external storage and is created with its parents; each user
		// is a file named id plus .thumb.
		File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/jp.naver.line.android/cache/p");
		cache.mkdirs();
		writePng(new File(cache, id + ".thumb"), square(48, color));
		return cache;
	}
}
