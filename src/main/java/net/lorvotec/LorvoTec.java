/*
 * Drives the main screen: onCreate sets the layout, gives IconApplication this screen's UI-thread
 * Handler and finds the ViewPager, and each onResume starts an InitThread for the slower setup.
 * That thread reads campaign or referrer data from the launch Intent, starts analytics, stores
 * icon-size metrics and a sticker file list, and posts three jobs back to the UI thread: the help
 * popup setup, a SelectionListGetTask for the pager and, while the app list is not loaded, the
 * rate prompt. The back key and clicks then act on the popup and pager built this way.
 */
package net.lorvotec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.facebook.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.advance.Utils;
import com.nullwire.trace.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.lorvotec.common.IconApplication;
import net.lorvotec.customize.R;
import net.lorvotec.util.FileSearch;
import net.lorvotec.util.LogUtil;
import net.lorvotec.util.OnActivityResult;
import net.lorvotec.util.RateApp;
import net.lorvotec.util.async.SelectionListGetTask;
import net.lorvotec.util.metrics.Iconsize;

public class LorvoTec extends Activity implements View.OnClickListener{

	/**
	 * Created with the activity on the UI thread, so the runnables that InitThread posts here run
	 * on the UI thread.
	 */
	Handler handler = new Handler();
	Intent mIntent;
	private IconApplication mApplication;
	private ViewPager mViewPager;
	private ImageButton mHelpButton;
	private PopupWindow popupWindow;
	RateApp mRateApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Facebook
		try{
			Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");
		}catch(Exception e){
			
		}
		setContentView(R.layout.main_screen_first);

		mApplication = (IconApplication)getApplication();
		mApplication.setHandler(handler);

		mViewPager = (ViewPager)findViewById(R.id.selection_pager);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/**
		 * Runs the heavy initialization off the UI thread.
		 */
		InitThread thread = new InitThread();
		// A new thread starts on each resume, so all of InitThread's setup runs again whenever the
		// screen returns to the foreground.
		thread.start();

	}

	private void setHelpButton(){
        LayoutInflater inflater
        = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
            R.layout.help,
            null);
        
        // onClick checks this id to tell a tap on the popup content from a tap on the help button.
        layout.setId(999999);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
        layout.setOnClickListener(this);
        
        mHelpButton = (ImageButton)findViewById(R.id.help);
        popupWindow = new PopupWindow(mHelpButton);
        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // onClick uses popupWindow without a null check, which holds because the help button gets
        // its listener only here, after the popup is built.
        mHelpButton.setOnClickListener(this);
        
    }

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);

	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent_data) {
		LogUtil.d("LorvoTec", "requestCode: " + requestCode);
		LogUtil.d("LorvoTec", "resultCode: " + resultCode);
		
		boolean processFinished = false;
		
		try {
			// The helper decides whether the returned result completes the work. If it throws any
			// of the caught exceptions, processFinished stays false and the activity stays open.
			processFinished = OnActivityResult.makeShortCut(this, requestCode, resultCode, intent_data);
		} catch (final NumberFormatException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		}

		if(processFinished){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EasyTracker.getInstance().activityStop(this);

	}

	class InitThread extends Thread {

		public InitThread() {
			super();
		}

		public void run() {
			mIntent = getIntent();
			Uri intentUri = mIntent.getData();
			
			EasyTracker.getInstance().setContext(LorvoTec.this);
			if(intentUri != null){
				// utm_source takes precedence over referrer. In that case the whole URI, with its
				// campaign parameters, is the campaign.
				if(intentUri.getQueryParameter("utm_source") != null){
					EasyTracker.getTracker().setCampaign(intentUri.toString());
				}else if(intentUri.getQueryParameter("referrer") != null){
					EasyTracker.getTracker().setReferrer(intentUri.getQueryParameter("referrer"));
				}
			}
			
			ExceptionHandler.register(LorvoTec.this, "http://reports.example/error/report.php");
			// Any exception from starting analytics or from Utils.chkKwd is swallowed, so the rest
			// of the setup still runs.
			try{
				EasyTracker.getInstance().activityStart(LorvoTec.this);
				Utils.chkKwd(LorvoTec.this);
			}catch(Exception e){
		
			}

			// Initialize icon size.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			// Stores the display metrics through Iconsize.set. ApplicationAdapter later reads
			// Iconsize.get() to size cached icons.
			Iconsize.set(displayMetrics);
			// The popup and the listeners are views' work, so they are set on the UI thread.
			handler.post(new Runnable(){
				public void run(){
					setHelpButton();
				}
			});
			
			
			// The handler runs posts in order, so the help popup is set up before the selection
			// list task is created and started.
			handler.post(new Runnable(){
				public void run(){
					SelectionListGetTask task = new SelectionListGetTask(LorvoTec.this, mApplication, mViewPager);
					task.execute();
				}
			});
			// The rate prompt is built only while isApplicationLoaded() is false. The posted check
			// skips it if the activity is already finishing when the UI thread gets to it.
			if(!mApplication.isApplicationLoaded()){
				mRateApp = new RateApp(LorvoTec.this);
				handler.post(new Runnable(){
					public void run(){
						if(mRateApp != null && !LorvoTec.this.isFinishing()){
							mRateApp.app_launched();
						}
					}
				});
			}
			FileSearch fileSearch = new FileSearch();
			// Lists files matching the *_key pattern in a sticker directory under external storage
			// and stores the result on the application.
			File[] lineStickers = fileSearch.listFiles(Environment.getExternalStorageDirectory() + "/Android/data/jp.naver.line.android/stickers/", "*_key");
			mApplication.setLineStickers(lineStickers);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled in steps: an open help popup closes first; otherwise a pager past page 0
		// jumps to page 0; only then does default handling run. For example, on page 2 with the
		// popup shown, the first press closes the popup and the second returns to page 0.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				if(popupWindow != null && popupWindow.isShowing()){
					EasyTracker.getTracker().trackEvent("ui_action", "help_view", "item_close", 1L);
					popupWindow.dismiss();
					return true;
				}else if(mViewPager != null && mViewPager.getCurrentItem() > 0){
					mViewPager.setCurrentItem(0, true);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Both the help button and the popup content toggle the popup, and each open or close is
		// sent as an analytics event.
		if(v.getId() == R.id.help || v.getId() == 999999){
			if(popupWindow.isShowing()){
				EasyTracker.getTracker().trackEvent("ui_action", "help_view", "item_close", 1L);
				popupWindow.dismiss();
			}else{
				EasyTracker.getTracker().trackEvent("ui_action", "help_view", "item_open", 1L);
				popupWindow.showAsDropDown(mHelpButton, 0, 0);
			}
		}
	}

}
