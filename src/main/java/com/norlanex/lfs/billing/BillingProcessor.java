/*
 * Wraps the Play billing helper as a singleton that keeps an in-memory inventory cache and reports
 * results to native code. initialize creates the helper, and once setup succeeds an asynchronous
 * inventory query fills inventoryCache. Product lists, purchases and consumption then read or
 * update that cache, and each outcome is sent back through nativeOnDispatchEvent with an event
 * name and a string payload. The activity must forward onActivityResult here for purchase flows to
 * complete, and terminate disposes the helper.
 */
package com.norlanex.lfs.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.norlanex.lfs.billing.util.IabHelper;
import com.norlanex.lfs.billing.util.IabResult;
import com.norlanex.lfs.billing.util.Inventory;
import com.norlanex.lfs.billing.util.Purchase;
import com.norlanex.lfs.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingProcessor {

	private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
	static final String TAG = "LfsBilling";
	
	private IabHelper billingHelper;
	/**
	 * Null until the first successful inventory query and set back to null when a query fails, so
	 * every reader must tolerate null.
	 */
	private Inventory inventoryCache;
	
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static BillingProcessor instance = new BillingProcessor();
	
	private BillingProcessor() {
		
	}
	
	public static BillingProcessor getInstance() {
		return instance;
	}
	
	public void initialize() {
		Log.d(TAG, "BillingProcessor.initialize called.");
		setupBilling();
	}
	
	public void terminate() {
		Log.d(TAG, "BillingProcessor.terminate calling.");
		
		tearDownBilling();
		
		Log.d(TAG, "BillingProcessor.terminate called.");
	}
	
	private void setupBilling() {
		billingHelper = new IabHelper(Cocos2dxActivity.getContext(), BILLING_PUBLIC_KEY);
		billingHelper.enableDebugLogging(false);
		// Setup is asynchronous; on failure nothing further happens and inventoryCache stays null.
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// Handle the result of setup
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				
				if (result.isFailure()) {
					
					return;
				}
				
				Log.d(TAG, "Setup successful. Querying inventory.");
				updateInventory();
			}
		});		
	}
	
	private void tearDownBilling() {
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		// Clearing the reference makes later onActivityResult calls report the result as handled
		// without touching a disposed helper.
		billingHelper = null;
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// no helper initialize
		if (billingHelper == null) {
            // Returning true tells the caller the result needs no further handling when billing
            // was never set up or was torn down.
            return true;
        }

        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
	
	private void queryInventory(IabHelper.QueryInventoryFinishedListener listener) {
		billingHelper.queryInventoryAsync(listener);
	}

	private void updateInventory() {
		IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			// Handle query inventory result
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Log.d(TAG, "Query inventory finished.");
				
				if (result.isFailure()) {
					inventoryCache = null;
					return;
				}
				Log.d(TAG, "Query inventory was successful.");
				
				inventoryCache = inventory;
			}
		};
		queryInventory(gotInventoryListener);
	}
	
	public void getAvailableProducts(String productIds) {
		String json = "";
		try {
			String itemsJSON = "";
			
			// The list is comma-separated, so "gem_a,gem_b" becomes two product ids.
			String[] products = productIds.split("[,]");
			
			ArrayList<String> queryProducts = new ArrayList<String>();

			// check if we have cached any product details yet
			for (String productID : products) {
				// If inventoryCache is null this throws NullPointerException, which the
				// RuntimeException handler catches, leaving json empty.
				if (!inventoryCache.hasDetails(productID)) {
					queryProducts.add(productID);
				}
			}
			// Only ids missing from the cache are queried, and the fetched details are added so
			// later calls skip the network.
			if (queryProducts.size() > 0) {
				// some of the details aren't cached yet, so fire them off a new query
				Map<String, SkuDetails> googleItems = billingHelper.getProductDetails(queryProducts);
				
				// cycle through list if any, and add them to the cache for future queries
				for(SkuDetails sku : googleItems.values()) {
					if (!inventoryCache.hasDetails(sku.getSku())) {
						// not already in our cache, so lets add it
						inventoryCache.addSkuDetails(sku);
					}
				}
			}
			
			// Read display data from cache and create JSON object array that
			// contains list of "products"
			
			for (String productID : products) {
				// Null when Google returned no details for the id; the branch below then emits
				// fixed entries only for the four Play test product ids.
				SkuDetails skuDetails = inventoryCache.getSkuDetails(productID);
				if (skuDetails != null) {
					if (itemsJSON != "") {
						itemsJSON += ",";
					}
					itemsJSON += "{\"ProductId\": " + JSONObject.quote(skuDetails.getSku()) + ",";
					itemsJSON += "\"Title\": " + JSONObject.quote(skuDetails.getTitle()) + ",";
					itemsJSON += "\"Description\": " + JSONObject.quote(skuDetails.getDescription()) + ",";
					itemsJSON += "\"Price\": " + JSONObject.quote(skuDetails.getPrice()) + "}";
				} else {
					String sku = "";
					String title = "Test";
					String desc = "Desc";
					String price = "";
					
					// some GooglePlay special test items
					if (productID.equalsIgnoreCase("android.test.purchased"))
					{
						sku = productID;
						price = "$1.00";
					}
					else if (productID.equalsIgnoreCase("android.test.canceled"))
					{
						sku = productID;
						price = "$2.00";
					}
					else if (productID.equalsIgnoreCase("android.test.refunded"))
					{
						sku = productID;
						price = "$3.00";
					}
					else if (productID.equalsIgnoreCase("android.test.item_unavailable"))
					{
						sku = productID;
						price = "$4.00";
					}
					
					if (sku != "")
					{
						if (itemsJSON != "") {
							itemsJSON += ",";
						}
						itemsJSON += "{\"ProductId\": \"" + sku + "\",";
						itemsJSON += "\"Title\": \"" + title + "\",";
						itemsJSON += "\"Description\": \"" + desc + "\",";
						itemsJSON += "\"Price\": \"" + price + "\"}";
					}
				}
			}
			
			// Two found products yield {"products": [{"ProductId": "a",...},{"ProductId":
			// "b",...}]}, and none yields {"products": []}.
			json = "{\"products\": [" + itemsJSON + "]}";
		} catch (JSONException e) {
			// Ah, whatever. The show must go on.
		} catch (RemoteException e) {
			// Not necessary
		} catch (RuntimeException e) {
			// Not necessary
		}
		Log.d(TAG, json);
		
		// Dispatched even after an exception, in which case the payload is an empty string.
		nativeOnDispatchEvent("OnAvailableProducts", json);
	}
	
	public String getPurchaseSignature(String sku) {
		// Returns null either when billing has no cache yet or when the SKU has no recorded
		// purchase.
		Purchase purchase = inventoryCache != null ? inventoryCache.getPurchase(sku) : null;
		
		String signature;
		if (purchase == null)
		{
			signature = null;
			Log.d(TAG, "Purchase not found in cache!");
		}
		else
		{
			signature = purchase.getSignature();
		}
		
		return signature;
	}
	
	/*
	 * {"INAPP_PURCHASE_DATA_LIST":[<original purchase JSON>, <original purchase JSON>, ...]}
	 * or an empty string if there are no purchases.
	 */
	public String getPurchases() {
		String purchases = "";
		
		if (inventoryCache != null) {
			List<Purchase> purchasesList = inventoryCache.getAllPurchases();
			
			if (purchasesList.size() > 0) {
				// The opening wrapper is written before the first entry, so an empty list leaves
				// the result an empty string rather than an empty array.
				for (Purchase p : purchasesList) {
					if (purchases == "") {
						purchases = "{\"INAPP_PURCHASE_DATA_LIST\":[";
					}
					else {
						purchases += ",";
					}
					
					purchases += p.getOriginalJson();
				}
			
				purchases += "]}";
			}
		}
		
		return purchases;
	}
	
	public String[] getPurchasesInArray() {
		String[] purchases;
		
		if (inventoryCache != null) {
			List<Purchase> purchasesList = inventoryCache.getAllPurchases();
			
			purchases = new String[purchasesList.size()];
			
			for (int i = 0; i < purchasesList.size(); i++) {
				purchases[i] = purchasesList.get(i).getOriginalJson();
			}
		} else
		{
			// An empty array rather than null lets callers iterate without a null check.
			purchases = new String[0];
		}
		
		return purchases;
	}
	
	// method to initiate a purchase request.
	public void requestBilling(final String productId, int requestCode) {
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		    	Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
		    	
		    	if (result.isFailure()) {
		    		if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
		    			nativeOnDispatchEvent("OnPurchaseCancelled", productId);
		    		} else {
		    			nativeOnDispatchEvent("OnPurchaseError", productId);
		    		}
		    		return;
		    	} else {
		    		// add to items
		    		inventoryCache.addPurchase(purchase);
		    	}
		    	Log.d(TAG, "Purchase successful.");
		    	
		    	nativeOnDispatchEvent("OnPurchaseFinished", purchase.getOriginalJson());
		    }
		};
		
		// The Cocos2dx context must be an Activity because the purchase flow starts an activity
		// for result, answered through onActivityResult with this requestCode.
		billingHelper.launchPurchaseFlow((Activity) Cocos2dxActivity.getContext(), productId, requestCode, purchaseFinishedListener);
	}
	
	// Consume a purchase
	public void consumePurchase(final String productId) 
	{
		// A fresh inventory query is made instead of reading the cache, so consumption acts on the
		// purchase state Google currently reports.
		Runnable consumePurchaseRunnable = new Runnable() {
			public void run() {
				IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
					// Handle query inventory result
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						Log.d(TAG, "Query inventory finished.");
						
						if (result.isFailure()) {
							// consume error
							nativeOnDispatchEvent("OnConsumeError", productId);
							return;
						}
						Log.d(TAG, "Query inventory was successful.");
						
						if (inventory.hasPurchase(productId)) {
							Log.d(TAG, "inventory.hasPurchase.");
							Purchase p = inventory.getPurchase(productId);
							
							IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
								public void onConsumeFinished(Purchase purchase, IabResult result) {
									Log.d(TAG, "onConsumeFinished.");
									
									if (result.isFailure()) {
										// consume error
										nativeOnDispatchEvent("OnConsumeError", productId);
									} else {
										// consume was ok
										inventoryCache.erasePurchase(purchase.getSku());
										
										// return the original JSON data
										nativeOnDispatchEvent("OnConsumeFinished", purchase.getOriginalJson());
									}
								}
							};
							billingHelper.consumeAsync(p, onConsumeFinishedListener);
						} else {
							Log.d(TAG, "!inventory.hasPurchase.");
							// consume error
							nativeOnDispatchEvent("OnConsumeError", productId);
						}
					}
				};
				queryInventory(gotInventoryListener);
			}
		};
		
		Activity activity = (Activity) Cocos2dxActivity.getContext();
		// The whole query and consume sequence starts from the UI thread of the Cocos2dx activity.
		activity.runOnUiThread(consumePurchaseRunnable);
	}
	
	/**
	 * Implemented in native code; every caller here ignores the returned int.
	 */
	private static native int nativeOnDispatchEvent(String eventName, String eventParams);
}
