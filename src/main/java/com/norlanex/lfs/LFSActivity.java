/*
 * Hosts the Cocos2d-x game. Class loading loads the native "game" library, and onCreate falls back
 * to LibraryLoaderHelper's unpacked copy if that failed. onCreate then starts billing, AppsFlyer
 * and the Garena game and payment platforms, and keeps a static reference for getActivity.
 * Activity results go first to BillingProcessor and then to either the payment platform or the
 * game platform. New intents and the back and menu keys are passed to the GL thread. onResume
 * rechecks Google Play services, and killProcessNextPause makes the next onPause end the process.
 */
package com.norlanex.lfs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlanex.lfs.appsflyer.AppsFlyerJNI;
import com.norlanex.lfs.billing.BillingProcessor;
import com.norlanex.lfs.intent.NativeIntent;
import com.norlanex.lfs.systeminformation.SystemInformation;
import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.ndk.GGMobileGamePlatform;
import com.garena.pay.android.GGAndroidPaymentPlatform;
import com.garena.pay.android.ndk.GGMobilePaymentPlatform;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class LFSActivity extends Cocos2dxActivity
{
    public static final int PAYMENT_REQUEST_ID = 4658;
    private static final String TAG = LFSActivity.class.getSimpleName();
    /**
     * Assigned in onCreate after super.onCreate; getActivity returns null before the first
     * creation.
     */
    private static LFSActivity mThis = null;
    /**
     * Static, so the load result persists across activity instances in the same process.
     */
    private static boolean _mIsLoadedGameLibrary = false;
    private ImageView mImageLayout = null;
    private LinearLayout mBannerLayout = null;
    private LinearLayout mRewardLayout = null;

    /**
     * Kept so that repeated onResume calls don't stack a new dialog while one is still showing.
     */
    private Dialog mCheckGooglePlayServiceDialog = null;

    private boolean _isKillProcessNextPause = false;

    public native static boolean nativeIsLFSCnt();

    public static LFSActivity getActivity()
    {
        return mThis;
    }

    public boolean isKillProcessNextPause() {
        return _isKillProcessNextPause;
    }

    //next pause will terminate the process
    public void killProcessNextPause() {
        _isKillProcessNextPause = true;
    }

    /**
     * Runs once, when the class is loaded and before any instance exists.
     */
    static
    {
        try
        {
            System.loadLibrary("game");
            _mIsLoadedGameLibrary = true;
        }
        catch (UnsatisfiedLinkError ule)
        {
            _mIsLoadedGameLibrary = false;
            Log.e(TAG, "Failed to load library libgame.so", ule);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // fall back to unpacking the library from the APK if the normal load failed
        if (!_mIsLoadedGameLibrary)
        {
            LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(this, "game");
            // tryLoadLibraryUsingWorkaround ends every failure path in crash(), which throws.
            // Returning from it therefore means the library was loaded.
            _mIsLoadedGameLibrary = true;
        }

        Log.d(TAG, "onCreate.");

        super.onCreate(savedInstanceState);

        mThis = this;

        // Paired with terminate in onDestroy.
        BillingProcessor.getInstance().initialize();
        AppsFlyerJNI.start();

        Log.d("LFSActivity", "GarenaSDK JAVA init");

        // Init Garena Platform
        GGMobileGamePlatform.initialize(this);
        GGPlatform.initialize(this);


        // Init Payment SDK.
        GGPlatform.setAppId("GARENA_APP_ID");
        // The same app id is given to GGPlatform first and then to the payment platform.
        GGMobilePaymentPlatform.initialize(this,"GARENA_APP_ID");

    }

    @Override
    protected void onDestroy()
    {
        BillingProcessor.getInstance().terminate();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final android.content.Intent data)
    {
        // BillingProcessor returns true when it consumed the result, and only otherwise does the
        // base class see it. The Garena handlers below receive every result either way.
        if (!BillingProcessor.getInstance().onActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // PAYMENT_REQUEST_ID results go to the payment platform. Every other code goes to
        // GGPlatform, including the 0 used by the Play services error dialog.
        if (requestCode == PAYMENT_REQUEST_ID)
        {
            Log.i("AppActivity", "onActivityResult()");
            GGAndroidPaymentPlatform.onActivityResult(data);

        } else
        {
            GGPlatform.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. It returns false both when the check is
     * skipped for the emulator and when services are unavailable.
     */
    public boolean checkGooglePlayServices()
    {
        if (SystemInformation.isGarenaEmulatorEnabled())
        {
            Log.d(TAG, "Skip check google play services.");
            return false;
        }

        Log.d(TAG, "check google play services.");

        int googleplayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(LFSActivity.getActivity());
        if (googleplayServicesStatus != ConnectionResult.SUCCESS)
        {
            if (mCheckGooglePlayServiceDialog == null || !mCheckGooglePlayServiceDialog.isShowing())
            {
                // getErrorDialog can return null, in which case nothing is shown.
                mCheckGooglePlayServiceDialog = GooglePlayServicesUtil.getErrorDialog(googleplayServicesStatus, LFSActivity.getActivity(), 0);
                if (mCheckGooglePlayServiceDialog != null)
                {
                    mCheckGooglePlayServiceDialog.show();
                }
            }
            return false;
        }

        return true;
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume.");
        super.onResume();
        // The result is ignored here, so a missing-services dialog can reappear on every resume.
        checkGooglePlayServices();
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        Log.i(TAG, "onNewIntent.");
        // The intent parameter is final so the Runnable can capture it for use on the GL thread.
        runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                NativeIntent.onOpenURI(intent);
            }
        });
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "onPause.");
        super.onPause();

        // super.onPause completes before the process is terminated.
        if (isKillProcessNextPause())
        {
            Cocos2dxHelper.terminateProcess();
        }
    }

    // back and menu keys are forwarded to the GL view on the GL thread
    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent)
    {
        switch (pKeyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Cocos2dxGLSurfaceView.getInstance().onKeyDown(pKeyCode, pKeyEvent);
                    }
                });

                // Returning true marks the key as handled, so the default back handling does not
                // run.
                return true;
            default:
                return super.onKeyDown(pKeyCode, pKeyEvent);
        }
    }

    @Override
    public void onTrimMemory(int level)
    {
        // Forwards the level through the static instance to native code.
        getActivity().nativeOnTrimMemory(level);
    }

    protected native void nativeOnTrimMemory(int level);
}
