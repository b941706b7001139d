/*
 * Buys one product through the IabHelper billing library after first checking whether it is
 * already owned. The constructor starts setup, and a successful setup queries inventory. An owned
 * product is consumed if it is consumable or reported as success if not, and an unowned product
 * launches the purchase flow with the shared payload. A completed purchase is reported and then
 * consumed, while a successful consumption before any purchase loops back to a fresh inventory
 * query. The isPurchased flag, set by the purchase callback, stops the consume callback from
 * restarting that loop.
 */
package com.eldezo.plugins.store;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.eldezo.utils.Log;

public class IabPurchaseTransaction {
	public static final int REQUEST_CODE = 1001;
	
	private Activity activity;
	private IabHelper billingHelper;
	private PurchaseTransactionListener purchaseTransactionListener;
	private boolean isPurchased;
	//This is the public key for your IAB Billing, like aswir234oh2oio22234234345... get with yours in your own APK
	private String base64PublicKey;
	private String productId;
	private boolean isConsumable;
	
	private IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			if (!result.isSuccess()) {
				Log.e(this, "Error on setting up IAB: " + result);
				purchaseTransactionListener.onPurchase(false);
			} else {
				//setup ok
				startInventory();
			}
		}
	};
	
	/**
	 * This acts only before the purchase flow has returned. A consumed earlier purchase triggers a
	 * new inventory check, which then finds the product unowned and starts buying, and a failed
	 * consumption goes straight to the purchase flow.
	 */
	private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.e(this, "Consumption result: " + result);
			if (!isPurchased) {
				if (result.isSuccess()) {
					startInventory();
				} else {
					startPurchase();
				}
			}
		}
	};
	
	/**
	 * The transaction is marked purchased before the result is checked, so later consume callbacks
	 * end the chain. Success is reported before consumption starts, so the listener never hears
	 * the consume outcome.
	 */
	private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			isPurchased = true;
			if (result.isFailure()) {
				Log.e(this, "Purchase failure: " + result);
				purchaseTransactionListener.onPurchase(false);
			} else if (!verifyDeveloperPayload(purchase)) {
				Log.e(this, "Purchase failure: " + result);
				purchaseTransactionListener.onPurchase(false);
			} else {
				// consume the purchase
				purchaseTransactionListener.onPurchase(true);
				startConsumption(purchase);
			}
		}
	};
	
	private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isSuccess()) {
				Log.v(this, "Inventory : " + inventory.hasPurchase(productId));
				// A consumable already in inventory is erased from this local Inventory copy and
				// consumed, which leads through consumeListener to a new query and then a
				// purchase.
				if (inventory.hasPurchase(productId)) {
					Purchase purchase = inventory.getPurchase(productId);
					if (verifyDeveloperPayload(purchase)) {
						if (isConsumable) {
							inventory.erasePurchase(productId);
							startConsumption(purchase);
						} else {
							purchaseTransactionListener.onPurchase(true);
						}
					}
				} else {
					startPurchase();
				}
			} else {
				Log.e(this, "Inventory error: " + result);
				purchaseTransactionListener.onPurchase(false);
			}
		}
	};
	
	public IabPurchaseTransaction(
			Activity activity,
			String productID,
			boolean isConsumable,
			String base64PublicKey, 
			PurchaseTransactionListener purchaseTransactionListener
			) {
		
		this.activity = activity;
		this.productId = productID;
		this.isConsumable = isConsumable;
		this.purchaseTransactionListener = purchaseTransactionListener;
		
		this.base64PublicKey = base64PublicKey;
		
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
		Log.v(this, "start inventory: " + productId);
		billingHelper.queryInventoryAsync(inventoryListener);
	}
	
	private void startPurchase() {
		Log.v(this, "start purchase: " + productId);
		billingHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE, purchaseListener, IabTransaction.PAYLOAD);
	}
	
	/**
	 * Non-consumable purchases are left as they are, so no consume callback follows for them.
	 */
	private void startConsumption(Purchase purchase) {
		Log.v(this, "start consuming");
		if (isConsumable) {
			billingHelper.consumeAsync(purchase, consumeListener);
		}
	}
	
	/**
	 * The purchase's developer payload is compared with IabTransaction.PAYLOAD, the same value
	 * passed to launchPurchaseFlow.
	 */
	private boolean verifyDeveloperPayload(Purchase purchase) {
		return purchase.getDeveloperPayload().equals(IabTransaction.PAYLOAD);
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void dispose() {
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
	}
	
	public interface PurchaseTransactionListener {
		public void onPurchase(boolean isSuccess);
	}
}
