/*
 * The picker shows icon grids from IconPagerAdapter and a name field seeded from the launching
 * intent. Every grid reports taps to onItemClick, which turns the grid id and position into a
 * bitmap. The picture chooser answers through onActivityResult, and both paths end in returnIcon.
 * returnIcon copies the launching extras into the result, so the caller gets back what it sent,
 * then adds the name and bitmap and finishes. The name field is state shared by the face-input
 * dialog, which appends to it, and returnIcon, which reads it at the moment of return.
 */
package net.lorvotec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.io.IOException;

import net.lorvotec.adapter.icons.CustomAppIconAdapter;
import net.lorvotec.adapter.pager.IconPagerAdapter;
import net.lorvotec.common.Common;
import net.lorvotec.common.DefaultIconList;
import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.Ad;
import net.lorvotec.util.CustomIcon;
import net.lorvotec.util.FileToBitmap;
import net.lorvotec.util.OnActivityResult;
import net.lorvotec.util.metrics.Iconsize;
import net.lorvotec.util.symbol.Symbol;

/**
 * Icon picker. LorvoTec starts it for result with the extras of the chosen item; a tap on an icon
 * of any tab, or a picked picture, goes back with that icon, the item's extras and the shortcut
 * name. It is also the click listener of every icon grid and of its three buttons.
 */
public class ChooseIcon extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private IconApplication mApplication;
	private IconPagerAdapter mIconPagerAdapter;
	private EditText mShortcutName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icons);
		// Set before the pager adapter is built, since that adapter and the installed-apps branch
		// of onItemClick read from it.
		mApplication = (IconApplication) getApplication();

		mShortcutName = (EditText) findViewById(R.id.shortcut_name);
		mShortcutName.setText(getIntent().getStringExtra(IconApplication.ORIG_APP_NAME));

		// onItemClick asks this same instance for the custom and sticker adapters, so it must be
		// the adapter the pager shows.
		mIconPagerAdapter = new IconPagerAdapter(this, mApplication);
		((ViewPager) findViewById(R.id.icon_pager)).setAdapter(mIconPagerAdapter);

		findViewById(R.id.iconpack).setOnClickListener(this);
		findViewById(R.id.pictures).setOnClickListener(this);
		findViewById(R.id.face_input).setOnClickListener(this);

		Ad.show(this);
	}

	/**
	 * Stops the banner's jumps and lets go of its view, so a closed or recreated picker is not kept
	 * alive and only the new one's jumps run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Ad.handler.removeCallbacks(Ad.runAdJump);
		Ad.adView = null;
	}

	/**
	 * The grid's id tells the tab, and the position the icon within it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stays null when the grid id matches no branch or the sticker read fails; returnIcon
		// still returns it, with a null "data" extra.
		Bitmap icon = null;
		if (parent.getId() == R.id.customed_iconList) {
			CustomAppIconAdapter adapter = mIconPagerAdapter.getCustomAppIconAdapter();
			// The package comes from the launching intent's APP_PACK extra, and the position
			// indexes the custom grid's variants.
			icon = CustomIcon.getBitmap(this, getIntent().getStringExtra(IconApplication.APP_PACK), position,
					adapter.isLine(), adapter.getLineIcon());
		} else if (parent.getId() == R.id.installed_iconList) {
			Bundle app = mApplication.getApplistBundle(position);
			// One position indexes both getApplistBundle and appsInfo, so both lists must be in
			// the grid's order.
			icon = CustomIcon.drawableToBitmap(mApplication.appsInfo.get(position).loadIcon(mApplication.packageManager),
					app.getString(IconApplication.APP_PACK));
		} else if (parent.getId() == R.id.default_iconList) {
			// Position indexes DefaultIconList.mThumbIds, so the default grid must show exactly
			// that array.
			icon = BitmapFactory.decodeResource(getResources(), DefaultIconList.mThumbIds[position]);
		} else if (parent.getId() == R.id.linestamp_iconList) {
			try {
				// An IOException is only logged, leaving icon null.
				icon = FileToBitmap.getBitmap(mIconPagerAdapter.getLineIconsAdapter().getItem(position).getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		returnIcon(IconApplication.RESULT_ICON_PARCEL, icon);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iconpack) {
			startActivity(new Intent(this, SearchIcons.class));
		} else if (v.getId() == R.id.pictures) {
			// The picker crops the picture to a square of the launcher's icon size and hands it back
			// as the "data" bitmap.
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			pick.putExtra("crop", "true");
			pick.putExtra("aspectX", 1);
			pick.putExtra("aspectY", 1);
			pick.putExtra("outputX", Iconsize.get());
			pick.putExtra("outputY", Iconsize.get());
			pick.putExtra("return-data", true);
			// onActivityResult accepts only this request code.
			startActivityForResult(pick, Common.REQUEST_PICK_CROPED);
		} else if (v.getId() == R.id.face_input) {
			showFaceInput();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or any other request code, is ignored and the picker stays open.
		if (requestCode == Common.REQUEST_PICK_CROPED && resultCode == RESULT_OK && data != null) {
			Bitmap picture = data.getParcelableExtra("data");
			// A picker that does not crop hands back only the picture's Uri.
			if (picture == null && data.getData() != null) {
				// The media store may have no file for the uri.
				String path = OnActivityResult.getPath(this, data.getData());
				try {
					// A null path gives a null picture instead of a failed read.
					picture = path == null ? null : FileToBitmap.getBitmap(path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Even a null picture is returned, under the RESULT_CHOOSE_PICTURE action rather than
			// the grid taps' action.
			returnIcon(IconApplication.RESULT_CHOOSE_PICTURE, picture);
		}
	}

	/**
	 * A dialog of the symbols for this SDK; a tap appends the symbol to the name.
	 */
	private void showFaceInput() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.faceinput_title);
		dialog.setContentView(R.layout.face_input);
		// Captured by the listener so a tapped position maps to the same entry the adapter shows.
		final String[] symbols = Symbol.get();
		GridView grid = (GridView) dialog.findViewById(R.id.faceinput_gridview);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.text_view, R.id.emoji_text, symbols));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mShortcutName.append(symbols[position]);
				// Dismissing after one tap means each press of the button adds at most one symbol.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Hands the icon back to LorvoTec with the launching extras and the shortcut name. An empty name
	 * only shows a toast and keeps the picker open.
	 */
	private void returnIcon(String action, Bitmap icon) {
		String name = mShortcutName.getText().toString();
		// Only a length of zero is refused; a name of spaces passes.
		if (name.length() == 0) {
			Toast.makeText(this, R.string.error_app_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent result = new Intent(action);
		// Copies every extra the caller sent, such as APP_PACK and ACTION_TYPE, so the caller can
		// match the answer to its item.
		result.putExtras(getIntent());
		result.putExtra(IconApplication.SHORTCUT_NAME, name);
		// The same "data" key the crop picker uses for its bitmap.
		result.putExtra("data", icon);
		setResult(RESULT_OK, result);
		finish();
	}
}
