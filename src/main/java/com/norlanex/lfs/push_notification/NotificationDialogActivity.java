/*
 * Hosts the push-notification dialog. It passes its intent extras to a non-cancelable
 * NotificationDialogFragment and acts as that fragment's listener. The positive button opens
 * LFSActivity and the negative button simply finishes.
 */
package com.norlanex.lfs.push_notification;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;

public class NotificationDialogActivity extends Activity implements NotificationDialogFragment.DialogListener {
	private static final String TAG = NotificationDialogActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "[ notification dialog activity ] on create.");
		// Runs only on first creation; after recreation the retained fragment is already in the
		// fragment manager, and showing another would duplicate the dialog.
		if (savedInstanceState == null) {
			final Bundle bundle = this.getIntent().getExtras();
			if (bundle == null) {
				Log.d(TAG, "[ notification dialog activity ] savedInstanceState is null.");
			}
			String title = bundle.getString("title");
			String text = bundle.getString("text");
			Log.d(TAG, "[ notification dialog activity ] title:" + title + " text:" + text);
			DialogFragment newFragment =  new NotificationDialogFragment();
			newFragment.setArguments(bundle);
			// Non-cancelable, so the back key or a touch outside does not dismiss it and the user
			// must pick a button.
			newFragment.setCancelable(false);
			newFragment.show(getFragmentManager(), "notification");
		}
	}

	@Override
	public void onClickPositiveButton(DialogFragment dialog) {
		Log.d(TAG, "[ notification dialog activity ] on click positive button.");
		Intent intent = new Intent(this, LFSActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
		finish();
	}
	
	@Override
	public void onClickNegativeButton(DialogFragment dialog) {
		Log.d(TAG, "[ notification dialog activity ] on click negative button.");
		finish();
	}
}
