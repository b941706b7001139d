/*
 * Exposes the billing transactions to Unity through a lazily created singleton. Construction
 * registers a lifecycle observer on the current UnityActivity, which forwards activity results to
 * the shared IabTransaction and disposes it on destroy. Purchase and restore requests run
 * asynchronously and report back by sending a message to the Unity object named Android.
 */
package com.eldezo.plugins.store;

import android.content.Intent;
import android.os.Bundle;

import com.eldezo.unity.UnityActivity;
import com.eldezo.utils.Log;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class IabUnityBridge {
	private static IabUnityBridge instance;
	private IabTransaction iabTransaction;
	
	/**
	 * Only onDestroy and onActivityResult do work; the other lifecycle events are ignored.
	 */
	private UnityActivity.LifecycleObserver activityLifecycleObserver = new UnityActivity.LifecycleObserver() {
		@Override
		public void onStop() {
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {			
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onNewIntent(Intent intent) {
		}

		@Override
		public void onDestroy() {
			iabTransaction.dispose();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			iabTransaction.handleActivityResult(requestCode, resultCode, data);
		}
	};
	
	public static IabUnityBridge getInstance() {
		if (instance == null) {
			instance = new IabUnityBridge();
		}
		return instance;
	}
	
	/**
	 * UnityPlayer.currentActivity must be a UnityActivity, otherwise this cast throws
	 * ClassCastException.
	 */
	public IabUnityBridge() {
		((UnityActivity) UnityPlayer.currentActivity).registerLifecycleObserver(activityLifecycleObserver);
		iabTransaction = new IabTransaction();
	}
	
	/**
	 * Without an isConsumable argument the product is treated as consumable.
	 */
	public void purchaseItem(final String requestTag, String productId, String base64Publickey) {
		purchaseItem(requestTag, productId, true, base64Publickey);
	}
	
	public void purchaseItem(final String requestTag, String productId, boolean isConsumable, String base64Publickey) {
		iabTransaction.purchaseItem(
				UnityPlayer.currentActivity,
				productId,
				isConsumable,
				base64Publickey,
				new IabPurchaseTransaction.PurchaseTransactionListener() {
			@Override
			public void onPurchase(boolean isSuccess) {
				sendUnityResult("OnPurchaseResult", requestTag, isSuccess, "");
			}
		});
	}
	
	public void getPurchasedItems(final String requestTag, String[] checkProductIds, String base64Publickey) {
		Log.d(this, requestTag + " - " + checkProductIds.length);
		iabTransaction.getPurchasedItems(
				UnityPlayer.currentActivity, 
				checkProductIds, 
				base64Publickey, 
				new IabInventoryTransaction.IabInventoryListener() {
					@Override
					public void onInventoryResult(List<String> purchasedProductIds) {
						// a null list means setup or the inventory query failed
						if (purchasedProductIds == null) {
							sendUnityResult("OnRestorePurchasedResult", requestTag, false, "");
							return;
						}
						// Owned ids are joined with a pipe, so [a, b] becomes a|b, and an empty
						// list still reports success with an empty message.
						String productIds = "";
						for (String productId: purchasedProductIds) {
							if (productIds.length() > 0) {
								productIds += "|";
							}
							productIds += productId;
						}
						Log.d(this, "all products: " + productIds);
						sendUnityResult("OnRestorePurchasedResult", requestTag, true, productIds);
					}
				}
		);
	}

	
	private void sendUnityResult(String unityMethod, String requestTag, boolean isSuccess, String resultMessage) {
		// The message is semicolon-separated, for example request=r1;success=true;message=a|b.
		String message = "request=" + requestTag + ";success=" + isSuccess + ";message=" + resultMessage;
		UnityPlayer.UnitySendMessage("Android", unityMethod, message);
	} 
}
