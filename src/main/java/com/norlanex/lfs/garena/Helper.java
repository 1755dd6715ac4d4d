/*
 * Reads an integer from the app's own manifest meta-data, using the Cocos2d-x activity context,
 * and returns it as the payment channel. It returns 0 when the package or context cannot be
 * resolved.
 */
package com.norlanex.lfs.garena;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class Helper {
    //////////////////////////
    // Load Settings
    ////
    static public int getPaymentChannel() {
        String TAG = "garena.Helper";
        ApplicationInfo appInfo = null;
        try { 
            // GET_META_DATA is needed here, because without it appInfo.metaData is not filled in.
            appInfo = Cocos2dxActivity.getContext().getPackageManager().getApplicationInfo(Cocos2dxActivity.getContext().getPackageName(), PackageManager.GET_META_DATA); 
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            return 0;
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException");
            return 0;
        }
        int GarenaPaymentChannels =  appInfo.metaData.getInt("com.garena.sdk.ApplicationSourceId", 0);
        Log.d(TAG, "GarenaPaymentChannels" + GarenaPaymentChannels);
        return GarenaPaymentChannels;
    }
}
