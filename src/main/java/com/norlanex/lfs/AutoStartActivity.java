/*
 * Acts as the launch screen for the Garena SDK auto-login flow. The inherited
 * GarenaAutoLoginActivity runs the login itself. This subclass supplies its app key, a layout
 * looked up by name, a stay period of 1000, the production environment and LFSActivity as the
 * target for both success and failure. On creation it also sets the Garena emulator flag in
 * SystemInformation.
 */
package com.norlanex.lfs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.norlanex.lfs.systeminformation.SystemInformation;
import com.beetalk.sdk.GarenaAutoLoginActivity;
import com.beetalk.sdk.SDKConstants;

public class AutoStartActivity extends GarenaAutoLoginActivity
{
    private static final String TAG = AutoStartActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Garena emulator detected.");
        // Runs after super.onCreate, so the flag is set only once the base screen has been
        // created.
        SystemInformation.setGarenaEmulatorEnable();

    }
    @Override
    protected String getAppKey()
    {
        return "GARENA_APP_ID";
    }

    @Override
    protected Class<? extends Activity> getFailActivityClass()
    {
        Log.i(TAG, "auto login fail");

        return LFSActivity.class;
    }

    @Override
    protected Class<? extends Activity> getSuccessActivityClass()
    {
        Log.i(TAG, "auto login success");

        return LFSActivity.class;
    }

    @Override
    protected int getLayoutResourceId()
    {
        // The layout is resolved by name at runtime rather than through R. getIdentifier returns 0
        // when the package has no layout of that name.
        return getResources().getIdentifier("layout_auto_login_activity", "layout", getPackageName());
    }

    @Override
    protected int getStayPeriod()
    {
        return 1000;
    }

    @Override
    protected  SDKConstants.GGEnvironment getEnvironment()
    {
        return SDKConstants.GGEnvironment.PRODUCTION;
    }
}
