package com.beetalk.sdk.ndk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Garena SDK's native bridge of the game platform: it only logs its start.
 */
public final class GGMobileGamePlatform
{
    public static void initialize(Activity activity)
    {
        Log.i("GarenaSDK", "GGMobileGamePlatform initialized");
    }
}
