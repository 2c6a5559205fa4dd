/*
 * Renders the start screen once for inspection instead of asserting. It starts the main activity,
 * waits until the pager and every loader are done, prints each tab's rows and saves the drawn
 * window as a PNG.
 */
package net.lorvotec;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, on Robolectric's device, prints each tab's title and the
 * rows of its list, and saves the screen as target/start-screen.png. Not one of the tests: run it
 * with mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		LorvoTec activity = Robolectric.buildActivity(LorvoTec.class).setup().get();
		IconApplication app = (IconApplication) activity.getApplication();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.selection_pager);
		// The loaders and the pager's task run on their own threads and post back to the UI thread.
		for (int i = 0; i < 100 && !(pager.getAdapter() != null && app.isApplicationLoaded() && app.isBookmarkLoaded()
				&& app.isContactLoaded() && app.isSettingLoaded()); i++) {
			// At most 100 rounds of 100 ms, about ten seconds. Idling the main looper runs
			// whatever the background work has posted.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Keeping every page alive makes the pager build each tab's list, so findViewWithTag finds
		// even pages that are far away.
		pager.setOffscreenPageLimit(pager.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// An extra half second lets the icon tasks post their icons before the screen is drawn.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		// Tags are in tab order, so page i uses tags[i].
		String[] tags = { "application", "bookmark", "contact", "setting", "whatsapp", "line" };
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			System.out.println("[" + pager.getAdapter().getPageTitle(page) + "]");
			ListView list = (ListView) pager.findViewWithTag(tags[page]);
			ListAdapter adapter = list.getAdapter();
			for (int row = 0; row < adapter.getCount(); row++) {
				View view = adapter.getView(row, null, list);
				// Contact rows wrap their name in a group whose first child is the TextView.
				TextView text = (TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0));
				System.out.println("  " + text.getText());
			}
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap has the window's laid-out size. PNG is lossless, so the quality argument
		// below has no effect.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
