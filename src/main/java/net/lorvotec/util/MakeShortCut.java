/*
 * Builds the target intent for a home-screen shortcut from a bundle of extras. It then broadcasts
 * the launcher's install-shortcut request with the given name and icon, and finishes the calling
 * activity. A URI and action pair is derived first from the bookmark URL or the phone number. When
 * either part is missing, the action type picks an email, settings, messenger or app-launch intent
 * instead.
 */
package net.lorvotec.util;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import net.lorvotec.LorvoTec;
import net.lorvotec.common.IconApplication;

public class MakeShortCut {
	/**
	 * The same icon is attached under both icon extras. The activity is finished after the
	 * broadcast, so callers should treat this as the last step of the flow.
	 */
	public static void addShortcut(LorvoTec activity, Bundle extras,
			Parcelable iconResource)
	{
        Intent shortcutIntent = null;
        
    	String shortcutUri = null;
    	String shortcutAction = null;
    	
    	if(extras.containsKey(IconApplication.BOOKMARK_URL))
    	{
    		shortcutUri = extras.getString(IconApplication.BOOKMARK_URL);
    	}
    	// a phone number takes the place of the bookmark URL
    	if(extras.containsKey(IconApplication.PHONE_NUMBER))
    	{
    		// With the SMS action type, the number becomes an smsto: URI. For any other type it
    		// becomes tel: only if no bookmark URL was read above, so a bookmark plus a non-SMS
    		// number keeps the bookmark.
    		if (extras.containsKey(IconApplication.ACTION_TYPE))
    		{
    			if(extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_SMS))
    			{
    				shortcutUri = "smsto:"+extras.getString(IconApplication.PHONE_NUMBER);
    			}
			}
    		if(shortcutUri == null)
    		{
    			shortcutUri = "tel:"+extras.getString(IconApplication.PHONE_NUMBER);
    		}
    	}
    	if(extras.containsKey(IconApplication.EMAIL))
    	{

    	}
    	// The action string is read from SHORTCUT_ACTION only for the URI-based types listed. For
    	// the settings and app types, shortcutAction stays null and the fallback branch below
    	// runs.
    	if (extras.containsKey(IconApplication.ACTION_TYPE) && extras.getString(IconApplication.ACTION_TYPE)!=null)
   		{
    		if( extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_BOOKMARK)
        			|| extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_CALLNOW)
        			|| extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_PHONE)
        			|| extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_SMS)
        			|| extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_EMAIL)
        			|| extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_LINE_CALL)
        			|| extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_LINE_MESSAGE)
        			|| extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_WHATSAPP_MESSAGE)
					)
        	{
    			shortcutAction = extras.getString(IconApplication.SHORTCUT_ACTION);
        	}
		}
    	
    	// Both parts must be set for this path. For example, the email type with only an EMAIL
    	// extra leaves shortcutUri null, so it falls through to the mailto: branch even though its
    	// action was read.
    	if(shortcutUri != null
    			&& shortcutAction != null)
    	{
    		shortcutIntent = new Intent(shortcutAction, Uri.parse(shortcutUri));
    		if(extras.containsKey(IconApplication.ACTION_TYPE))
    		{
    			// For SMS, the intent is marked with the SMS directory type and the raw number is
    			// also passed as the address extra.
    			if(extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_SMS))
    			{
    				shortcutIntent.setType("vnd.android-dir/mms-sms");
    				shortcutIntent.putExtra("address", extras.getString(IconApplication.PHONE_NUMBER));
    			}
    			
    		}
    	}
    	else
    	{
    		if(extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_EMAIL))
        	{
        		shortcutIntent = new Intent(Intent.ACTION_VIEW);
        		shortcutIntent.setData(Uri.parse("mailto:"+extras.getString(IconApplication.EMAIL)));
        	}
    		else if(extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_SETTING))
        	{
        		// Settings shortcuts carry only the action string from SHORTCUT_ACTION, with no
        		// data URI.
        		shortcutIntent = new Intent(extras.getString(IconApplication.SHORTCUT_ACTION));
        	}
    		else if(extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_LINE_CALL))
        	{
        		// The messenger's shortcut action takes a target id. "voip" here and "chatmid" in
        		// the next branch choose a call or a chat, with an empty name and the from-OS flag
        		// cleared.
        		shortcutIntent = new Intent("jp.naver.line.android.intent.action.LINESHORTCUT");
        		shortcutIntent.putExtra("shortcutType", "voip");
        		shortcutIntent.putExtra("shortcutTargetId", String.valueOf(extras.getString(IconApplication.LINE_ID)));
        		shortcutIntent.putExtra("shortcutTargetName", "");
        		shortcutIntent.putExtra("shortcutFromOS", false);
        	}
    		else if(extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_LINE_MESSAGE))
        	{
        		shortcutIntent = new Intent("jp.naver.line.android.intent.action.LINESHORTCUT");
        		shortcutIntent.putExtra("shortcutType", "chatmid");
        		shortcutIntent.putExtra("shortcutTargetId", String.valueOf(extras.getString(IconApplication.LINE_ID)));
        		shortcutIntent.putExtra("shortcutTargetName", "");
        		shortcutIntent.putExtra("shortcutFromOS", false);
        	}	
    		else if(extras.getString(IconApplication.ACTION_TYPE).equals(IconApplication.ACTION_TYPE_WHATSAPP_MESSAGE))
        	{
        		shortcutIntent = new Intent(Intent.ACTION_VIEW);
        		// Explicit component for the messaging app's conversation screen, started in a new
        		// task with CLEAR_TOP; the chat is chosen by the jid extra and labelled by
        		// displayname.
        		ComponentName cn = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
    			shortcutIntent.setComponent(cn);
    			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			shortcutIntent.putExtra("displayname", extras.getString(IconApplication.WHATSAPP_NAME));
    			shortcutIntent.putExtra("jid", extras.getString(IconApplication.WHATSAPP_ID));
        	}
    		else
    		{
    			ComponentName cn = null;
    			// An explicit MAIN/LAUNCHER intent is built only when both the package and the
    			// class are given. Otherwise the package manager supplies the package's default
    			// launch intent.
    			if(extras.containsKey(IconApplication.APP_PACK)
    					&& extras.containsKey(IconApplication.APP_CLASS))
    			{
    				cn = new ComponentName(extras.getString(IconApplication.APP_PACK), extras.getString(IconApplication.APP_CLASS));
        			// 设置关联程序
    				shortcutIntent = new Intent(Intent.ACTION_MAIN)
    				.addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn);
    			}
    			if(cn == null)
    			{
    				// 设置关联程序
                    shortcutIntent = activity.getApplicationContext()
                            .getPackageManager()
                            .getLaunchIntentForPackage(extras.getString(IconApplication.APP_PACK));
    			}
    		}
    	}
    	         
        // Launchers that handle this broadcast create the shortcut from the wrapped target intent.
        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // 名稱
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, extras.getString(IconApplication.SHORTCUT_NAME));
        // 图标
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconResource);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);       
        activity.sendBroadcast(addIntent);
        activity.finish();	
	}
}
