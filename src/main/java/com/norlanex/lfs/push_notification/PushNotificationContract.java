/*
 * Registers and unregisters the device with GCM on AsyncTask background threads, after checking
 * that Google Play services is available. It uses the application context captured when the
 * singleton is built. registerDevice reports the outcome and the registration ID to native code in
 * onPostExecute. Both methods return true only to say the task was started, not that it succeeded.
 * setSenderID should run first, because the sender ID is read inside the task and otherwise stays
 * empty.
 */
package com.norlanex.lfs.push_notification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public final class PushNotificationContract {
	private static final String TAG = PushNotificationContract.class.getSimpleName();
	/**
	 * Built at class load, so LFSActivity's activity must exist the first time this class is used.
	 */
	private static PushNotificationContract instance = new PushNotificationContract();
	private Context context = null;
	private String registrationID;
	private String senderID = "";
	private PushNotificationContract() {
		context = LFSActivity.getActivity().getApplicationContext();
	}
	public static PushNotificationContract getInstance() {
		return instance;
	}

	public void setSenderID(String _senderID) {
		senderID = _senderID;
	}

	private boolean isGooglePlayServicesAvailable() {
		boolean bRet = false;
		if ( context != null ) {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if(resultCode == ConnectionResult.SUCCESS) {
				bRet = true;
			}
			else {
				Log.i(TAG, "Google Play Services is not available ");	
			}
		}
		return bRet;
	}

	public boolean registerDevice(){
		boolean bRet = false;
		// Check Google Play Service
		if ( context != null && isGooglePlayServicesAvailable() ) {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					Boolean bRegistered = false;
					try {
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
						// registrationID is written on the background thread and read in
						// onPostExecute on the main thread; on failure it keeps its previous
						// value, possibly null.
						registrationID = gcm.register(senderID);
						bRegistered = true;
					} catch (IOException | SecurityException e) {}
					return bRegistered;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					PushNotificationContract.nativeOnRegistered(result, registrationID);
				}
			}.execute(null, null, null);
			bRet = true;
		}
		return bRet;
	}

	public boolean unregisterDevice(){
		boolean bRet = false;
		// Check Google Play Service
		if ( context != null && isGooglePlayServicesAvailable() ) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
						// The outcome is only logged; native code gets no callback for
						// unregistration.
						gcm.unregister();
						Log.i(TAG, "GCM device unregistered success.");
					} catch (IOException e) {
						Log.i(TAG, "GCM device unregistered failure.");
					} catch (SecurityException e) {
						Log.i(TAG, "GCM device unregistered failure.");
					}
					return null;
				}
			}.execute(null, null, null);
			bRet = true;
		}
		return bRet;
	}
	private static native void nativeOnRegistered(boolean result, String registrationId);
}
