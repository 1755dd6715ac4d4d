/*
 * Static helpers that report the device model and Android release as strings, toggle
 * keep-screen-on on the activity's window, and hold a process-wide emulator flag that can be set
 * but never cleared.
 */
package com.norlanex.lfs.systeminformation;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.norlanex.lfs.LFSActivity;

public class SystemInformation {
	
	/**
	 * Get Android Device Model
	 * @return Android Device Model
	 */
	public static String getDeviceModel() {
		// The product is appended in parentheses with no space, e.g. model "X1" and product "x1eu"
		// gives "X1(x1eu)".
		return Build.MODEL + "(" + Build.PRODUCT + ")";
	}
	
	/**
	 * Get Android Version
	 * @return Android Version
	 */
	public static String getOSVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}
	
	public static void setDeviceSleepable(final boolean isSleepable){
		// The window change is posted to the UI thread, so it runs later and may not have taken
		// effect when this method returns.
		LFSActivity.getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				Window window = LFSActivity.getActivity().getWindow();
				// False keeps the screen on by adding the flag; true clears it so the device may
				// sleep again.
				if(!isSleepable){
					window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	
	/**
	 * Static, so one value is shared by all callers; only the setter below changes it, and only to
	 * true.
	 */
	private static boolean mGarenaEmulatorEnabled = false;
	
	public static void setGarenaEmulatorEnable(){
		mGarenaEmulatorEnabled = true;
	}
	
	public static boolean isGarenaEmulatorEnabled(){
		return mGarenaEmulatorEnabled;
	}
}
