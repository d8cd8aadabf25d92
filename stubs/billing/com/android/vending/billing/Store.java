package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for the store's in-app billing service, which does not exist here. There is no store
 * to pay: every purchase is answered unpaid.
 */
public class Store {

	public interface PurchaseListener {
		void onPurchaseFinished(String productId, boolean paid);
	}

	public void purchase(Activity activity, String productId, PurchaseListener listener) {
		listener.onPurchaseFinished(productId, false);
	}
}
