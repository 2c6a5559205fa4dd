/*
 * Decodes a favicon held as raw bytes in a Bundle on a worker thread and shows it as the left
 * compound drawable of a TextView. doInBackground turns the "favicon" byte array into a
 * BitmapDrawable sized to a square of Iconsize.get(). onPostExecute attaches it on the UI thread
 * and records it in the shared position-keyed cache.
 */
package net.lorvotec.util.async;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

import net.lorvotec.util.metrics.Iconsize;

/**
 * 画像イメージ画像を読み込むクラス
 *
 */
public class FaviconCacheTask extends AsyncTask<String, Integer, Drawable> {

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
	public FaviconCacheTask(final Context context, final TextView textView, final Bundle data,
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
			// setCompoundDrawables draws each drawable at the bounds it already has, so
			// doInBackground must set them before returning.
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

		if (mData.containsKey("favicon")) {
			byte[] image = (byte[]) mData.get("favicon");
			// A missing key or a null array leaves appIcon null, so onPostExecute leaves both the
			// view and the cache unchanged.
			if (image != null) {
				appIcon = new BitmapDrawable(
						BitmapFactory.decodeByteArray(image, 0,
								image.length));
				appIcon.setBounds(0, 0, Iconsize.get(), Iconsize.get());
			}
		}
		return appIcon;
	}
}
