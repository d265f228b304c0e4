/*
 * Callbacks for purchase, restore and product-info outcomes, which BeginPurchase's caller context
 * BFGLibContext turns into AIR status events.
 */
package com.telvator.FairwayAndroid;

public interface InAppPurchaseHandler {
	
	public void PurchaseSucess(String purchaseID);
	public void PurchaseFailed(String purchaseID);
	public void ProductInfoAcquired(InAppPurchaseItem item);
	public void RestoreSucceeded(String purchaseID);
	public void RestoreFailed(String purchaseID);
	public void AlreadyPurchased(String purchaseID);
}
