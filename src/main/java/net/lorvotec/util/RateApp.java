/*
 * Prompts the user to rate the app once enough launches and days have passed. A launch counter,
 * the first-launch time and two opt-out flags are kept in a private preferences file. The host
 * calls app_launched on each start. The dialog's three buttons then either open the store page and
 * mark the app rated, dismiss it for later, or stop future prompts.
 */
package net.lorvotec.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import net.lorvotec.customize.R;

public class RateApp implements View.OnClickListener {

	/**
	 * Both thresholds must be met: at least 7 launches and 3 days since the first recorded launch.
	 */
	private final int DAYS_UNTIL_PROMPT = 3;
	private final int LAUNCHES_UNTIL_PROMPT = 7;

	private static final String PREF_APPRATER = "apprater";
	private static final String KEY_LAUNCH_COUNTER = "launch_counter";
	private static final String KEY_DATE_FIRSTLAUNCH = "date_firstlaunch";
	private static final String KEY_DONTSHOWAGAIN = "dontshowagain";
	private static final String KEY_RATED = "rated";

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	private Context mContext;
	/**
	 * Static, so the title from the most recent constructor is used for both the dialog title and
	 * the message format.
	 */
	private static String APP_TITLE;

	private LayoutInflater mIflater;

	private Dialog mDialog;

	public RateApp(Context context) {
		try {
			mContext = context;
			APP_TITLE = context.getString(R.string.app_name);
			mPrefs = context.getSharedPreferences(PREF_APPRATER, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void app_launched() {
		try {
			if (mPrefs.getBoolean(KEY_DONTSHOWAGAIN, false)
					|| mPrefs.getBoolean(KEY_RATED, false)) {
				return;
			}

			// The editor is kept in a field so the dialog buttons can write their flags. It stays
			// null until a launch passes the opt-out check, and the buttons skip writing in that
			// case.
			mEditor = mPrefs.edit();

			// Increment launch counter
			long launch_count = mPrefs.getLong(KEY_LAUNCH_COUNTER, 0) + 1;
			mEditor.putLong(KEY_LAUNCH_COUNTER, launch_count);

			// Get date of first launch
			Long date_firstLaunch = mPrefs.getLong(KEY_DATE_FIRSTLAUNCH, 0);
			// A stored 0 means no first launch was recorded, so the current time starts the
			// waiting period.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				mEditor.putLong(KEY_DATE_FIRSTLAUNCH, date_firstLaunch);
			}

			mEditor.commit();

			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				// The delay is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in an int
				// before it is added to the long timestamp.
				if (System.currentTimeMillis() >= date_firstLaunch
						+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					showRateDialog();
				}
			}
		} catch (Exception e) {
		}
	}

	private void showRateDialog() {
		EasyTracker.getTracker().trackEvent("ui_action", "rate_dialog", "show",
				1L);

		mDialog = new Dialog(mContext);
		mDialog.setTitle(mContext.getString(R.string.rate_title, APP_TITLE));
		if (mIflater == null) {
			mIflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		final View content = mIflater.inflate(R.layout.rate_dialog, null);

		TextView msg = (TextView) content.findViewById(R.id.rate_message);
		msg.setText(mContext.getString(R.string.rate_message, APP_TITLE));

		content.findViewById(R.id.rate_now).setOnClickListener(this);
		content.findViewById(R.id.rate_later).setOnClickListener(this);
		content.findViewById(R.id.rate_never).setOnClickListener(this);

		mDialog.setContentView(content);
		mDialog.show();
	}

	private void launchMarket() {
		// Opens the store details page for this package through a market: URI. If no activity
		// handles it, a toast is shown instead.
		String url = "market://details?id=" + mContext.getPackageName();
		Uri u = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, u);
		try {
			mContext.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.rate_couldnt_launch_market,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.rate_now) {
				EasyTracker.getTracker().trackEvent("ui_action",
						"rate_button", "now", 1L);
				launchMarket();
				// Only "now" and "never" persist a flag, so "later" lets the prompt reappear on
				// the next launch that meets both thresholds.
				if (mEditor != null) {
					mEditor.putBoolean(KEY_RATED, true);
					mEditor.commit();
				}
				mDialog.dismiss();
			} else if (v.getId() == R.id.rate_later) {
				EasyTracker.getTracker().trackEvent("ui_action",
						"rate_button", "later", 1L);
				mDialog.dismiss();
			} else if (v.getId() == R.id.rate_never) {
				EasyTracker.getTracker().trackEvent("ui_action",
						"rate_button", "never", 1L);
				if (mEditor != null) {
					mEditor.putBoolean(KEY_DONTSHOWAGAIN, true);
					mEditor.commit();
				}
				mDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
