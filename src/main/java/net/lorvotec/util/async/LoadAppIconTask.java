/*
 * Loads an application icon on a worker thread and shows it either in a TextView row, as its left
 * compound drawable, or in an ImageView. When a ResolveInfo list was given, the icon comes from
 * the entry at the task's position. Otherwise PackageManager looks it up by the package name in
 * the Bundle's APP_PACK extra. The first execute parameter sets the load type and must be present.
 * Results are cached under the Bundle's APP_CACHEKEY string, not under the position.
 */
package net.lorvotec.util.async;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.metrics.Iconsize;

@TargetApi(4)
public class LoadAppIconTask extends AsyncTask<String, Integer, Drawable> {

	private HashMap<String, Drawable> mCache;
	private int mPosition;
	private PackageManager mPackageManager;
	private TextView mTextView;
	private ImageView mImageView;
	private Bundle mData;
	private Object mTag;
	private Drawable mDrawable;
	private List<ResolveInfo> mAppInfo;

	/**
	 * doInBackground overwrites this from the first execute parameter, and onPostExecute reads it
	 * again.
	 */
	private String mLoadType = LoadType.APPLIST;

	/**
	 * ロードタイプ定数クラス
	 *
	 */
	public class LoadType {
		/** ICONLISTロードインスタンス */
		public static final String ICONLIST = "applist";
		/** APPLISTロードインスタンス */
		public static final String APPLIST = "applist";
	}

	/**
	 * 画像イメージ読み込みクラスのコンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 * @param textView
	 *            画像セットするWIDGET
	 * @param data
	 *            データ
	 * @param cache
	 *            キャッシュ
	 * @param position
	 *            位置
	 */
	public LoadAppIconTask(Context context, TextView textView, Bundle data,
			HashMap<Integer, Drawable> cache, int position) {
	}

	/**
	 * 画像イメージ読み込みクラスのコンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 * @param textView
	 *            画像セットするWIDGET
	 * @param data
	 *            データ
	 * @param cache
	 *            キャッシュ
	 * @param position
	 *            位置
	 * @param packageManager
	 *            パッケージマネージャ
	 * @param appsInfo
	 *            アプリ情報一覧
	 * @param dr
	 *            読み込み中アイコン
	 */
	public LoadAppIconTask(Context context, TextView textView, Bundle data,
			HashMap<String, Drawable> cache, int position, PackageManager packageManager, List<ResolveInfo> appsInfo, Drawable dr) {
		mTextView = textView;
		// Keyed getTag exists from API level 4, so the row tag is captured only above level 3;
		// below that, mTag stays null and results are applied with no check. The tag must be
		// non-null, because toString is called on it.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 3) {
			mTag = textView.getTag(R.id.application_row_item).toString();
		}
		mData = data;
		mCache = cache;
		mPosition = position;
		mPackageManager = packageManager;
		mAppInfo = appsInfo;
	}

	/**
	 * 画像イメージ読み込みクラスのコンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 * @param imageView
	 *            画像セットするWIDGET
	 * @param data
	 *            データ
	 * @param cache
	 *            キャッシュ
	 * @param position
	 *            位置
	 * @param packageManager
	 *            パッケージマネージャ
	 * @param dr
	 *            読み込み中アイコン
	 */
	public LoadAppIconTask(Context context, ImageView imageView, Bundle data,
			HashMap<String, Drawable> cache, int position, PackageManager packageManager, Drawable dr) {
		// This form sets neither mTag nor mAppInfo, so the icon is looked up by package name and
		// goes straight to the image view with no tag check.
		mImageView = imageView;
		mData = data;
		mCache = cache;
		mPosition = position;
		mPackageManager = packageManager;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Drawable resultImage) {
		if (resultImage != null) {
			if (mTag == null) {
				if (mLoadType.equals(LoadType.APPLIST) && mTextView != null) {
					mTextView.setCompoundDrawables(resultImage, null, null, null);
				} else if (mLoadType.equals(LoadType.APPLIST)){
					mImageView.setImageDrawable(resultImage);
				}
			} else {
				// Only the text view constructor sets mTag, so mTextView is non-null here. The
				// image is applied only while the row's tag still matches the one captured at
				// construction.
				Object tagText = mTextView.getTag(R.id.application_row_item);
				if (mTag.equals(tagText.toString())) {
					if (mLoadType.equals(LoadType.APPLIST) && mTextView != null) {
						mTextView.setCompoundDrawables(resultImage, null, null, null);
					} else if (mLoadType.equals(LoadType.APPLIST)){
						mImageView.setImageDrawable(resultImage);
					}
				}
			}
			mCache.put(mData.getString(IconApplication.APP_CACHEKEY), resultImage);
		}
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Drawable doInBackground(String... params) {
		mLoadType = params[0];

		// Both LoadType constants hold the same string, so a first parameter equal to it picks one
		// of these two branches. Any other value loads nothing and the task returns null.
		if (mLoadType.equals(LoadType.APPLIST) && mAppInfo != null) {
			try {
				mDrawable = mAppInfo.get(mPosition).loadIcon(mPackageManager);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		} else if (mLoadType.equals(LoadType.APPLIST)){
			try {
				mDrawable = mPackageManager.getApplicationIcon(mData.getString(IconApplication.APP_PACK));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mDrawable != null) {
			mDrawable.setBounds(0, 0, Iconsize.get(), Iconsize.get());
		}
		return mDrawable;
	}
}
