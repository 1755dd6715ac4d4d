package com.garena.pay.android;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Garena payment SDK: there is no payment here, a result is only logged.
 */
public final class GGAndroidPaymentPlatform
{
    public static void onActivityResult(Intent data)
    {
        Log.i("GarenaSDK", "GGAndroidPaymentPlatform activity result " + data);
    }
}
