package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the Google Analytics Tracker. It only logs the campaign data it is given, under the
 * tag "Tracker", and sends nothing anywhere.
 */
public class Tracker {
	/**
	 * Sends nothing; the real Tracker sends the event to Google Analytics.
	 */
	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void trackTiming(String category, long intervalInMilliseconds, String name, String label) {
	}

	public void setCampaign(String campaign) {
		Log.i("Tracker", "campaign: " + campaign);
	}

	public void setReferrer(String referrer) {
		Log.i("Tracker", "referrer: " + referrer);
	}
}
