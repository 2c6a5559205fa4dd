/*
 * Drives the icon picker's ViewPager by choosing which icon pages to show, in what order, and
 * building a grid for each one. The constructor reads ACTION_TYPE from the launching intent's
 * extras and checks whether the LINE package is installed. From those two facts it fills the
 * title, active and index maps, then fills mIconList, which maps each pager position to a page
 * kind. getCount and getPageTitle read that state, and instantiateItem inflates a four-column
 * GridView with the matching icon adapter, passing clicks to the ChooseIcon activity. The page
 * count lives in a static field, so the most recently built adapter sets the count that every
 * instance returns.
 */
package net.lorvotec.adapter.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import java.util.HashMap;

import net.lorvotec.ChooseIcon;
import net.lorvotec.adapter.icons.AllAppIconsAdapter;
import net.lorvotec.adapter.icons.CustomAppIconAdapter;
import net.lorvotec.adapter.icons.LineIconsAdapter;
import net.lorvotec.adapter.icons.PreInstallIconsAdapter;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.App;

public class IconPagerAdapter extends PagerAdapter {
	/**
	 * Keyed by page kind; each kind that gets a page has a title, an active flag set to true and
	 * its pager index, assigned in the same order as mIconList.
	 */
	HashMap<LIST, String> mIconTitle = new HashMap<LIST, String>();
	HashMap<LIST, Boolean> mIconActive = new HashMap<LIST, Boolean>();
	HashMap<LIST, Integer> mIconNumber = new HashMap<LIST, Integer>();

	/**
	 * Position-to-kind table read by getPageTitle and instantiateItem; its length is NUM_VIEW, so
	 * any position from 0 to getCount()-1 is valid.
	 */
	LIST[] mIconList;
	private ChooseIcon mChooseIcon;
	private IconApplication mApplication;
	/**
	 * Static, so it is reset and recounted by each constructor call and shared by all instances.
	 */
	private static int NUM_VIEW = 0;
	private final LayoutInflater mInflater;
	private final boolean mIsApplicationShortCut;

	/**
	 * Set only when the LINE or ORIG page is instantiated; null until then, and replaced each time
	 * that page is rebuilt.
	 */
	private LineIconsAdapter mLineIconsAdapter;
	private CustomAppIconAdapter mCustomAppIconAdapter;

	enum LIST {
		ORIG, APPS, PACK, LINE
	}

	/**
	 * Returns null until the ORIG page has been instantiated, which only happens in shortcut mode.
	 */
	public CustomAppIconAdapter getCustomAppIconAdapter() {
		return mCustomAppIconAdapter;
	}

	public LineIconsAdapter getLineIconsAdapter() {
		return mLineIconsAdapter;
	}

