/*
 * Decodes an image file on a worker thread with subsampling and shows it either in a TextView row,
 * as its left compound drawable, or in an ImageView. doInBackground reads the file given at
 * construction, ignores the execute parameters, and sizes the drawable to a square of
 * Iconsize.get(). onPostExecute applies it on the UI thread, checks the row tag when one was
 * captured, and caches it under a key built from the position.
 */
package net.lorvotec.util.async;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.lorvotec.customize.R;
import net.lorvotec.util.metrics.Iconsize;

@TargetApi(4)
public class LoadLineStampTask extends AsyncTask<String, Integer, Drawable> {
	private final File mFile;
	private HashMap<String, Drawable> mCache;
	private int mPosition;
	private PackageManager mPackageManager;
	private TextView mTextView;
	private ImageView mImageView;
	private Object mTag;
	private Drawable mDrawable;
	private List<ResolveInfo> mAppInfo;

	/**
	 * This class never reassigns the field, so it keeps this value and every APPLIST check in
	 * onPostExecute holds.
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
	 * @param file
	 *            画像ファイル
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
	public LoadLineStampTask(Context context, TextView textView, File file,
			HashMap<String, Drawable> cache, int position, PackageManager packageManager, List<ResolveInfo> appsInfo, Drawable dr) {
		mTextView = textView;
		// Keyed getTag exists from API level 4, so the tag is captured only above level 3. It must
		// be non-null, because toString is called on it.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 3) {
			mTag = textView.getTag(R.id.application_row_item).toString();
		}
		mFile = file;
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
	 * @param file
	 *            画像ファイル
	 * @param cache
	 *            キャッシュ
	 * @param position
	 *            位置
	 * @param packageManager
	 *            パッケージマネージャ
	 * @param dr
	 *            読み込み中アイコン
	 */
	public LoadLineStampTask(Context context, ImageView imageView, File file,
			HashMap<String, Drawable> cache, int position, PackageManager packageManager, Drawable dr) {
		// This form has no tag and no text view, so its results go straight to the image view.
		mImageView = imageView;
		mFile = file;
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
				Object tagText = mTextView.getTag(R.id.application_row_item);
				if (mTag.equals(tagText.toString())) {
					if (mLoadType.equals(LoadType.APPLIST) && mTextView != null) {
						mTextView.setCompoundDrawables(resultImage, null, null, null);
					} else if (mLoadType.equals(LoadType.APPLIST)){
						mImageView.setImageDrawable(resultImage);
					}
				}
			}
			// The key zero-pads the position to five digits after a fixed prefix; for example,
			// position 42 gives line.00042.
			mCache.put(String.format("line.%05d", mPosition), resultImage);
		}
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Drawable doInBackground(String... params) {

		// A missing file leaves mDrawable null, so the task returns null and onPostExecute does
		// nothing.
		if (mFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
			// Integer division plus one gives a factor of at least 1. For example, a 300 by 150
			// file with Iconsize.get() of 96 gives 4 and 2, and 4 is used. Clearing
			// inJustDecodeBounds afterwards is needed for the second decode to return pixels.
			int scaleW = options.outWidth / Iconsize.get() + 1;
			int scaleH = options.outHeight / Iconsize.get() + 1;
			int scale = Math.max(scaleW, scaleH);

			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			mDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mFile.getAbsolutePath(), options));
			mDrawable.setBounds(0, 0, Iconsize.get(), Iconsize.get());
		}

		if (mDrawable != null) {
			mDrawable.setBounds(0, 0, Iconsize.get(), Iconsize.get());
		}
		return mDrawable;
	}
}
