/*
 * Handles incoming GCM intents on the IntentService worker thread. For a plain message with
 * extras, it posts a status-bar notification built from the ticker, title and text fields. When
 * the dialog field is "true", it also starts NotificationDialogActivity with the title, text and
 * button labels. The package name from the intent's component is kept in mPackageName and later
 * used to look up the notification icon.
 */
package com.norlanex.lfs.push_notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {
	private static final String TAG = GCMIntentService.class.getSimpleName();
	/**
	 * Every notification uses this fixed ID, so a new one replaces any previous one still showing.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	/**
	 * Set from the intent's component on each handled intent, and used by displayStatusBar for the
	 * icon lookup.
	 */
	private String mPackageName = "";

	public GCMIntentService() {
		super("GCMIntentService");
		Log.d(TAG, "[ gcm intent service ] construct.");
	}

	public GCMIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "[ gcm intent service ] onHandleIntent.");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String msgType = gcm.getMessageType(intent);
		
		ComponentName component = intent.getComponent();
		if (component != null) {
			mPackageName = component.getPackageName();
			Log.d(TAG, "[ gcm intent service ] intent component package name : " + mPackageName);
		}
		
		// Intents with no extras, and message types other than a plain message, post nothing.
		if (!extras.isEmpty()) {
			Log.d(TAG, "[ gcm intent service ] on handle intent. msgType:" + msgType + " data:" + extras.toString());
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(msgType)) {
				processNotificationContent(extras);
			}
		}
		// Releases the wakeful intent's wake lock after handling, whether or not a notification
		// was shown.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void processNotificationContent(Bundle extras) {
		String ticker = extras.getString("ticker");
		String title = extras.getString("title");
		String text = extras.getString("text");
		// The dialog is shown only when the payload's dialog value is exactly "true"; a missing
		// value defaults to "false".
		String showDialog = extras.getString("dialog", "false");
		
		Log.d(TAG, "[ gcm intent service ] process notification content. ticker:" + ticker + " title:" + title + " text:" + text + " dialog:" + showDialog );
		
		displayStatusBar(ticker, title, text);
		
		if (showDialog.equals("true")) {
			// Button labels default to Open and Close when the payload omits them.
			String positive = extras.getString("positive", "Open");
			String negative = extras.getString("negative", "Close");
			displayDialog(title, text, positive, negative);
		}
	}

	private void displayStatusBar(String ticker, String title, String text) {
		Log.d(TAG, "[ gcm intent service ] display status bar.");
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Tapping the notification opens LFSActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LFSActivity.class), 0);
		
		// An icon ID of 0 means the lookup did not succeed, and the notification is then skipped
		// entirely.
		int iconID = 0;
		PackageManager pm = getPackageManager();
		if ( pm != null ) {
			try {
				ApplicationInfo info = pm.getApplicationInfo(mPackageName, 0);
				iconID = info.icon;
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(TAG, "[ gcm intent service ] NameNotFoundException.");
			}
		}
		
		if ( iconID != 0 ) {	
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setTicker(ticker)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(iconID)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
					.setContentTitle(title)
					.setContentText(text)
					.setContentIntent(contentIntent)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
					.setAutoCancel(true);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}
	
	private void displayDialog(String title, String text, String positive, String negative) {
		Log.d(TAG, "[ gcm intent service ] display dialog.");
		Intent intent = new Intent(this, NotificationDialogActivity.class);
		// NEW_TASK is required to start an activity from a service context; NO_HISTORY keeps the
		// dialog out of the back stack once it is left.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("text", text);
		bundle.putString("positive", positive);
		bundle.putString("negative", negative);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
}
