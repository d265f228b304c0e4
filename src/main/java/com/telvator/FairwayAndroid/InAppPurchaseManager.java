/*
 * Connects the app to the store purchase library (bfgPurchase, bfgManager). Init picks a market
 * suffix, starts the service and subscribes the notification_* methods to store notifications;
 * SetPurchaseIds then registers items and requests their product info. Callers and the handler use
 * plain ids, while the store gets each id with the market suffix added by makeProductId, and
 * convertProductID strips that suffix from incoming notifications. Results arrive through the
 * notification methods, which update the item table and forward to the handler given to Init, so
 * Init must run before any other call.
 */
package com.telvator.FairwayAndroid;

import android.app.Activity;
import android.content.Intent;

import com.apptentive.android.sdk.Log;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgPurchase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class InAppPurchaseManager
{
    private InAppPurchaseHandler m_pHandler;

    /**
     * Items registered by SetPurchaseIds, keyed by the plain id exactly as given;
     * notification_productinformation fills in their price and description later.
     */
    private Hashtable<String, InAppPurchaseItem> m_pItems;
    /**
     * Market suffix shared by the instance and the static id helpers: ".google", ".amazon" or
     * ".amazon.full", chosen in Init.
     */
    private static String m_Market;

    /**
     * Set to the most recently constructed manager; the native extension functions reach the
     * purchase logic through it.
     */
    public static InAppPurchaseManager s_pInstance;

    private static final String TAG = "InAppPurchaseManager";

    /**
     * Ids containing "ceunlock" keep their name, while others get the market suffix, and the
     * result is lowercased. For example, "Gold_Pack" with ".google" gives "gold_pack.google", and
     * "ceunlock_all" stays "ceunlock_all". The "ceunlock" test is case-sensitive and runs before
     * lowercasing.
     */
    static public String makeProductId(String _id)
    {
        if (!_id.contains("ceunlock"))
        {
            _id = _id + m_Market;
        }
        return _id.toLowerCase();
    }

    /**
     * Reverses makeProductId for a notification by removing every occurrence of the market suffix,
     * so "gold_pack.google" becomes "gold_pack"; a null id stays null and "ceunlock" ids are
     * unchanged.
     */
    static public String convertProductID(NSNotification _note)
    {
        String MarketID = InAppPurchaseItem.GetNotificationProductID(_note);
        if (MarketID != null && !MarketID.contains("ceunlock"))
        {
            MarketID = MarketID.replace(m_Market, "");
        }

        return MarketID;
    }

    public InAppPurchaseManager()
    {
        s_pInstance = this;
        m_pItems = new Hashtable<String, InAppPurchaseItem>();
    }

    /**
     * Stops notification delivery to this object before shutting down the purchase service, then
     * forgets the registered items.
     */
    void Cleanup()
    {
        NSNotificationCenter.defaultCenter().removeObserver(this);
        bfgPurchase.sharedInstance().cleanupService();
        m_pItems.clear();
    }

    void onResume()
    {
        bfgManager.resume(this.getClass());
    };

    void onPause()
    {
        bfgManager.pause(this.getClass());
    };

    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        bfgPurchase.sharedInstance().handleActivityResult(requestCode, resultCode, data);
    }

    boolean isGoogle()
    {
        return (m_Market == ".google");
    }

    public boolean Init(Activity _activity, InAppPurchaseHandler _pHandler)
    {
        boolean result = false;

        if (_activity == null)
        {
            Log.d(TAG, "gah, no activity");
        }

        try
        {
            // The market depends on whether a class named "GoogleTag" can be loaded. If loading
            // throws, ".amazon" is used, and a package name containing "full" extends it to
            // ".amazon.full".
            String googleExt = "GoogleTag";
            Class c = Class.forName(googleExt);
            if (c != null)
            {
                m_Market = ".google";
            }
        }
        catch (Exception e)
        {
            m_Market = ".amazon";
            if (_activity.getPackageName().contains("full"))
            {
                m_Market = m_Market + ".full";
            }
        }

        bfgManager.initializeWithActivity(_activity, null);
        bfgManager.activityCreated(_activity);

        m_pHandler = _pHandler;

        NSNotificationCenter.initialize();

        // Each entry names, as a string, the method of this object to call, so these strings must
        // match the notification_* method names; a cancelled purchase also goes to
        // notification_purchase_failed.
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_succeeded", "NOTIFICATION_PURCHASE_SUCCEEDED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_failed",    "NOTIFICATION_PURCHASE_FAILED",    null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_failed",    "NOTIFICATION_PURCHASE_CANCELLED", null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_succeeded",  "NOTIFICATION_RESTORE_SUCCEEDED",  null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_failed",     "NOTIFICATION_RESTORE_FAILED",     null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);

        bfgPurchase.sharedInstance().setupService(_activity);

        bfgManager.activityCreated(_activity);

        result = true;

        return result;
    };

    /**
     * Replaces the registered items with a comma-separated id list and asks the store for their
     * product info. The old items are cleared even when this fails, and false is returned if the
     * service cannot start or the request is refused. Only the whole string is trimmed, so ids
     * need bare commas, as in "gold,silver".
     */
    public boolean SetPurchaseIds(String _purchase)
    {
        boolean result = false;

        m_pItems.clear();

        if (bfgPurchase.sharedInstance().startUsingService())
        {
            result = true;

            bfgPurchase.sharedInstance().resumeUsingService();

            ArrayList<String> ids = new ArrayList<String>();
            String[] tokens = _purchase.trim().split(",");
            for (String x : tokens)
            {
                String s = makeProductId(x);

                // items are keyed by the plain id, the market id goes to the store
                InAppPurchaseItem newItem = new InAppPurchaseItem(x);
                m_pItems.put(x, newItem);
                ids.add(s);
            }

            if (!bfgPurchase.sharedInstance().acquireProductInformation(ids))
            {
                Log.d(TAG, "In App purchase failed to acquire product info ");

                result = false;
            }
        }
        else
        {
            Log.d(TAG, "In App purchase failed to initialize probably, likely no internet connection");
        }

        return result;
    }

    public boolean ItemHasBeenPurchased(String _itemid)
    {
        _itemid = makeProductId(_itemid);
        return bfgPurchase.sharedInstance().isPurchased(_itemid.toLowerCase());
    };

    /**
     * A consumable always goes to the store, and so does a non-consumable that is not yet owned.
     * An owned non-consumable makes the handler's AlreadyPurchased receive the plain id, and true
     * is returned without contacting the store. When beginPurchase accepts, completePurchase
     * follows at once with the same market id.
     */
    public boolean BeginPurchase(String _itemid, boolean _bIsConsumable)
    {
        boolean result = false;

        if (_bIsConsumable || !ItemHasBeenPurchased(_itemid))
        {
            _itemid = makeProductId(_itemid);
            if (!bfgPurchase.sharedInstance().beginPurchase(_itemid))
            {
                result = false;
            }
            else
            {
                bfgPurchase.sharedInstance().completePurchase(_itemid);
                result = true;
            }
        }
        else
        {
            m_pHandler.AlreadyPurchased(_itemid);
            result = true;
        }

        return result;
    };

    /**
     * Looks up by plain id, returning null for an id not registered by SetPurchaseIds and
     * otherwise the price last stored by notification_productinformation.
     */
    public String GetPurchasePrice(String _itemid)
    {
        String price;

        InAppPurchaseItem pItem = m_pItems.get(_itemid);
        if (pItem == null)
        {
            Log.d(TAG, "GetPurchasePrice, didn't yet have product info for " + _itemid);
            price = null;
        }
        else
        {
            price = pItem.m_price;
        }

        return price;
    }

    /**
     * Asks the store to restore each registered item by its market id. With the ".google" market
     * only the first item the table yields is sent, and an empty table sends nothing.
     */
    public void GlobalRestore()
    {
        Iterator it = m_pItems.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry) it.next();
            InAppPurchaseItem pItem = (InAppPurchaseItem) pairs.getValue();
            String s = makeProductId (pItem.m_productID);
            bfgPurchase.sharedInstance().restorePurchase(s);

            if (isGoogle())
            {
                // on google a single restore call is enough
                break;
            }
        }
    };

    /**
     * An owned item reports RestoreSucceeded at once with the plain id. Otherwise a restore is
     * requested only for an id registered by SetPurchaseIds, and false is returned for an
     * unregistered one.
     */
    public boolean RestorePurchase(String _itemid)
    {
        boolean result = false;

        if (!ItemHasBeenPurchased(_itemid))
        {
            String s = makeProductId(_itemid);

            InAppPurchaseItem pItem = m_pItems.get(_itemid);
            if (pItem == null)
            {
                Log.d(TAG, "RestorePurchase, didn't yet have product info for " + _itemid);
            }
            else
            {
                bfgPurchase.sharedInstance().restorePurchase(s);
                result = true;
            }
        }
        else
        {
            m_pHandler.RestoreSucceeded(_itemid);
            result = true;
        }

        return result;
    };

    /**
     * The handler is told first; then ids whose plain form contains "consumable" are consumed,
     * with the market suffix added back for the store.
     */
    public void notification_purchase_succeeded(NSNotification _note)
    {
        String s = convertProductID(_note);

        if (m_pHandler != null)
        {
            m_pHandler.PurchaseSucess(s);
            if (s.contains("consumable"))
            {
                bfgPurchase.sharedInstance().consumePurchase(makeProductId(s));
            }
        }
        else
        {
            Log.d(TAG, "In App purchase no hanlder to handle a successful purchase");
        }
    };


    public void notification_restore_succeeded(NSNotification _note)
    {
        String s = convertProductID(_note);

        if ((s != null) && (m_pHandler != null))
        {
            m_pHandler.RestoreSucceeded (s);
        }
        else
        {
            Log.d(TAG, "In App purchase no hanlder to handle a restored purchase");
        }
    };

    /**
     * Subscribed in Init to both failed and cancelled purchases.
     */
    public void notification_purchase_failed(NSNotification _note)
    {
        String s = convertProductID(_note);

        if (s == null) // the notification may carry no product id
        {
            s = "";
        }

        if (m_pHandler != null)
        {
            m_pHandler.PurchaseFailed(s);
        }
        else
        {
            Log.d(TAG, "In App purchase no hanlder to handle a failed purchase");
        }
    };

    public void notification_restore_failed(NSNotification _note)
    {
        String s = convertProductID(_note);

        if (s == null) // the notification may carry no product id
        {
            s = "";
        }

        if (m_pHandler != null)
        {
            m_pHandler.RestoreFailed(s);
        }
        else
        {
            Log.d(TAG, "In App purchase no hanlder to handle a failed restore");
        }
    };


    /**
     * The store is queried with the raw market id from the notification, while the item table is
     * searched with the plain id; notifications for unregistered ids are ignored.
     */
    public void notification_productinformation(NSNotification _note)
    {
        String pID = InAppPurchaseItem.GetNotificationProductID(_note);
        if (pID != null)
        {
            Hashtable<String, Object> pinfo = bfgPurchase.sharedInstance().productInformation(pID);
            String s = convertProductID(_note);

            String price = (String) pinfo.get("price");
            String description = (String) pinfo.get("description");

            InAppPurchaseItem pItem = m_pItems.get(s);
            // The handler hears of an item only when this update replaces its stored price or
            // description object.
            if (pItem != null && (pItem.m_price != price || pItem.m_description != description))
            {
                pItem.m_price = price;
                pItem.m_description = description;

                if (m_pHandler != null)
                {
                    m_pHandler.ProductInfoAcquired(pItem);
                }
            }
        }
    }
}
