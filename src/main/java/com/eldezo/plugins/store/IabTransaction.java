/*
 * Holds at most one purchase and one inventory transaction and routes activity results to the
 * matching one by request code. Each purchaseItem or getPurchasedItems call builds a new
 * transaction that starts work at once and replaces the stored reference of its kind, and dispose
 * releases whichever are stored.
 */
package com.eldezo.plugins.store;

import android.app.Activity;
import android.content.Intent;

public class IabTransaction {
	/**
	 * Developer payload attached to each purchase launch and compared when purchases are verified.
	 */
	public static final String PAYLOAD = "klabklab";
	
	private IabPurchaseTransaction purchaseTransaction;
	private IabInventoryTransaction inventoryTransaction;
	
	public interface IabTransactionListener {
		public void onPurchaseItem(boolean isSuccess);
		public void onInventoryCheckItems(String[] purchasedProductIds);
	}
	
	public void purchaseItem(
			Activity activity,
			String productId,
			boolean isConsumable,
			String base64PublicKey,
			IabPurchaseTransaction.PurchaseTransactionListener purchaseTransactionListener) {
		purchaseTransaction = new IabPurchaseTransaction(
				activity,
				productId,
				isConsumable,
				base64PublicKey,
				purchaseTransactionListener);
	}
	
	public void getPurchasedItems(Activity activity, String[] checkProductIds, String base64PublicKey, IabInventoryTransaction.IabInventoryListener inventoryTransactionListener) {
		inventoryTransaction = new IabInventoryTransaction(activity, checkProductIds, base64PublicKey, inventoryTransactionListener);
	}
	
	/**
	 * Request code 1001 goes to the purchase transaction and 1002 to the inventory one; other
	 * codes, or a code whose transaction was never created, are ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
		case IabPurchaseTransaction.REQUEST_CODE:
			if (purchaseTransaction != null) {
				purchaseTransaction.handleActivityResult(requestCode, resultCode, data);
			}
			break;
		case IabInventoryTransaction.REQUEST_CODE:
			if (inventoryTransaction != null) {
				inventoryTransaction.handleActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
		
		
	}
	
	public void dispose() {
		if (purchaseTransaction != null) {
			purchaseTransaction.dispose();
		}
		if (inventoryTransaction != null) {
			inventoryTransaction.dispose();
		}
	}
}