	public IconPagerAdapter(Context context, IconApplication application) {
		// The context must be a ChooseIcon; it also serves as the click listener for every grid.
		mChooseIcon = (ChooseIcon) context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mApplication = application;
		// Assumes the launching intent carries extras.
		Bundle data = mChooseIcon.getIntent().getExtras();
		// Shortcut mode means ACTION_TYPE is app, LINE call or LINE message; a missing key or any
		// other value selects the non-shortcut layout.
		if (data.containsKey(IconApplication.ACTION_TYPE)
				&& (data.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_APP)
						|| data.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_LINE_CALL)
				|| data.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_LINE_MESSAGE))) {
			mIsApplicationShortCut = true;
		} else {
			mIsApplicationShortCut = false;
		}

		// Reset needed because the field is static and would otherwise keep counting from a
		// previous instance.
		NUM_VIEW = 0;

		// Shortcut mode starts with the ORIG page; otherwise the icon pack sample comes first.
		if (mIsApplicationShortCut) {
			mIconTitle.put(LIST.ORIG, "Default");
			mIconActive.put(LIST.ORIG, true);
			mIconNumber.put(LIST.ORIG, NUM_VIEW);
			NUM_VIEW++;
		} else {
			mIconTitle.put(LIST.PACK, "IconPack Sample");
			mIconActive.put(LIST.PACK, true);
			mIconNumber.put(LIST.PACK, NUM_VIEW);
			NUM_VIEW++;
		}

		mIconTitle.put(LIST.APPS, "App Icons");
		mIconActive.put(LIST.APPS, true);
		mIconNumber.put(LIST.APPS, NUM_VIEW);
		NUM_VIEW++;

		
		// The LINE page appears only when the LINE package is found, so the page count varies by
		// device.
		if (App.isInstalled(context, "jp.naver.line.android")) {
			mIconTitle.put(LIST.LINE, "LINE");
			mIconActive.put(LIST.LINE, true);
			mIconNumber.put(LIST.LINE, NUM_VIEW);
			NUM_VIEW++;
		}
		// In shortcut mode the icon pack sample is moved to the last page instead of the first.
		if (mIsApplicationShortCut) {
			mIconTitle.put(LIST.PACK, "IconPack Sample");
			mIconActive.put(LIST.PACK, true);
			mIconNumber.put(LIST.PACK, NUM_VIEW);
			NUM_VIEW++;
		}
		
		// Second pass repeats the order of the first, so the index stored per kind matches its
		// slot. For example, shortcut mode with LINE installed gives ORIG, APPS, LINE, PACK and 4
		// pages; non-shortcut without LINE gives PACK, APPS and 2 pages.
		mIconList = new LIST[NUM_VIEW];
		int number = 0;
		if (mIsApplicationShortCut) {
			mIconList[number] = LIST.ORIG;
			number++;
		} else {
			mIconList[number] = LIST.PACK;
			number++;
		}
		mIconList[number] = LIST.APPS;
		number++;
		// containsKey guards the lookup, since LIST.LINE has no entry when LINE is not installed.
		if (mIconActive.containsKey(LIST.LINE)&& mIconActive.get(LIST.LINE)) {
			mIconList[number] = LIST.LINE;
			number++;
		}
		if (mIsApplicationShortCut) {
			mIconList[number] = LIST.PACK;
			number++;
		}
		
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the layout returned by instantiateItem, so removing it undoes that call's
		// addView.
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(ViewGroup collection) {
	}

	@Override
	public int getCount() {
		return NUM_VIEW;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mIconTitle.get(mIconList[position]);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		ViewPager pager = ((ViewPager) collection);

		LIST currentView = mIconList[position];

		View layout = null;

		// Each branch inflates its own layout, sets four columns, attaches an adapter and routes
		// clicks to ChooseIcon; only PACK and LINE play the bottom-to-top animation.
		if (currentView == LIST.ORIG) {
			layout = mInflater.inflate(R.layout.icons_customed, collection, false);
			GridView customed_icons_list = (GridView) layout.findViewById(R.id.customed_iconList);
			// Only the ORIG and APPS grids are tagged with their own view id, letting a shared
			// click handler tell them apart.
			customed_icons_list.setTag(Integer.valueOf(R.id.customed_iconList));
			customed_icons_list.setNumColumns(4);
			// Kept in a field so getCustomAppIconAdapter can expose it after the page is built.
			mCustomAppIconAdapter = new CustomAppIconAdapter(mChooseIcon, mApplication);
			customed_icons_list.setAdapter(mCustomAppIconAdapter);
			customed_icons_list.setOnItemClickListener(mChooseIcon);
			pager.addView(layout, 0);

		} else if (currentView == LIST.APPS) {
			layout = mInflater.inflate(R.layout.icons_installed, collection, false);
			GridView installed_icons_list = (GridView) layout.findViewById(R.id.installed_iconList);
			installed_icons_list.setTag(Integer.valueOf(R.id.installed_iconList));
			installed_icons_list.setNumColumns(4);
			installed_icons_list.setAdapter(new AllAppIconsAdapter(mChooseIcon, mApplication));
			installed_icons_list.setOnItemClickListener(mChooseIcon);
			pager.addView(layout, 0);

		} else if (currentView == LIST.PACK) {
			layout = mInflater.inflate(R.layout.icons_default, collection, false);
			GridView default_icons_list = (GridView) layout.findViewById(R.id.default_iconList);
			default_icons_list.setNumColumns(4);

			
			default_icons_list.setAdapter(new PreInstallIconsAdapter(mChooseIcon));
			default_icons_list.startAnimation(AnimationUtils.loadAnimation(mChooseIcon, R.anim.bottom_to_top));

			default_icons_list.setOnItemClickListener(mChooseIcon);
			pager.addView(layout, 0);

		} else if (currentView == LIST.LINE) {
			layout = mInflater.inflate(R.layout.icons_linestamp, collection, false);
			GridView linestamp = (GridView) layout.findViewById(R.id.linestamp_iconList);
			linestamp.setNumColumns(4);
			mLineIconsAdapter = new LineIconsAdapter(mChooseIcon, mApplication);
			linestamp.setAdapter(mLineIconsAdapter);

			linestamp.startAnimation(AnimationUtils.loadAnimation(mChooseIcon, R.anim.bottom_to_top));

			linestamp.setOnItemClickListener(mChooseIcon);
			pager.addView(layout, 0);

		}

		// Returning the layout itself lets isViewFromObject match pages by identity.
		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable parcel, ClassLoader classLoader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores its input, so pages are rebuilt from the
		// constructor's order.
		return null;
	}

	@Override
	public void startUpdate(ViewGroup collection) {
	}

}
