// Stand-in for the Amazon in-app purchasing SDK, a billing service that can't be had here.
// It answers unpaid, through the registered observer on the main looper: one local user, every sku
// unavailable, each purchase FAILED, and no receipts.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public final class PurchasingManager {
    private static final String TAG = "PurchasingManager";
    static final String LOCAL_USER = "LocalUser";
    private static BasePurchasingObserver observer;
    private static int lastRequestId;

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        answer(new Runnable() {
            public void run() {
                // Reports the SDK available with the flag fixed at true, while the Amazon SDK sets
                // that flag by whether it runs in sandbox mode.
                observer.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = nextRequestId();
        answer(new Runnable() {
            public void run() {
                observer.onGetUserIdResponse(new GetUserIdResponse(requestId,
                        GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, LOCAL_USER));
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(final Set<String> skus) {
        final String requestId = nextRequestId();
        answer(new Runnable() {
            public void run() {
                // Every requested sku comes back unavailable, with an empty item map.
                observer.onItemDataResponse(new ItemDataResponse(requestId,
                        ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, skus,
                        new HashMap<String, Item>()));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = nextRequestId();
        answer(new Runnable() {
            public void run() {
                // Every purchase fails with a null receipt; the Amazon SDK would run the store's
                // purchase flow.
                observer.onPurchaseResponse(new PurchaseResponse(requestId, LOCAL_USER,
                        PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String requestId = nextRequestId();
        answer(new Runnable() {
            public void run() {
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, LOCAL_USER,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                        Collections.<Receipt>emptySet(), offset, false));
            }
        });
        return requestId;
    }

    private static synchronized String nextRequestId() {
        return String.valueOf(++lastRequestId);
    }

    private static void answer(Runnable response) {
        if (observer == null) {
            Log.w(TAG, "no observer registered");
            return;
        }
        new Handler(Looper.getMainLooper()).post(response);
    }
}
