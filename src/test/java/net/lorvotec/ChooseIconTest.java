/*
 * Robolectric tests drive ChooseIcon the way the main screen launches it. choose taps a row of
 * LorvoTec, takes the intent started for result and builds the picker from it, so the picker sees
 * the real launching extras. Tests then tap grids or buttons, read the result intent through
 * shadowOf, and some feed that result back to the main screen to check its broadcast. The fields
 * main, started and picker hold the state of the last launch, so later steps that return results,
 * recreate or destroy act on it. Native graphics mode lets the tests read real pixel colours.
 */
package net.lorvotec;

import static net.lorvotec.TestDevice.addLineUser;
import static net.lorvotec.TestDevice.idleUntil;
import static net.lorvotec.TestDevice.serve;
import static net.lorvotec.TestDevice.serveBookmarks;
import static net.lorvotec.TestDevice.setAppIcon;
import static net.lorvotec.TestDevice.showTab;
import static net.lorvotec.TestDevice.square;
import static net.lorvotec.TestDevice.startMainScreen;
import static net.lorvotec.TestDevice.turnTo;
import static net.lorvotec.TestDevice.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.Ad;
import net.lorvotec.util.symbol.Symbol14;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseIconTest {

	/**
	 * Must be set before choose, which taps its rows; results go back to it with receiveResult.
	 */
	LorvoTec main;
	/**
	 * Intent and request code of the last picker launch; results are returned against
	 * started.intent so the main screen can match them.
	 */
	ShadowActivity.IntentForResult started;
	/**
	 * Controller of the last picker built by choose, kept so a test can recreate or destroy it.
	 */
	ActivityController<ChooseIcon> picker;

	/** Taps the row on the main screen and starts ChooseIcon with the intent that the tap gave. */
	ChooseIcon choose(int tab, String tag, int row) {
		ListView list = showTab(main, tab, tag);
		// Clicking with the row's own view reaches the list's item listener as a real tap would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		// Takes the start the tap queued; it is null if the tap started nothing for result.
		started = shadowOf(main).getNextStartedActivityForResult();
		// setup runs create, start and resume, so onCreate reads the launching extras as in use.
		picker = Robolectric.buildActivity(ChooseIcon.class, started.intent).setup();
		ChooseIcon chooseIcon = picker.get();
		// Runs tasks queued on the main looper so work posted during startup is done before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idle();
		return chooseIcon;
	}

	ChooseIcon chooseApp() throws Exception {
		setAppIcon("net.lorvotec.customize", Color.BLUE);
		main = startMainScreen();
		// Row 0 of tab 0 is the app itself, as the seeded name "LorvoTec" in the tests shows.
		return choose(0, "application", 0);
	}

	static String titles(ChooseIcon chooseIcon) {
		PagerAdapter adapter = ((ViewPager) chooseIcon.findViewById(R.id.icon_pager)).getAdapter();
		String titles = "";
		// Titles are joined with ", " in pager order, so an assertion also checks the order of the
		// tabs.
		for (int i = 0; i < adapter.getCount(); i++) {
			titles += (i == 0 ? "" : ", ") + adapter.getPageTitle(i);
		}
		return titles;
	}

	static GridView grid(ChooseIcon chooseIcon, int tab, int id) {
		return (GridView) turnTo(chooseIcon, R.id.icon_pager, tab).findViewById(id);
	}

	static Intent tapIcon(ChooseIcon chooseIcon, GridView grid, int position) {
		// Calls the grid's listener, ChooseIcon.onItemClick, with no view; the result intent is
		// null when returnIcon stopped at an empty name.
		grid.performItemClick(null, position, position);
		return shadowOf(chooseIcon).getResultIntent();
	}

	static int centre(Bitmap bitmap) {
		// The middle pixel, e.g. (24, 24) of a 48x48 icon.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void theTabsFollowTheKindOfItemAndTheNameStartsAsTheItemsName() throws Exception {
		serveBookmarks(new Object[] { 1, 0, 0, null, "Example", "http://example.com/", 0 });
		ChooseIcon chooseIcon = chooseApp();
		assertEquals("Default, App Icons, IconPack Sample", titles(chooseIcon));
		assertEquals("LorvoTec", ((EditText) chooseIcon.findViewById(R.id.shortcut_name)).getText().toString());

		// Reuses main; a bookmark item gets two tabs in another order, and the name starts as the
		// bookmark's title.
		chooseIcon = choose(1, "bookmark", 0);
		assertEquals("IconPack Sample, App Icons", titles(chooseIcon));
		assertEquals("Example", ((EditText) chooseIcon.findViewById(R.id.shortcut_name)).getText().toString());
	}

	@Test
	public void aTapOnADefaultIconReturnsItWithTheNameAndTheMainScreenMakesTheShortcut() throws Exception {
		ChooseIcon chooseIcon = chooseApp();
		GridView grid = grid(chooseIcon, 0, R.id.customed_iconList);
		assertEquals(56, grid.getAdapter().getCount());
		// Each cell shows the loading icon until its filtered variant is drawn.
		ImageView cell = (ImageView) grid.getAdapter().getView(1, null, grid);
		idleUntil(() -> ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() != 48
				|| centre(((BitmapDrawable) cell.getDrawable()).getBitmap()) != Color.rgb(160, 160, 160));

		Intent result = tapIcon(chooseIcon, grid, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(chooseIcon).getResultCode());
		// Grid taps use RESULT_ICON_PARCEL; picked pictures use RESULT_CHOOSE_PICTURE, as a later
		// test checks.
		assertEquals(IconApplication.RESULT_ICON_PARCEL, result.getAction());
		assertEquals("LorvoTec", result.getStringExtra(IconApplication.SHORTCUT_NAME));
		// returnIcon does not put this extra itself; it comes back because every launching extra
		// is copied.
		assertEquals("net.lorvotec.customize", result.getStringExtra(IconApplication.APP_PACK));
		assertNotNull(result.getParcelableExtra("data"));
		assertTrue(chooseIcon.isFinishing());

		// Feeds the result to the main screen as the answer to its launch; the newest broadcast
		// must then carry the shortcut.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent target = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(new ComponentName("net.lorvotec.customize", "net.lorvotec.LorvoTec"), target.getComponent());
		assertEquals("LorvoTec", sent.get(sent.size() - 1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void aDefaultIconOfAnAppRemovedMeanwhileComesBackEmptyAndMakesNoShortcut() throws Exception {
		main = startMainScreen();
		ChooseIcon chooseIcon = choose(0, "application", 0);
		// The package disappears after the picker opened, so the tap finds no app to draw and the
		// result is expected to carry null data.
		shadowOf(chooseIcon.getPackageManager()).removePackage("net.lorvotec.customize");
		Intent result = tapIcon(chooseIcon, grid(chooseIcon, 0, R.id.customed_iconList), 2);
		assertNull(result.getParcelableExtra("data"));
		// Counted before the result goes back, so an equal count afterwards means the main screen
		// sent nothing.
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void anEmptyNameShowsAnErrorAndReturnsNothing() throws Exception {
		ChooseIcon chooseIcon = chooseApp();
		((EditText) chooseIcon.findViewById(R.id.shortcut_name)).setText("");
		// Null because returnIcon returned before setResult; the picker stays open for another
		// try.
		assertNull(tapIcon(chooseIcon, grid(chooseIcon, 2, R.id.default_iconList), 0));
		assertEquals(chooseIcon.getString(R.string.error_app_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(chooseIcon.isFinishing());
	}

	@Test
	public void theAppIconsAndSampleTabsReturnTheirIcons() throws Exception {
		ChooseIcon chooseIcon = chooseApp();
		// Tab 2 of an app item is the sample tab, and position 0 is the first bundled sample.
		Bitmap sample = tapIcon(chooseIcon, grid(chooseIcon, 2, R.id.default_iconList), 0).getParcelableExtra("data");
		assertEquals(Color.rgb(229, 57, 53), centre(sample));

		// The App Icons grid shows the icon that the main screen's row draws; the row keeps its size.
		idleUntil(() -> ((IconApplication) main.getApplication()).imageCache.containsKey("net.lorvotec.customize/net.lorvotec.LorvoTec"));
		ListView apps = showTab(main, 0, "application");
		Drawable rowIcon = ((TextView) apps.getAdapter().getView(0, null, apps)).getCompoundDrawables()[0];
		// A fresh picker opened after the main screen has drawn its row.
		chooseIcon = choose(0, "application", 0);
		GridView appIcons = grid(chooseIcon, 1, R.id.installed_iconList);
		idleUntil(() -> appIcons.getChildCount() > 0);
		// Checked after the picker has used the app's icon, so it shows the row's drawable kept
		// its bounds.
		assertEquals(48, rowIcon.getBounds().width());
		Bitmap appIcon = tapIcon(chooseIcon, appIcons, 0).getParcelableExtra("data");
		assertTrue(appIcon.getWidth() > 1);
	}

	@Test
	public void forALineItemTheDefaultTabFiltersTheUsersIconAndTheStickersTabReturnsASticker() throws Exception {
		// The sticker folder sits two levels above the file addLineUser returns.
		File stickers = new File(addLineUser("12345", Color.GREEN).getParentFile().getParentFile(), "stickers");
		stickers.mkdirs();
		writePng(new File(stickers, "42_key"), square(32, Color.MAGENTA));
		writePng(new File(stickers, "43_key"), square(32, Color.MAGENTA));
		main = startMainScreen();
		// The main screen finds the stickers in LINE's folder on external storage.
		assertEquals(2, ((IconApplication) main.getApplication()).getLineStickers().length);
		ListView line = showTab(main, 4, "line");
		// A line item is opened through its message button rather than a row tap, so this test
		// builds the picker itself instead of calling choose.
		line.getAdapter().getView(0, null, line).findViewById(R.id.btn_line_message).performClick();
		started = shadowOf(main).getNextStartedActivityForResult();
		picker = Robolectric.buildActivity(ChooseIcon.class, started.intent).setup();
		ChooseIcon chooseIcon = picker.get();
		// A line item gets one tab more than an app item.
		assertEquals("Default, App Icons, LINE, IconPack Sample", titles(chooseIcon));

		((EditText) chooseIcon.findViewById(R.id.shortcut_name)).setText("Carol");
		// A name is set first so the empty-name check cannot stop the return; position 1 of the
		// first tab is expected to hold the user's own green picture.
		Bitmap original = tapIcon(chooseIcon, grid(chooseIcon, 0, R.id.customed_iconList), 1).getParcelableExtra("data");
		assertEquals(Color.GREEN, centre(original));

		// The first picker finished on return, so a second one is built from the same launch
		// intent.
		chooseIcon = Robolectric.buildActivity(ChooseIcon.class, started.intent).setup().get();
		((EditText) chooseIcon.findViewById(R.id.shortcut_name)).setText("Carol");
		GridView stamps = grid(chooseIcon, 2, R.id.linestamp_iconList);
		// One cell per sticker file written above.
		assertEquals(2, stamps.getAdapter().getCount());
		Bitmap stamp = tapIcon(chooseIcon, stamps, 0).getParcelableExtra("data");
		assertEquals(Color.MAGENTA, centre(stamp));
	}

	@Test
	public void aPickedPictureReturnsAsAChosenPicture() throws Exception {
		ChooseIcon chooseIcon = chooseApp();
		chooseIcon.findViewById(R.id.pictures).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chooseIcon).getNextStartedActivityForResult();
		// Must equal Common.REQUEST_PICK_CROPED, since onActivityResult ignores any other code.
		assertEquals(400, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The value Iconsize.get() gives here; outputY carries the same value.
		assertEquals(48, pick.intent.getIntExtra("outputX", 0));

		// An answer holding a "data" bitmap takes the first branch of onActivityResult and is
		// returned as it is.
		shadowOf(chooseIcon).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", square(48, Color.CYAN)));
		Intent result = shadowOf(chooseIcon).getResultIntent();
		assertEquals(IconApplication.RESULT_CHOOSE_PICTURE, result.getAction());
		assertEquals("LorvoTec", result.getStringExtra(IconApplication.SHORTCUT_NAME));
		// Survives only through the copied launching extras.
		assertEquals(IconApplication.ACTION_TYPE_APP, result.getStringExtra(IconApplication.ACTION_TYPE));
		assertEquals(Color.CYAN, centre((Bitmap) result.getParcelableExtra("data")));

		// A picker that hands back only a Uri: the picture is read from the file it names.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
		writePng(file, square(64, Color.YELLOW));
		serve("media", new String[] { "_data" }, new Object[] { file.getAbsolutePath() });
		// A second picker, so the finished state of the first one does not matter.
		chooseIcon = choose(0, "application", 0);
		chooseIcon.findViewById(R.id.pictures).performClick();
		pick = shadowOf(chooseIcon).getNextStartedActivityForResult();
		// There is no "data" extra here, so onActivityResult falls back to the Uri and reads the
		// file it resolves to.
		shadowOf(chooseIcon).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(Color.YELLOW, centre((Bitmap) shadowOf(chooseIcon).getResultIntent().getParcelableExtra("data")));
	}

	@Test
	public void aFaceSymbolIsAddedToTheName() throws Exception {
		ChooseIcon chooseIcon = chooseApp();
		chooseIcon.findViewById(R.id.face_input).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView symbols = (GridView) dialog.findViewById(R.id.faceinput_gridview);
		// The dialog's grid holds as many symbols as Symbol14 gives, so this run uses that list.
		assertEquals(Symbol14.get().length, symbols.getAdapter().getCount());
		symbols.performItemClick(null, 0, 0);
		// Appended, not replacing: the seeded name stays in front.
		assertEquals("LorvoTec" + Symbol14.get()[0], ((EditText) chooseIcon.findViewById(R.id.shortcut_name)).getText().toString());
		// One tap closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theIconPackButtonStartsTheStoreSearchAndTheAdBannerJumps() throws Exception {
		ChooseIcon chooseIcon = chooseApp();
		chooseIcon.findViewById(R.id.iconpack).performClick();
		// Started with startActivity, not for a result, so it is read with getNextStartedActivity.
		assertEquals(new ComponentName(chooseIcon, SearchIcons.class), shadowOf(chooseIcon).getNextStartedActivity().getComponent());

		// The banner jumps five seconds after the screen opens, then every ten.
		View adView = chooseIcon.findViewById(R.id.adView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		// At 4 s the first jump, due at 5 s, has not happened.
		assertEquals(0, shadowOf(adView).getAnimations().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
		// By 16 s the jumps at 5 s and 15 s have run.
		assertEquals(2, shadowOf(adView).getAnimations().size());
	}

	@Test
	public void aRecreatedPickerKeepsOneBannerJumpAndAClosedOneStopsIt() throws Exception {
		chooseApp();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Turning the device recreates the picker.
		View adView = picker.recreate().get().findViewById(R.id.adView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		// At 6 s, 4 s after recreation, nothing has run on the new view, so the timing restarted
		// with the new picker.
		assertEquals(0, shadowOf(adView).getAnimations().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// At 8 s a single animation shows that only one schedule drives the new view; the old
		// picker's pending jump was removed in its onDestroy.
		assertEquals(1, shadowOf(adView).getAnimations().size());

		// Destroying runs ChooseIcon.onDestroy, whose two steps the next lines check.
		picker.pause().stop().destroy();
		assertFalse(Ad.handler.hasCallbacks(Ad.runAdJump));
		assertNull(Ad.adView);
	}
}
