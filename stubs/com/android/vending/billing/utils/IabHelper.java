// Stand-in for the in-app billing helper and the store behind it. Nothing is owned until a purchase
// screen answers with purchase data signed for the public key given here; every listener is called at once.
package com.android.vending.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	//the store's record of owned purchases for the whole process: empty at start, nobody has paid
	private static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();
	
	private String base64PublicKey;
	private boolean debugLogging;
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;
	
	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
	
	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	
	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	public IabHelper(Context context, String base64PublicKey) {
		this.base64PublicKey = base64PublicKey;
	}
	
	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}
	
	public void startSetup(OnIabSetupFinishedListener listener) {
		log("setup");
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}
	
	/**
	 * Calls the listener at once on the caller's thread here; the real helper queries the store on
	 * a background thread and calls back later.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		log("inventory: " + ownedPurchases.keySet());
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(ownedPurchases));
	}
	
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
		log("purchase screen: " + sku);
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		Intent intent = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		// Both a cancel and null data give code 1 here, while the real helper gives its own
		// negative codes, one for a user cancel and another for null data.
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		if (response != 0) {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
			return true;
		}
		Purchase purchase;
		try {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey))));
			signature.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			if (!signature.verify(Base64.getDecoder().decode(data.getStringExtra("INAPP_DATA_SIGNATURE")))) {
				throw new SecurityException("signature does not match");
			}
			purchase = new Purchase(purchaseData);
		} catch (Exception e) {
			log("purchase not verified: " + e);
			listener.onIabPurchaseFinished(new IabResult(-1003, "Purchase signature verification failed."), null);
			return true;
		}
		ownedPurchases.put(purchase.sku, purchase);
		log("purchased: " + purchase.sku);
		listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		return true;
	}
	
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		log("consume: " + purchase.sku);
		if (ownedPurchases.remove(purchase.sku) != null) {
			listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.sku));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned."));
		}
	}
	
	public void dispose() {
		log("dispose");
		purchaseListener = null;
	}
	
	private void log(String message) {
		if (debugLogging) {
			android.util.Log.d("IabHelper", message);
		}
	}
}
