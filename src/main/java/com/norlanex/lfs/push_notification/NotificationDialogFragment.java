/*
 * Builds an AlertDialog from the title, text and button labels in its arguments and routes each
 * button press to the host activity, which must implement DialogListener. The fragment is retained
 * across configuration changes. The listener is set in onAttach and cleared in onDetach, so a
 * click while detached only dismisses the dialog.
 */
package com.norlanex.lfs.push_notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class NotificationDialogFragment extends DialogFragment {
	private static final String TAG = NotificationDialogFragment.class.getSimpleName();

	public interface DialogListener {
		public void onClickPositiveButton(DialogFragment dialog);
		public void onClickNegativeButton(DialogFragment dialog);
	}

	private DialogListener mListener = null;
	
	@Override
	public void onAttach( Activity activity ) {
		super.onAttach(activity);
		Log.d(TAG, "[ notification dialog fragment ] on attach.");
		try {
			// Fails fast, with a clearer message, when the host activity does not implement the
			// interface.
			mListener = (DialogListener)activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement DialogListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		if (bundle == null) {
			Log.d(TAG, "[ notification dialog fragment ] arguments is null." );
		}
		String title = bundle.getString("title");
		String text = bundle.getString("text");
		Log.d(TAG, "[ notification dialog fragment ] on create dialog. title:" + title + " text:" + text );
		// Labels are read here without defaults; GCMIntentService supplies Open and Close when the
		// payload has none.
		String positiveButton = bundle.getString("positive");
		String negativeButton = bundle.getString("negative");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(text)
			.setIcon(getActivity().getApplicationInfo().icon)
			.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (mListener != null) {
						mListener.onClickPositiveButton(NotificationDialogFragment.this);
					}
					// dismiss runs after the callback whether or not a listener is attached.
					dismiss();
				}
			})
			.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (mListener != null) {
						mListener.onClickNegativeButton(NotificationDialogFragment.this);
					}
					dismiss();
				}
			});
		return builder.create();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[ notification dialog fragment ] on Create.");
        // The retained instance survives activity recreation, and onAttach binds the listener to
        // the new activity.
        setRetainInstance(true);
    }
	
    @Override  
    public void onDetach() {  
        super.onDetach();  
        Log.d(TAG, "[ notification dialog fragment ] on Detach.");
        mListener = null;  
    }
}
