/*
 * Checks which of a given list of product ids the user already owns, using the IabHelper billing
 * library. The constructor starts setup at once, a successful setup starts an asynchronous
 * inventory query, and the query callback reports the owned ids to the listener. Any setup or
 * query failure is reported as a null list rather than an empty one, so callers can tell a failure
 * from owning nothing. handleActivityResult forwards results to the helper, and dispose releases
 * it.
 */
package com.eldezo.plugins.store;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.eldezo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class IabInventoryTransaction {
	public static final int REQUEST_CODE = 1002;
	
	private Activity activity;
	private IabHelper billingHelper;
	//This is the public key for your IAB Billing, like aswir234oh2oio22234234345... get with yours in your own APK
	private String base64PublicKey;
	private IabInventoryListener inventoryTransactionListener;
	private String[] productIds;
	
	/**
	 * Inventory is queried only after setup succeeds; on failure the listener gets null and no
	 * query starts.
	 */
	private IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			if (!result.isSuccess()) {
				Log.e(this, "Error on setting up IAB: " + result);
				inventoryTransactionListener.onInventoryResult(null);
			} else {
				//setup ok
				startInventory();
			}
		}
	};
	
	private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isSuccess()) {
				List<String> purchasedProductIds = new ArrayList<String>();
				// The result keeps the caller's order of productIds: ids {a, b, c} with only c
				// owned give [c], and none owned give an empty list, not null.
				for (int i = 0; i < productIds.length; i++) {
					Log.v(this, "Inventory productID: " + productIds[i] + ": " + inventory.hasPurchase(productIds[i]));
					if (inventory.hasPurchase(productIds[i])) {
						purchasedProductIds.add(productIds[i]);
					}
				}
				Log.v(this, "All purchased: " + purchasedProductIds);
				inventoryTransactionListener.onInventoryResult(purchasedProductIds);
			} else {
				Log.e(this, "Inventory error: " + result);
				inventoryTransactionListener.onInventoryResult(null);
			}
		}
	};
	
	public interface IabInventoryListener {
		public void onInventoryResult(List<String> purchasedProductIds);
	}
	
	public IabInventoryTransaction(
			Activity activity,
			String[] productIds,
			String base64PublicKey, 
			IabInventoryListener inventoryTransactionListener
			) {
		
		this.activity = activity;
		this.productIds = productIds;
		this.inventoryTransactionListener = inventoryTransactionListener;
		
		this.base64PublicKey = base64PublicKey;
		
		// Setup starts from the constructor, so productIds and the listener are assigned before
		// this call because the callbacks read them.
		startSetup();
	}
	
	
	//private methods
	private void startSetup() {
		Log.v(this, "start setup");
		billingHelper = new IabHelper(activity.getApplicationContext(), this.base64PublicKey);
		billingHelper.enableDebugLogging(true);
		billingHelper.startSetup(setupListener);
	}
	
	private void startInventory() {
		Log.v(this, "start inventory: ");
		billingHelper.queryInventoryAsync(inventoryListener);
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Clearing the field makes repeated dispose calls do nothing.
	 */
	public void dispose() {
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
	}
}
