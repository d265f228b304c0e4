// Stand-in for the Amazon in-app purchasing SDK, a billing service that can't be had here.
package com.amazon.inapp.purchasing;

import android.content.Context;

/** Receives the purchasing service's responses; each callback does nothing until overridden. */
public class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
