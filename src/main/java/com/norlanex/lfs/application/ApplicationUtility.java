/*
 * Gives the native game layer access to Android app facts and actions through static calls that
 * always resolve the current Cocos2dxActivity context. It reads the package's version name and
 * code, returns directory paths with a trailing slash ready for appending file names, sends the
 * app to the background on exit, and opens URIs through ACTION_VIEW. Opening another app falls
 * back to its store page when it is not installed.
 */
package com.norlanex.lfs.application;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norlanex.lfs.LFSActivity;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ApplicationUtility
{
	public static String getPackageName()
	{
    	return Cocos2dxActivity.getContext().getPackageName();
	}	

	// バージョン
	public static String getStoreVersion() throws PackageManager.NameNotFoundException {
		return Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(ApplicationUtility.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
	}
	public static String getServiceVersion() throws PackageManager.NameNotFoundException {
		
		// The integer versionCode is returned as a decimal string, so a versionCode of 42 yields
		// "42".
		return Integer.toString(Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(ApplicationUtility.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode);
	}
	
    // DataDir
    public static String getDataDirectory() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath() + "/";
    }
    
    // CacheDir
    public static String getCacheDirectory() {
    	Context context = Cocos2dxActivity.getContext();
    	// getExternalFilesDir returns null when shared storage is unavailable, so the internal
    	// files directory is used instead and the result is never null.
    	File cacheDir = context.getExternalFilesDir(null);
    	if ( cacheDir == null ){
    		cacheDir = context.getFilesDir();
    	}
    	// With an external directory of /storage/emulated/0/Android/data/pkg/files, this returns
    	// /storage/emulated/0/Android/data/pkg/files/cache/.
    	return cacheDir.getAbsolutePath() + "/cache/";
    }
    
    // TmpDir
    public static String getTmpDirectory() {
        return Cocos2dxActivity.getContext().getCacheDir().getAbsolutePath() + "/";
    }
    
    public static void exit() {
    	// The flag is set before moveTaskToBack so it is already in place when the activity is
    	// paused by being sent to the back.
    	LFSActivity.getActivity().killProcessNextPause();
    	LFSActivity.getActivity().moveTaskToBack(true);
    }
    
    // アクセス処理
  	public static boolean startActionView(String accessPath) {
  		boolean bReturn = false;
     	try
     	{
     		Intent intent = new Intent();
     		intent.setAction(Intent.ACTION_VIEW);
     		intent.setData(Uri.parse(accessPath));
			Cocos2dxActivity.getContext().startActivity(intent);
   			bReturn = true;
        }
     	catch (ActivityNotFoundException e)
     	{
     	}
    	// Returns false only when no activity can handle the URI; other exceptions from parsing or
    	// starting propagate.
    	return bReturn;
  	}
    
  	// 他アプリケーション起動・ダウンロード
  	public static boolean openOtherAppcationActionView( String packagename, String schemename ) {
  		
  		boolean bReturn = false;
  		
  		PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
  		final Intent intent = pm.getLaunchIntentForPackage(packagename);
  		if ( intent == null )
  		{
  			// A null launch intent means the package has no launchable activity, so the passed
  			// scheme is replaced by its store details page.
  			schemename = "market://details?id=" + packagename;
  		}
  		
  		if ( startActionView( schemename ))
  		{
  			bReturn = true;
  		}
  		else
  		{
  			// The bare store URI is a last resort and does not change the result, which stays
  			// false.
  			startActionView( "market://" );		
  		}		
  		return bReturn;
  	}
}
