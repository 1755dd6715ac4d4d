/*
 * Wraps the store's billing service so callers can set up, buy, list owned items and consume them.
 * startSetup must finish with a success result before launchPurchaseFlow or queryInventoryAsync do
 * anything; until then they fail at once with IABHELPER_UNKNOWN_ERROR. The service stub, setup
 * flag and pending purchase are shared by all methods. A purchase starts in launchPurchaseFlow and
 * ends only when the activity forwards its onActivityResult to handleActivityResult. Inventory
 * queries and consumption run on new threads and post their results through the main-looper
 * handler; dispose unbinds and drops all of this state.
 */
package com.norlanex.lfs.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Speaks Google Play's In-app Billing version 3 to the store's IInAppBillingService. A purchase is
 * accepted only when its signature verifies against the public key given here. Asynchronous calls
 * report to their listeners on the UI thread.
 */
public class IabHelper {
	/**
	 * getResponseCode also yields this value when a bundle carries no response code at all.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// the helper's own failures, beside the store's response codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * The bind intent is pinned to the store's package, so only a service in that package can
	 * resolve and bind.
	 */
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String VENDING_PACKAGE = "com.android.vending";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * A non-empty token from getPurchases means more owned items remain; queryPurchases passes it
	 * back in to fetch the next page.
	 */
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so results from worker threads reach listeners on the UI thread
	 * whatever thread started the call.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * True only after isBillingSupported returned 0; onServiceDisconnected and dispose set it back
	 * to false.
	 */
	private boolean mSetupDone = false;
	/**
	 * Null before the connection arrives and again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Together with mPurchaseListener this marks the single pending purchase; a second launch
	 * overwrites both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context outlives any activity passed in and is the one bindService and
		// unbindService use.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the store's billing service and checks that it supports in-app items. Without a
	 * service to bind, or when the bound one brings no binder, setup fails.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Checks that some service answers the bind intent before binding; when none does, the
		// listener is called synchronously on the caller's thread and nothing is bound.
		Intent serviceIntent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface gives null for a null binder, which the next step reports as billing
				// unavailable.
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
						: mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing v3 is not supported.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				// Any non-zero response, including the remote exception code, leaves setup undone.
				mSetupDone = !result.isFailure();
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect every later call fails the setup check until a new connection
				// succeeds.
				mSetupDone = false;
				mService = null;
			}
		};
		// The result does not come from this call; it arrives later through onServiceConnected.
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		logDebug("Disposing.");
		// mServiceConn is null when startSetup stopped at the service check or was never called,
		// so there is nothing to unbind.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mSetupDone = false;
		mServiceConn = null;
		mService = null;
		// With no pending listener, a purchase result arriving after dispose makes
		// handleActivityResult return false.
		mPurchaseListener = null;
	}

	/**
	 * Details of the given products, by sku; products the store doesn't know are left out.
	 */
	public Map<String, SkuDetails> getProductDetails(List<String> skus) throws RemoteException, JSONException {
		Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
		Bundle query = new Bundle();
		// Bundle.putStringArrayList needs an ArrayList, so the caller's list is copied into one.
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
		// A synchronous binder call on the caller's thread; RemoteException and JSONException
		// reach the caller, while a non-zero response is only logged and gives an empty map.
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = getResponseCode(skuDetails);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			Log.e(TAG, "getSkuDetails failed: " + new IabResult(response, "Error querying product details."));
			return details;
		}
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			// SkuDetails throws when the JSON lacks productId, which ends the whole call with no
			// map returned.
			SkuDetails d = new SkuDetails(json);
			details.put(d.getSku(), d);
		}
		return details;
	}

	/**
	 * Opens the store's purchase screen; its result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "In-app billing is not set up."), null);
			return;
		}
		logDebug("Launching purchase flow for " + sku);
		try {
			// The last argument is the developer payload, sent empty.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before the screen starts so handleActivityResult can match the result to this
			// purchase.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clearing the listener keeps a later result with this request code from reaching it
			// after it was already told of the failure.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Takes the purchase screen's result. Returns false for a request code that isn't the pending
	 * purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also false for a matching code with nothing pending, such as after dispose or when the
		// result was already handled.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so the same result can't be delivered twice and the
		// listener may start another purchase.
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// Null data counts as a bad response whatever the result code.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result.");
		} else if (resultCode == Activity.RESULT_OK && getResponseCode(data.getExtras()) == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (purchaseData == null || dataSignature == null) {
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchase data or signature.");
			} else if (!verifyPurchase(purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		// The listener runs on whichever thread called handleActivityResult.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Asks the store for the owned purchases on a worker thread. The query fails when any of them
	 * doesn't verify; the listener gets no inventory then.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		if (!mSetupDone) {
			listener.onQueryInventoryFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "In-app billing is not set up."), null);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// Filled only with owned purchases; no product details are added here.
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inventory);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						// On failure the listener gets null even if earlier pages already added
						// purchases to the inventory.
						listener.onQueryInventoryFinished(finalResult, finalResult.isFailure() ? null : inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes the purchase on a worker thread, so that it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Unlike the other calls this skips the setup check and uses mService as it stands on the
		// worker thread.
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// Purchase reads the token with optString, which yields an empty string when
					// the JSON has none, so no store call is made.
					if (TextUtils.isEmpty(purchase.getToken())) {
						result = new IabResult(IABHELPER_MISSING_TOKEN, "Can't consume " + purchase.getSku() + ". No token.");
					} else {
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		// Null asks for the first page; each page's continuation token asks for the next until the
		// token is empty or missing.
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists are matched by index, and the first failing signature
			// aborts the whole query.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (!verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
					return new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed.");
				}
				// Inventory keys purchases by sku, so a later entry for the same sku replaces the
				// earlier one.
				inventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	// SHA1withRSA over the purchase JSON, with the base64 X.509 public key given to the helper
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded on every call; bad base64 throws IllegalArgumentException and a
			// bad key throws a GeneralSecurityException, both ending in false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// Verifies the UTF-8 bytes of the JSON exactly as the store sent it, which is why
			// Purchase keeps the original string.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.e(TAG, "Purchase signature verification failed: " + e);
			return false;
		}
	}

	// the store may give the code as an int or a long, and leaves it out for success
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		// For example an Integer 6 or a Long 6 both give 6, and a null bundle or missing key gives
		// 0.
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
