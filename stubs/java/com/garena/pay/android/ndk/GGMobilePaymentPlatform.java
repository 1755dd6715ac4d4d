package com.garena.pay.android.ndk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Garena payment SDK's native bridge: it only logs its start.
 */
public final class GGMobilePaymentPlatform
{
    public static void initialize(Activity activity, String appId)
    {
        Log.i("GarenaSDK", "GGMobilePaymentPlatform initialized for " + appId);
    }
}
