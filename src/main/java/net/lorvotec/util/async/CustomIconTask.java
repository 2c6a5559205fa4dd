/*
 * Loads one icon for the icon chooser on a worker thread and shows it in an ImageView.
 * doInBackground reads the package name from the chooser's launch intent extras and passes it,
 * with the task's position, the mIsLine flag and mLineIcon, to CustomIcon.getDrawable. It then
 * sizes the result to a square of Iconsize.get(). onPostExecute runs on the UI thread, sets the
 * image and stores it in the caller's position-keyed cache map.
 */
package net.lorvotec.util.async;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.lorvotec.ChooseIcon;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.CustomIcon;
import net.lorvotec.util.metrics.Iconsize;

@TargetApi(4)
public class CustomIconTask extends AsyncTask<String, Integer, Drawable> {
	private final ChooseIcon mChooseIcon;
	private HashMap<Integer, Drawable> mCache;
	private int mPosition;
	private PackageManager mPackageManager;
	private TextView mTextView;
	private ImageView mImageView;
	/**
	 * Row identity for the check in onPostExecute; while it is null the result is applied with no
	 * check.
	 */
	private Object mTag;
	private List<ResolveInfo> mAppInfo;
	private final boolean mIsLine;
	private final Drawable mLineIcon;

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
	 * @param chooseIcon アイコン選択画面
	 * @param imageView 画像セットするWIDGET
	 * @param cache キャッシュ
	 * @param position 位置
	 * @param packageManager パッケージマネージャ
	 * @param drawable 読み込み中アイコン
	 */
	public CustomIconTask(final ChooseIcon chooseIcon, final ImageView imageView, final HashMap<Integer, Drawable> cache, final int position, final PackageManager packageManager, final Drawable drawable) {
		mChooseIcon = chooseIcon;
		mImageView = imageView;
		mCache = cache;
		mPosition = position;
		mPackageManager = packageManager;
		// This form turns mIsLine off and sets the line icon to null; both are passed to
		// CustomIcon.getDrawable unchanged.
		mIsLine = false;
		mLineIcon = null;
	}

	/**
	 * 画像イメージ読み込みクラスのコンストラクタ
	 * @param chooseIcon アイコン選択画面
	 * @param imageView 画像セットするWIDGET
	 * @param cache キャッシュ
	 * @param position 位置
	 * @param packageManager パッケージマネージャ
	 * @param drawable 読み込み中アイコン
	 * @param isLine LINEアイコンかどうか
	 * @param lineIcon LINEアイコン
	 */
	public CustomIconTask(final ChooseIcon chooseIcon, final ImageView imageView, final HashMap<Integer, Drawable> cache, final int position, final PackageManager packageManager, final Drawable drawable, final boolean isLine, final Drawable lineIcon) {
		mChooseIcon = chooseIcon;
		mImageView = imageView;
		mCache = cache;
		mPosition = position;
		mPackageManager = packageManager;
		mIsLine = isLine;
		mLineIcon = lineIcon;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
		super.onProgressUpdate(values);
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(final Drawable resultImage) {
		if (resultImage != null) {
			if (mTag == null) {
				mImageView.setImageDrawable(resultImage);
			} else {
				Object tagText = mTextView.getTag(R.id.application_row_item);
				// The image is applied only if the text view's tag under R.id.application_row_item
				// still equals mTag, so a view now showing another item keeps its image.
				if (mTag.equals(tagText.toString())) {
					mImageView.setImageDrawable(resultImage);
				}
			}
			// The cache is filled even when the view was skipped, and null results are never
			// stored, so a failed position is loaded again on the next request.
			mCache.put(mPosition, resultImage);
		}
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Drawable doInBackground(final String... params) {
		Bundle bundle = mChooseIcon.getIntent().getExtras();
		String packageName = null;

		// Without this extra, packageName stays null and is passed on as null.
		if (bundle.containsKey(IconApplication.APP_PACK)) {
			packageName = bundle.getString(IconApplication.APP_PACK);
		}

		Drawable appIcon = CustomIcon.getDrawable(mChooseIcon, packageName, mPosition, mIsLine, mLineIcon);

		if (appIcon != null) {
			// Bounds are set on the worker thread, so the drawable reaches the UI thread already
			// sized to Iconsize.get() in both directions.
			appIcon.setBounds(0, 0, Iconsize.get(), Iconsize.get());
		}
		return appIcon;
	}
}
