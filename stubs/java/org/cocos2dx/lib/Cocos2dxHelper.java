package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x helper: hands the APK path to the native side and ends the process.
 */
public class Cocos2dxHelper
{
    public static void init(Activity activity)
    {
        nativeSetApkPath(activity.getApplicationInfo().sourceDir);
    }

    public static void terminateProcess()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static native void nativeSetApkPath(String apkPath);
}
