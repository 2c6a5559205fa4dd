/*
 * Drives the main screen, its tabs and its result handling end to end on Robolectric's device with
 * native graphics. Each test first seeds the fake device through TestDevice's static helpers, such
 * as installed packages, bookmark and contact rows and resolvable activities. It then starts the
 * screen, switches tabs with showTab and acts on rows, buttons, dialogs or activity results.
 * Started activities are read from the activity shadow's queue, shortcut creation from the
 * application's broadcast list, and tracker or reporter output from ShadowLog. Every check
 * therefore reads the newest entry after the action under test. The static helpers turn rows,
 * icons, animations and results into plain values for assertEquals.
 */
package net.lorvotec;

import static net.lorvotec.TestDevice.addActivity;
import static net.lorvotec.TestDevice.addLineUser;
import static net.lorvotec.TestDevice.idleUntil;
import static net.lorvotec.TestDevice.installPackage;
import static net.lorvotec.TestDevice.png;
import static net.lorvotec.TestDevice.serveBookmarks;
import static net.lorvotec.TestDevice.serveContacts;
import static net.lorvotec.TestDevice.showTab;
import static net.lorvotec.TestDevice.square;
import static net.lorvotec.TestDevice.startMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import net.lorvotec.adapter.base.ContactAdapter;
import net.lorvotec.adapter.base.PlayListAdapter;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.RateApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LorvoTecTest {

	/**
	 * MIME type the SMS button needs a resolvable activity for, and the type an SMS shortcut's
	 * target carries.
	 */
	static final String SMS_TYPE = "vnd.android-dir/mms-sms";
	/**
	 * Contact data rows of this type are listed under the "whatsapp" tag, not under contacts.
	 * Their third value becomes WHATSAPP_ID and their fourth the name on the row.
	 */
	static final String WHATSAPP_MIME = "vnd.android.cursor.item/vnd.com.whatsapp.profile";

	/** The centre pixel of the row's icon; the loading icon is grey. */
	static int centre(TextView row) {
		// Index 0 is the left compound drawable. A drawable that is not a BitmapDrawable throws
		// ClassCastException here.
		Bitmap bitmap = ((BitmapDrawable) row.getCompoundDrawables()[0]).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static String[] rows(ListView list) {
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Contact rows are ViewFlippers whose child 0 holds the name; every other tab returns
			// the TextView itself. Passing a null convertView makes the adapter build a fresh row
			// each time.
			TextView text = row instanceof TextView ? (TextView) row : (TextView) ((ViewFlipper) row).getChildAt(0);
			rows[i] = String.valueOf(text.getText());
		}
		return rows;
	}

	/** Where the animation puts a view 100 pixels wide at its first frame. */
	static float startX(Animation animation) {
		// Arguments are width, height, parent width and parent height. With a width of 100, an
		// animation that starts one full width to the left reads back as -100.
		animation.initialize(100, 10, 100, 10);
		animation.setStartTime(0);
		Transformation transformation = new Transformation();
		// Time 0 equals the start time, so this is progress 0, the first frame.
		animation.getTransformation(0, transformation);
		float[] matrix = new float[9];
		transformation.getMatrix().getValues(matrix);
		return matrix[Matrix.MTRANS_X];
	}

	static ShadowActivity.IntentForResult tap(LorvoTec activity, ListView list, int position) {
		// The click is made on a freshly built row view. The result is null if the click started
		// nothing for a result, and each call takes one entry off the shadow's queue.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void startShowsEveryTabWithItsLoadedRows() throws Exception {
		installPackage("com.whatsapp");
		installPackage("jp.naver.line.android");
		// The fourth value is a 16-pixel red PNG, which the bookmark tab shows once its icon task
		// has run.
		serveBookmarks(new Object[] { 1, 0, 0, png(square(16, Color.RED)), "Example", "http://example.com/", 0 });
		// Rows are grouped by the first value. Contact 2 has only a name row, and contact 3 has
		// only a row of the messaging type.
		serveContacts(new Object[] { "1", "vnd.android.cursor.item/name", "Alice", null },
				new Object[] { "1", "vnd.android.cursor.item/phone_v2", "555-1234", null },
				new Object[] { "2", "vnd.android.cursor.item/name", "Nobody", null },
				new Object[] { "3", WHATSAPP_MIME, "491701234@s.whatsapp.net", "Carol" });
		addActivity(new Intent(Settings.ACTION_WIFI_SETTINGS), "com.android.settings", "Wi-Fi");
		// Declared after the first private static field of Settings.
		addActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), "com.android.settings", "All files access");

		LorvoTec activity = startMainScreen();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.selection_pager);
		String[] titles = new String[pager.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = String.valueOf(pager.getAdapter().getPageTitle(i));
		}
		// Both packages installed at the top make the last two tabs appear. Tab indices follow
		// what is present: the line-row test finds the "line" list at index 4.
		assertEquals("[Applications, Bookmarks, Contacts, Settings, WhatsApp, LINE]", java.util.Arrays.toString(titles));

		ListView apps = showTab(activity, 0, "application");
		assertEquals("[LorvoTec, Search icon packs]", java.util.Arrays.toString(rows(apps)));
		assertEquals(View.VISIBLE, apps.getVisibility());
		// The loading frame beside the list is hidden once the list has loaded.
		assertEquals(View.GONE, ((View) apps.getParent()).findViewById(R.id.loadingframe).getVisibility());
		// The icon task replaces the loading icon with the app's icon at the icon size.
		idleUntil(() -> ((IconApplication) activity.getApplication()).imageCache.containsKey("net.lorvotec.customize/net.lorvotec.LorvoTec"));
		TextView appRow = (TextView) apps.getAdapter().getView(0, null, apps);
		// The drawable is bounded to 48 pixels whatever size the source icon had.
		assertEquals(48, appRow.getCompoundDrawables()[0].getBounds().width());

		ListView bookmarks = showTab(activity, 1, "bookmark");
		assertEquals("[Example]", java.util.Arrays.toString(rows(bookmarks)));
		TextView bookmarkRow = (TextView) bookmarks.getAdapter().getView(0, null, bookmarks);
		// Starts out as the grey loading icon and turns red once the icon task has swapped in the
		// bookmark's PNG.
		idleUntil(() -> centre(bookmarkRow) == Color.RED);
		assertEquals(48, bookmarkRow.getCompoundDrawables()[0].getBounds().width());
		// A contact with neither a phone number nor an email is left out.
		assertEquals("[Alice]", java.util.Arrays.toString(rows(showTab(activity, 2, "contact"))));
		// Settings rows keep the order in which addActivity registered their activities.
		assertEquals("[Wi-Fi, All files access]", java.util.Arrays.toString(rows(showTab(activity, 3, "setting"))));
		assertEquals("[Carol]", java.util.Arrays.toString(rows(showTab(activity, 4, "whatsapp"))));
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void eachListCountsTheRowsThatItsLoaderAddsWhileTheListIsShown() throws Exception {
		installPackage("com.whatsapp");
		installPackage("jp.naver.line.android");
		// No contact rows at all, so the contact list starts empty.
		serveContacts();
		serveBookmarks(new Object[] { 1, 0, 0, null, "Example", "http://example.com/", 0 });
		LorvoTec activity = startMainScreen();
		IconApplication app = (IconApplication) activity.getApplication();
		ListView playList = new ListView(activity);
		playList.setAdapter(new PlayListAdapter(activity));
		String[] tags = { "application", "bookmark", "contact", "setting", "whatsapp", "line", "playlist" };
		// The play list is paired with app.bookmark because PlayListAdapter counts that same list,
		// as the final rows check shows.
		List[] data = { app.appsInfo, app.bookmark, app.contact, app.setting, app.whatsapp, app.line, app.bookmark };
		// Each added element has the element type of its list: ResolveInfo for apps,
		// ContactAdapter.AppData for contacts and Bundle for the rest.
		Object[] added = { new ResolveInfo(), new Bundle(), new ContactAdapter.AppData(), new Bundle(), new Bundle(), new Bundle(), new Bundle() };
		for (int i = 0; i < tags.length; i++) {
			// The first six lists come from the tabs; the seventh is the stand-alone play list
			// built above.
			ListView list = i < 6 ? showTab(activity, i, tags[i]) : playList;
			int count = data[i].size();
			// What a loader does when it finishes after the list is shown.
			data[i].add(added[i]);
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			// count + 1 shows that the adapter reads the shared application list when it counts,
			// so rows added later appear after notifyDataSetChanged.
			assertEquals(tags[i], count + 1, list.getCount());
			// Removing the element restores the list, so the next tag and the final rows check see
			// the original data.
			data[i].remove(added[i]);
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			assertEquals(tags[i], count, list.getCount());
		}
		// The play list shows the bookmark's title, which confirms that it reads app.bookmark.
		assertEquals("[Example]", java.util.Arrays.toString(rows(playList)));
	}

	@Test
	public void aTapOnAnAppBookmarkSettingOrWhatsAppRowStartsChooseIconWithItsExtras() throws Exception {
		installPackage("com.whatsapp");
		serveBookmarks(new Object[] { 1, 0, 0, null, "Example", "http://example.com/", 0 });
		serveContacts(new Object[] { "3", WHATSAPP_MIME, "491701234@s.whatsapp.net", "Carol" });
		addActivity(new Intent(Settings.ACTION_WIFI_SETTINGS), "com.android.settings", "Wi-Fi");
		LorvoTec activity = startMainScreen();

		ShadowActivity.IntentForResult started = tap(activity, showTab(activity, 0, "application"), 0);
		// Each row kind has its own request code: 300 for apps, 500 for bookmarks, 1000 for
		// settings and 1300 for the "whatsapp" tab.
		assertEquals(300, started.requestCode);
		assertEquals(new ComponentName(activity, ChooseIcon.class), started.intent.getComponent());
		assertEquals(IconApplication.ACTION_TYPE_APP, started.intent.getStringExtra(IconApplication.ACTION_TYPE));
		// The only app row under test is this app's own launcher entry, so package, class and
		// label are its own.
		assertEquals("net.lorvotec.customize", started.intent.getStringExtra(IconApplication.APP_PACK));
		assertEquals("net.lorvotec.LorvoTec", started.intent.getStringExtra(IconApplication.APP_CLASS));
		assertEquals("LorvoTec", started.intent.getStringExtra(IconApplication.ORIG_APP_NAME));

		started = tap(activity, showTab(activity, 1, "bookmark"), 0);
		assertEquals(500, started.requestCode);
		assertEquals("http://example.com/", started.intent.getStringExtra(IconApplication.BOOKMARK_URL));
		// A bookmark shortcut opens its URL with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, started.intent.getStringExtra(IconApplication.SHORTCUT_ACTION));
		assertEquals("Example", started.intent.getStringExtra(IconApplication.ORIG_APP_NAME));

		started = tap(activity, showTab(activity, 3, "setting"), 0);
		assertEquals(1000, started.requestCode);
		// A settings row carries its settings action as the shortcut action.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started.intent.getStringExtra(IconApplication.SHORTCUT_ACTION));
		assertEquals("Wi-Fi", started.intent.getStringExtra(IconApplication.ORIG_APP_NAME));

		started = tap(activity, showTab(activity, 4, "whatsapp"), 0);
		assertEquals(1300, started.requestCode);
		// The third value of the contact row becomes the id, and the fourth both the original name
		// and WHATSAPP_NAME.
		assertEquals("491701234@s.whatsapp.net", started.intent.getStringExtra(IconApplication.WHATSAPP_ID));
		assertEquals("Carol", started.intent.getStringExtra(IconApplication.ORIG_APP_NAME));
		assertEquals("Carol", started.intent.getStringExtra(IconApplication.WHATSAPP_NAME));
	}

	@Test
	public void aContactRowFlipsToItsButtonsAndSeveralNumbersOpenAPicker() throws Exception {
		serveContacts(new Object[] { "1", "vnd.android.cursor.item/name", "Alice", null },
				new Object[] { "1", "vnd.android.cursor.item/phone_v2", "555-1234", null },
				new Object[] { "1", "vnd.android.cursor.item/phone_v2", "555-9876", null },
				new Object[] { "2", "vnd.android.cursor.item/nickname", "Bob", null },
				new Object[] { "2", "vnd.android.cursor.item/email_v2", "bob@example.com", null });
		LorvoTec activity = startMainScreen();
		ListView contacts = showTab(activity, 2, "contact");
		// Row order is not fixed, so the row is found by name. With exactly two rows, the other
		// index is 1 - alice.
		int alice = java.util.Arrays.asList(rows(contacts)).indexOf("Alice");
		int bob = 1 - alice;

		View row = contacts.getAdapter().getView(alice, null, contacts);
		contacts.performItemClick(row, alice, 0);
		ViewFlipper flipper = (ViewFlipper) row.findViewById(R.id.flipper);
		// A tap flips the row from its name (child 0) to its buttons (child 1).
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(row.findViewById(R.id.btn_contact_callnow).isEnabled());
		// Call and dial are enabled because the contact has phone_v2 rows.
		assertTrue(row.findViewById(R.id.btn_contact_phone).isEnabled());
		// No SMS app on the device, and Alice has no email.
		assertFalse(row.findViewById(R.id.btn_contact_sms).isEnabled());
		assertFalse(row.findViewById(R.id.btn_contact_email).isEnabled());

		row.findViewById(R.id.btn_contact_phone).performClick();
		// With two numbers, the phone button opens an alert dialog whose content view is a
		// ListView of the numbers.
		ListView picker = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(2, picker.getAdapter().getCount());
		// Picking position 1 sends the second number, 555-9876, with request code 700 and
		// ACTION_DIAL.
		picker.performItemClick(picker.getAdapter().getView(1, null, picker), 1, 1);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(700, started.requestCode);
		assertEquals("555-9876", started.intent.getStringExtra(IconApplication.PHONE_NUMBER));
		assertEquals(Intent.ACTION_DIAL, started.intent.getStringExtra(IconApplication.SHORTCUT_ACTION));
		assertEquals("Alice", started.intent.getStringExtra(IconApplication.ORIG_APP_NAME));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Choosing closes the row again.
		assertEquals(0, flipper.getDisplayedChild());

		// Reopens the row so the close button can be tested on its own.
		contacts.performItemClick(row, alice, 0);
		row.findViewById(R.id.btn_contact_close).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		// Closing slides the name in from the left while the buttons leave to the right.
		assertEquals(-100f, startX(flipper.getInAnimation()), 0.01f);
		assertEquals(0f, startX(flipper.getOutAnimation()), 0.01f);

		// Contact 2 has a nickname row and an email row. The nickname becomes the name, and with
		// no phone row the call and dial buttons stay disabled.
		View bobRow = contacts.getAdapter().getView(bob, null, contacts);
		contacts.performItemClick(bobRow, bob, 0);
		assertFalse(bobRow.findViewById(R.id.btn_contact_callnow).isEnabled());
		assertFalse(bobRow.findViewById(R.id.btn_contact_phone).isEnabled());
		bobRow.findViewById(R.id.btn_contact_email).performClick();
		started = shadowOf(activity).getNextStartedActivityForResult();
		// Email shortcuts use request code 900.
		assertEquals(900, started.requestCode);
		assertEquals("bob@example.com", started.intent.getStringExtra(IconApplication.EMAIL));
		assertEquals("Bob", started.intent.getStringExtra(IconApplication.ORIG_APP_NAME));
	}

	@Test
	public void aSingleNumberGoesStraightToChooseIconForCallAndSms() throws Exception {
		serveContacts(new Object[] { "1", "vnd.android.cursor.item/name", "Alice", null },
				new Object[] { "1", "vnd.android.cursor.item/phone_v2", "555-1234", null });
		// Registering an activity for SMS_TYPE is what enables the SMS button.
		addActivity(new Intent(Intent.ACTION_VIEW).setType(SMS_TYPE), "com.example.sms", "Messages");
		LorvoTec activity = startMainScreen();
		ListView contacts = showTab(activity, 2, "contact");
		View row = contacts.getAdapter().getView(0, null, contacts);
		contacts.performItemClick(row, 0, 0);

		// With a single number, no picker opens: call-now goes straight to request code 600 with
		// ACTION_CALL.
		row.findViewById(R.id.btn_contact_callnow).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(600, started.requestCode);
		assertEquals("555-1234", started.intent.getStringExtra(IconApplication.PHONE_NUMBER));
		assertEquals(Intent.ACTION_CALL, started.intent.getStringExtra(IconApplication.SHORTCUT_ACTION));

		// Starting a shortcut closes the row, so it is tapped open again before SMS.
		contacts.performItemClick(row, 0, 0);
		assertTrue(row.findViewById(R.id.btn_contact_sms).isEnabled());
		row.findViewById(R.id.btn_contact_sms).performClick();
		started = shadowOf(activity).getNextStartedActivityForResult();
		// SMS uses request code 800.
		assertEquals(800, started.requestCode);
		assertEquals(IconApplication.ACTION_TYPE_SMS, started.intent.getStringExtra(IconApplication.ACTION_TYPE));
	}

	@Test
	public void lineRowsShowTheCachedUserIconAndTheirButtonsStartChooseIcon() throws Exception {
		// Seeds a cached user with a green icon under this id.
		addLineUser("12345", Color.GREEN);
		LorvoTec activity = startMainScreen();
		ListView line = showTab(activity, 4, "line");
		assertEquals(1, line.getAdapter().getCount());
		View row = line.getAdapter().getView(0, null, line);
		TextView item = (TextView) row.findViewById(R.id.line_row_item);
		// Waits until the grey loading icon is replaced by the cached green icon, which is bounded
		// to 48 pixels.
		idleUntil(() -> centre(item) == Color.GREEN);
		assertEquals(48, item.getCompoundDrawables()[0].getBounds().width());

		row.findViewById(R.id.btn_line_callnow).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The row's call button uses request code 1100, and its message button uses 1200.
		assertEquals(1100, started.requestCode);
		assertEquals(IconApplication.ACTION_TYPE_LINE_CALL, started.intent.getStringExtra(IconApplication.ACTION_TYPE));
		assertEquals("12345", started.intent.getStringExtra(IconApplication.LINE_ID));
		assertEquals("", started.intent.getStringExtra(IconApplication.ORIG_APP_NAME));

		row.findViewById(R.id.btn_line_message).performClick();
		started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1200, started.requestCode);
		assertEquals(IconApplication.ACTION_TYPE_LINE_MESSAGE, started.intent.getStringExtra(IconApplication.ACTION_TYPE));
	}

	@Test
	public void helpOpensAndClosesAndBackClosesItBeforeReturningToTheFirstTab() throws Exception {
		LorvoTec activity = startMainScreen();
		activity.findViewById(R.id.help).performClick();
		// The help popup is taken from the application shadow, which records the latest
		// PopupWindow shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// A tap anywhere on the popup's content dismisses it.
		popup.getContentView().performClick();
		assertFalse(popup.isShowing());

		activity.findViewById(R.id.help).performClick();
		// The popup is opened again and stays open while the pager moves to tab 2.
		showTab(activity, 2, "contact");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed by closing the popup and leaves the pager on tab 2.
		assertTrue(activity.dispatchKeyEvent(back));
		assertFalse(popup.isShowing());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.selection_pager);
		assertEquals(2, pager.getCurrentItem());
		// The second back press is also consumed, and returns the pager to tab 0 instead of
		// leaving the activity.
		assertTrue(activity.dispatchKeyEvent(back));
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Runs one rate-prompt launch check and returns the dialog it newly showed, or null if none. A
	 * negative launchesBefore keeps the stored state, so flags set by earlier button taps still
	 * count. Otherwise the prefs are cleared and the counter and first-launch time are reset.
	 */
	static Dialog launch(Activity activity, long launchesBefore, long daysAgo) {
		SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (launchesBefore >= 0) {
			// clear() also wipes any never or rated flag, so each reset starts fresh. daysAgo is a
			// long, so the millisecond product cannot overflow int.
			prefs.edit().clear().putLong("launch_counter", launchesBefore)
					.putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000).commit();
		}
		Dialog before = ShadowDialog.getLatestDialog();
		new RateApp(activity).app_launched();
		Dialog after = ShadowDialog.getLatestDialog();
		// An unchanged latest dialog means app_launched showed nothing. A dialog that is new but
		// no longer showing also counts as none.
		return after != before && after.isShowing() ? after : null;
	}

	@Test
	public void theRatePromptComesFromTheSeventhLaunchAfterThreeDaysAndHonoursItsButtons() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Set before the screen starts, because app_launched runs during start. Six earlier
		// launches make this the seventh, and the first launch lies four days back.
		prefs.edit().putLong("launch_counter", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
		LorvoTec activity = startMainScreen();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.rate_message)).getText().toString().contains("LorvoTec"));

		dialog.findViewById(R.id.rate_later).performClick();
		assertFalse(dialog.isShowing());
		// Later leaves the state so that the next launch prompts again.
		assertNotNull("later asks again", launch(activity, -1, 0));

		// A counter of 5 makes this the sixth launch, which is too early even after four days.
		assertNull("sixth launch", launch(activity, 5, 4));
		// The seventh launch alone is not enough when the first launch was only two days ago.
		assertNull("only two days", launch(activity, 6, 2));

		launch(activity, 6, 4).findViewById(R.id.rate_never).performClick();
		// Never suppresses the prompt for launches that keep the stored state.
		assertNull("never", launch(activity, -1, 0));

		dialog = launch(activity, 6, 4);
		dialog.findViewById(R.id.rate_now).performClick();
		assertFalse(dialog.isShowing());
		Intent store = shadowOf(activity).getNextStartedActivity();
		// Rate now opens the store's details page for the app's package, records rated and stops
		// later prompts.
		assertEquals(Uri.parse("market://details?id=net.lorvotec.customize"), store.getData());
		assertTrue(prefs.getBoolean("rated", false));
		assertNull("rated", launch(activity, -1, 0));
	}

	/**
	 * Builds an activity result as ChooseIcon would hand it back. The action names the result
	 * kind, extras come as key-value pairs (an odd count reads past the end and throws), and the
	 * icon goes under "data". The fixed shortcut name lets shortcut() check it.
	 */
	static Intent result(String action, Bitmap icon, String... extras) {
		Intent data = new Intent(action);
		for (int i = 0; i < extras.length; i += 2) {
			data.putExtra(extras[i], extras[i + 1]);
		}
		data.putExtra(IconApplication.SHORTCUT_NAME, "My shortcut");
		data.putExtra("data", icon);
		return data;
	}

	/** Hands ChooseIcon's result to the main screen and returns the shortcut's target intent, or null. */
	static Intent shortcut(LorvoTec activity, int resultCode, Intent data) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int before = sent.size();
		// Every kind is fed with request code 300 and still yields its own target, as the tests
		// below show.
		shadowOf(activity).callOnActivityResult(300, resultCode, data);
		// No new broadcast means the result created no shortcut.
		if (sent.size() == before) {
			return null;
		}
		Intent broadcast = sent.get(sent.size() - 1);
		// Shortcuts are installed through the launcher's INSTALL_SHORTCUT broadcast; the target is
		// its EXTRA_SHORTCUT_INTENT.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
		assertEquals("My shortcut", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		return broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	}

	@Test
	public void eachResultKindBecomesAShortcutToItsTarget() throws Exception {
		LorvoTec activity = startMainScreen();
		String type = IconApplication.ACTION_TYPE;
		String action = IconApplication.SHORTCUT_ACTION;
		String parcel = IconApplication.RESULT_ICON_PARCEL;
		// A 96-pixel icon, so that scaling down to the launcher size can be seen.
		Bitmap icon = square(96, Color.BLUE);

		Intent target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_APP,
				IconApplication.APP_PACK, "com.example.clock", IconApplication.APP_CLASS, "com.example.clock.Main"));
		// An app result becomes a launcher intent for the given package and class.
		assertEquals(Intent.ACTION_MAIN, target.getAction());
		assertTrue(target.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"), target.getComponent());
		// Index 0 is this test's first broadcast, the app shortcut.
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		// A bitmap of the default density is scaled to that density's launcher size.
		assertEquals(48, ((Bitmap) broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
		// Creating a shortcut finishes the activity, but the results below are still handled by
		// it.
		assertTrue(activity.isFinishing());

		target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_BOOKMARK,
				IconApplication.BOOKMARK_URL, "http://example.com/", action, Intent.ACTION_VIEW));
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals(Uri.parse("http://example.com/"), target.getData());

		// Call-now becomes ACTION_CALL and phone becomes ACTION_DIAL, both on a tel: URI built
		// from the number.
		target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_CALLNOW,
				IconApplication.PHONE_NUMBER, "555", action, Intent.ACTION_CALL));
		assertEquals(Intent.ACTION_CALL, target.getAction());
		assertEquals(Uri.parse("tel:555"), target.getData());

		target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_PHONE,
				IconApplication.PHONE_NUMBER, "555", action, Intent.ACTION_DIAL));
		assertEquals(Intent.ACTION_DIAL, target.getAction());
		assertEquals(Uri.parse("tel:555"), target.getData());

		// SMS becomes ACTION_VIEW with SMS_TYPE, and the number goes in the "address" extra rather
		// than in a URI.
		target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_SMS,
				IconApplication.PHONE_NUMBER, "555", action, Intent.ACTION_VIEW));
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals(SMS_TYPE, target.getType());
		assertEquals("555", target.getStringExtra("address"));

		// The action passed in is ACTION_SEND, yet the target is ACTION_VIEW on a mailto: URI.
		target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_EMAIL,
				IconApplication.EMAIL, "bob@example.com", action, Intent.ACTION_SEND));
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals(Uri.parse("mailto:bob@example.com"), target.getData());

		target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_SETTING,
				action, Settings.ACTION_WIFI_SETTINGS));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, target.getAction());

		// Both kinds of this type target one shortcut action and differ only in shortcutType: voip
		// for a call, chatmid for a message.
		target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_LINE_CALL,
				IconApplication.LINE_ID, "12345", action, Intent.ACTION_VIEW));
		assertEquals("jp.naver.line.android.intent.action.LINESHORTCUT", target.getAction());
		assertEquals("voip", target.getStringExtra("shortcutType"));
		assertEquals("12345", target.getStringExtra("shortcutTargetId"));

		target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_LINE_MESSAGE,
				IconApplication.LINE_ID, "12345", action, Intent.ACTION_VIEW));
		assertEquals("chatmid", target.getStringExtra("shortcutType"));

		// No SHORTCUT_ACTION is passed. The target is built from the id and name alone, as an
		// explicit component with jid and displayname extras.
		target = shortcut(activity, Activity.RESULT_OK, result(parcel, icon, type, IconApplication.ACTION_TYPE_WHATSAPP_MESSAGE,
				IconApplication.WHATSAPP_ID, "491701234@s.whatsapp.net", IconApplication.WHATSAPP_NAME, "Carol"));
		assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"), target.getComponent());
		assertEquals("Carol", target.getStringExtra("displayname"));
		assertEquals("491701234@s.whatsapp.net", target.getStringExtra("jid"));
	}

	@Test
	public void aPickedPictureBecomesARoundedIconAndACancelledOrEmptyResultMakesNothing() throws Exception {
		LorvoTec activity = startMainScreen();
		// A picked picture arrives under the RESULT_CHOOSE_PICTURE action as a 200-pixel grey
		// square, with the same bookmark extras as an icon result.
		Intent picture = result(IconApplication.RESULT_CHOOSE_PICTURE, square(200, Color.GRAY),
				IconApplication.ACTION_TYPE, IconApplication.ACTION_TYPE_BOOKMARK,
				IconApplication.BOOKMARK_URL, "http://example.com/", IconApplication.SHORTCUT_ACTION, Intent.ACTION_VIEW);

		// A cancelled result, null data, data with no action, and an icon result whose bitmap is
		// null each send no broadcast.
		assertNull(shortcut(activity, Activity.RESULT_CANCELED, picture));
		assertNull(shortcut(activity, Activity.RESULT_OK, null));
		assertNull(shortcut(activity, Activity.RESULT_OK, new Intent()));
		assertNull(shortcut(activity, Activity.RESULT_OK, result(IconApplication.RESULT_ICON_PARCEL, null)));
		// Since nothing was sent, the activity keeps running.
		assertFalse(activity.isFinishing());

		assertEquals(Uri.parse("http://example.com/"), shortcut(activity, Activity.RESULT_OK, picture).getData());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Bitmap icon = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		// The picture is scaled to 48 by 48. A transparent corner with an opaque centre shows the
		// corners were rounded off.
		assertEquals(48, icon.getWidth());
		assertEquals(48, icon.getHeight());
		assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
		assertEquals(255, Color.alpha(icon.getPixel(24, 24)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void campaignDataGoesToTheTrackerAndTheReportersAreRegistered() throws Exception {
		// Launches with a VIEW intent whose query carries campaign parameters.
		Robolectric.buildActivity(LorvoTec.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("lorvotec://start/spring?utm_source=news&referrer=friend"))).setup();
		idleUntil(() -> !ShadowLog.getLogsForTag("Tracker").isEmpty());
		// With utm_source present, the whole URI is logged as the campaign.
		assertEquals("campaign: lorvotec://start/spring?utm_source=news&referrer=friend", ShadowLog.getLogsForTag("Tracker").get(0).msg);
		// The reporter registration and the install publish are logged on every start, whatever
		// the intent.
		assertEquals("registered: http://reports.example/error/report.php", ShadowLog.getLogsForTag("ExceptionHandler").get(0).msg);
		assertEquals("publishInstallAsync: YOUR_FACEBOOK_APP_ID", ShadowLog.getLogsForTag("Settings").get(0).msg);

		// Without utm_source, only the referrer value is logged, as the second Tracker entry.
		Robolectric.buildActivity(LorvoTec.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("lorvotec://start/spring?referrer=friend"))).setup();
		idleUntil(() -> ShadowLog.getLogsForTag("Tracker").size() == 2);
		assertEquals("referrer: friend", ShadowLog.getLogsForTag("Tracker").get(1).msg);
	}

	@Test
	public void searchIconsOpensTheStoreSearchOrToastsWhereThereIsNoStore() {
		SearchIcons search = Robolectric.buildActivity(SearchIcons.class).setup().get();
		// By default Robolectric accepts any started intent, so the store search opens and the
		// activity finishes.
		assertEquals(Uri.parse("market://search?q=net.lorvotec.iconpack"), shadowOf(search).getNextStartedActivity().getData());
		assertTrue(search.isFinishing());

		// Unresolvable starts now throw ActivityNotFoundException. The toast shows that
		// SearchIcons catches it and still finishes.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		search = Robolectric.buildActivity(SearchIcons.class).setup().get();
		assertEquals("Google Play Store not found on this device", ShadowToast.getTextOfLatestToast());
		assertTrue(search.isFinishing());
	}
}
