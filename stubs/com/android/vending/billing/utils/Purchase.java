// Stand-in for the in-app billing helper's Purchase: read from the store's purchase data, JSON with productId and developerPayload.
package com.android.vending.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String sku;
	private String developerPayload;
	
	Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		sku = json.getString("productId");
		developerPayload = json.optString("developerPayload");
	}
	
	public String getDeveloperPayload() {
		return developerPayload;
	}
}
