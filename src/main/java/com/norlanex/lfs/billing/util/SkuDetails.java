/*
 * Parses one product's JSON at construction. productId is required, so a missing one throws
 * JSONException, while title, description and price fall back to an empty string when absent.
 */
package com.norlanex.lfs.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it in getSkuDetails' DETAILS_LIST.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}
}
