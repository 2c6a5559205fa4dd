/*
 * Builds an ActionPagerAdapter from the context and application on a worker thread, then installs
 * it on the ViewPager on the UI thread.
 */
package net.lorvotec.util.async;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import net.lorvotec.adapter.pager.ActionPagerAdapter;
import net.lorvotec.common.IconApplication;

public class SelectionListGetTask extends AsyncTask<String, Integer, PagerAdapter> {

	private ViewPager mViewPager;
	private IconApplication mApplication;
	private Context mContext;

	public SelectionListGetTask(Context context, IconApplication application, ViewPager viewPager) {
		this.mContext = context;
		this.mApplication = application;
		this.mViewPager = viewPager;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected PagerAdapter doInBackground(final String... params) {
		return new ActionPagerAdapter(mContext, mApplication);
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
	}

	@Override
	protected void onPostExecute(final PagerAdapter resultPager) {
		// setAdapter is called in onPostExecute because the ViewPager, like any view, must be
		// changed on the UI thread.
		mViewPager.setAdapter(resultPager);
	}

}
