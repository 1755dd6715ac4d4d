package com.beetalk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Garena SDK's auto-login activity. It shows getLayoutResourceId()'s layout.
 * There is no Garena account here, so after getStayPeriod() milliseconds the login fails and the
 * activity hands over to getFailActivityClass().
 */
public abstract class GarenaAutoLoginActivity extends Activity
{
    protected abstract String getAppKey();

    protected abstract Class<? extends Activity> getFailActivityClass();

    protected abstract Class<? extends Activity> getSuccessActivityClass();

    protected abstract int getLayoutResourceId();

    protected abstract int getStayPeriod();

    protected abstract SDKConstants.GGEnvironment getEnvironment();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        Log.i("GarenaSDK", "auto login " + getAppKey() + " in " + getEnvironment() + ": no Garena account");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startActivity(new Intent(GarenaAutoLoginActivity.this, getFailActivityClass()));
                finish();
            }
        }, getStayPeriod());
    }
}
