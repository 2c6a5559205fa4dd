/*
 * Loads an image file named in a Bundle, shrinks it while decoding, and shows it as the left
 * compound drawable of a TextView. The file name comes from the LINE_ICON extra and is joined to
 * IconApplication.LINE_USER_PATH. Decoding runs in doInBackground. onPostExecute attaches the
 * result on the UI thread and stores it in the shared cache under the task's position.
 */
package net.lorvotec.util.async;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import net.lorvotec.common.IconApplication;
import net.lorvotec.util.metrics.Iconsize;

/**
 * 画像イメージ画像を読み込むクラス
 *
 */
public class LineCacheTask extends AsyncTask<String, Integer, Drawable> {

	private TextView mTextView;
	private HashMap<Integer, Drawable> mCache;
	private int mPosition;
	private Bundle mData;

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
	public LineCacheTask(final Context context, final TextView textView, final Bundle data,
			final HashMap<Integer, Drawable> cache, final int position) {
		mTextView = textView;
		mData = data;
		mCache = cache;
		mPosition = position;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(final Integer... values) {
		super.onProgressUpdate(values);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(final Drawable resultImage) {
		if (resultImage != null) {
			mTextView.setCompoundDrawables(resultImage, null, null, null);
			mCache.put(mPosition, resultImage);
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Drawable doInBackground(final String... params) {
		Drawable appIcon = null;

		if (mData.containsKey(IconApplication.LINE_ICON)) {
			String path = IconApplication.LINE_USER_PATH + "/" + mData.getString(IconApplication.LINE_ICON);
			File imgFile = new File(path);
			// A missing file returns null, so neither the view nor the cache changes.
			if (imgFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the image dimensions into options and allocates no
				// pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// Each ratio is integer-divided and then raised by one, so the factor is at least
				// 1. For example, a 200 by 100 image with Iconsize.get() of 48 gives 5 and 3, and
				// the larger value, 5, becomes inSampleSize.
				int scaleW = options.outWidth / Iconsize.get() + 1;
				int scaleH = options.outHeight / Iconsize.get() + 1;
				int scale = Math.max(scaleW, scaleH);

				// This flag must be cleared, or the second decode would again return no bitmap.
				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				appIcon = new BitmapDrawable(BitmapFactory.decodeFile(path, options));
				appIcon.setBounds(0, 0, Iconsize.get(), Iconsize.get());
			}
		}
		return appIcon;
	}
}
