package com.beetalk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Garena platform SDK: it only logs what it is given.
 */
public final class GGPlatform
{
    public static void initialize(Context context)
    {
        Log.i("GarenaSDK", "GGPlatform initialized");
    }

    public static void setAppId(String appId)
    {
        Log.i("GarenaSDK", "GGPlatform app id " + appId);
    }

    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        Log.i("GarenaSDK", "GGPlatform activity result " + requestCode + " " + resultCode);
    }
}
