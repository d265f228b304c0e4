// Stand-in for the publisher's game-services library (bfglib): its billing service. Store requests
// go through the Amazon purchasing stand-in, which answers unpaid; what comes back through
// bfgPurchasingObserver is kept and posted as NOTIFICATION_PURCHASE_* and NOTIFICATION_RESTORE_*.
package com.telvator.bfglib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.telvator.purchase.amazon.bfgPurchasingObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class bfgPurchase {
    private static final String TAG = "bfgPurchase";
    private static final bfgPurchase s_instance = new bfgPurchase();

    private final Map<String, Hashtable<String, Object>> m_productInformation = new Hashtable<String, Hashtable<String, Object>>();
    private final Set<String> m_purchased = new HashSet<String>();
    private final Map<String, String> m_pendingPurchases = new Hashtable<String, String>();
    private final List<String> m_pendingRestores = new ArrayList<String>();
    private boolean m_serviceSetUp;
    private String m_currentUser;

    public static bfgPurchase sharedInstance() {
        return s_instance;
    }

    public void setupService(Activity activity) {
        PurchasingManager.registerObserver(new bfgPurchasingObserver(activity));
        PurchasingManager.initiateGetUserIdRequest();
        m_serviceSetUp = true;
    }

    public void cleanupService() {
        m_serviceSetUp = false;
    }

    public boolean startUsingService() {
        return m_serviceSetUp;
    }

    public void resumeUsingService() {
        Log.i(TAG, "resumeUsingService");
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleActivityResult " + requestCode + " " + resultCode);
    }

    public boolean acquireProductInformation(List<String> productIds) {
        PurchasingManager.initiateItemDataRequest(new HashSet<String>(productIds));
        return true;
    }

    public Hashtable<String, Object> productInformation(String productId) {
        return m_productInformation.get(productId);
    }

    public synchronized boolean isPurchased(String productId) {
        return m_purchased.contains(productId);
    }

    public boolean beginPurchase(String productId) {
        m_pendingPurchases.put(PurchasingManager.initiatePurchaseRequest(productId), productId);
        return true;
    }

    public void completePurchase(String productId) {
        Log.i(TAG, "completePurchase " + productId);
    }

    public synchronized void consumePurchase(String productId) {
        m_purchased.remove(productId);
    }

    /** Asks the store for the purchases made; the answer restores this product or not. */
    public void restorePurchase(String productId) {
        synchronized (this) {
            m_pendingRestores.add(productId);
        }
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    }

    public String getCurrentUser() {
        return m_currentUser;
    }

    public void setCurrentUser(String userId) {
        m_currentUser = userId;
    }

    /** Keeps the store's price (as a number) and description of the item. */
    public void onProductInfoRetrieved(Item item) {
        Hashtable<String, Object> info = new Hashtable<String, Object>();
        info.put("title", item.getTitle());
        info.put("description", item.getDescription());
        info.put("price", String.valueOf(bfgUtils.parseGooglePrice(item.getPrice())));
        m_productInformation.put(item.getSku(), info);
        NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", item.getSku());
    }

    public void onPurchaseTaskComplete(PurchaseResponse response) {
        String productId = m_pendingPurchases.remove(response.getRequestId());
        switch (response.getPurchaseRequestStatus()) {
        case SUCCESSFUL:
            productId = response.getReceipt().getSku();
            // the store counts an entitlement it already holds as bought
        case ALREADY_ENTITLED:
            synchronized (this) {
                m_purchased.add(productId);
            }
            NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_PURCHASE_SUCCEEDED", productId);
            break;
        default:
            NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_PURCHASE_FAILED", productId);
            break;
        }
    }

    /** Records the receipts, then answers each restore asked for. */
    public void onPurchaseUpdatesTaskComplete(PurchaseUpdatesResponse response) {
        List<String> restores;
        synchronized (this) {
            if (response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
                for (Receipt receipt : response.getReceipts()) {
                    m_purchased.add(receipt.getSku());
                }
            }
            restores = new ArrayList<String>(m_pendingRestores);
            m_pendingRestores.clear();
        }
        for (String productId : restores) {
            NSNotificationCenter.defaultCenter().postNotification(
                    isPurchased(productId) ? "NOTIFICATION_RESTORE_SUCCEEDED" : "NOTIFICATION_RESTORE_FAILED", productId);
        }
    }
}
