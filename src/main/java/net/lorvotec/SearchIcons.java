/*
 * Opens a market: search Intent for the icon pack query and shows a toast if no activity can
 * handle it. It finishes straight away in either case, so the activity never stays on screen.
 */
package net.lorvotec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class SearchIcons extends Activity {
    /** Called when the activity is first created. */
	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		// A failure to start analytics is ignored.
  		try{
			EasyTracker.getInstance().activityStart(SearchIcons.this);
		}catch(Exception e){
			
		}
		
		try
    	{
    		Intent i = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=net.lorvotec.iconpack"));
    		startActivity(i);
    	}
    	catch(ActivityNotFoundException anfe)
    	{
    		Toast.makeText(this, "Google Play Store not found on this device", Toast.LENGTH_SHORT).show();
    	}
		finish();
  	}
}
