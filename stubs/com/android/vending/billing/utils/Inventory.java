// Stand-in for the in-app billing helper's Inventory: the purchases owned when it was queried, by product id.
package com.android.vending.billing.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private Map<String, Purchase> purchases;
	
	Inventory(Map<String, Purchase> purchases) {
		this.purchases = new HashMap<String, Purchase>(purchases);
	}
	
	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
	
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
	
	public void erasePurchase(String sku) {
		purchases.remove(sku);
	}
}
