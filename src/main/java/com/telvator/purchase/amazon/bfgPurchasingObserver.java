/*
 * Receives the asynchronous callbacks of the Amazon in-app purchasing library and forwards each
 * response to the shared bfgPurchase instance. Each response callback except onSdkAvailable logs
 * and then hands its response to a new AsyncTask, so the library work runs off the calling thread.
 * The current user ID held by bfgPurchase names a private SharedPreferences file that stores the
 * purchase-updates offset. A successful user-ID response sets that user and requests updates from
 * the stored offset. Each successful updates page saves its new offset and asks for the next page
 * while more remain. A purchase from a different account switches the current user and restarts
 * that sync.
 */
package com.telvator.purchase.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.telvator.bfglib.bfgPurchase;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class bfgPurchasingObserver extends BasePurchasingObserver
{
    private static final String TAG = "bfgPurchasingObserver";
    /**
     * Used only to open the per-user SharedPreferences files.
     */
    private final Activity mActivity;
    /**
     * Key under which the last purchase-updates offset is saved, in the preferences file named
     * after the current user ID.
     */
    private static final String OFFSET = "offset";

    public bfgPurchasingObserver(final Activity activity)
    {
        super(activity);
        mActivity = activity;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.inapp.purchasing.BasePurchasingObserver#onSdkAvailable(boolean
     * )
     */
    @Override
    public void onSdkAvailable(final boolean isSandboxMode)
    {
        Log.v(TAG, "onSdkAvailable received: Response -" + isSandboxMode);
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onGetUserIdResponse(com.amazon.inapp.purchasing.GetUserIdResponse)
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse)
    {
        Log.v(TAG, "onGetUserIdResponse received: Response -" + getUserIdResponse);
        Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
        Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

        new GetUserIdAsyncTask().execute(getUserIdResponse);
    }
    
    /**
     * Sets the current user in the background, then starts that user's purchase-updates sync on
     * the UI thread.
     */
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(GetUserIdResponse... params) {
            GetUserIdResponse getUserIdResponse = params[0];
            boolean success;
            // Any status other than SUCCESSFUL leaves the current user unchanged, and
            // onPostExecute then skips the updates request.
            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL )
            {
                String userId = getUserIdResponse.getUserId();

                
                bfgPurchase.sharedInstance().setCurrentUser(userId);
                success = true;
                
            }
            else
            {
                Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
                success = false;
            }
            
            return success;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // doInBackground has already set the user, so the preferences file opened here belongs
            // to the new user. A user with no saved offset starts from Offset.BEGINNING.
            if (result)
            {
                
                // Retrieve the shared preferences
                String currentUser = bfgPurchase.sharedInstance().getCurrentUser();
                final SharedPreferences sharedPrefs = mActivity.getSharedPreferences(currentUser,
                        Context.MODE_PRIVATE);
                final String strOffset = sharedPrefs.getString(OFFSET, Offset.BEGINNING.toString());


                final Offset offset = Offset.fromString(strOffset);
                
                PurchasingManager.initiatePurchaseUpdatesRequest(offset);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.inapp.purchasing.BasePurchasingObserver#onItemDataResponse(
     * com.amazon.inapp.purchasing.ItemDataResponse)
     */
    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse)
    {
        Log.v(TAG, "onItemDataResponse received");
        Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());

        new ItemDataAsyncTask().execute(itemDataResponse);
    }
    
    /**
     * Passes product data to bfgPurchase one item at a time.
     */
    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(ItemDataResponse... params) {
            final ItemDataResponse itemDataResponse = params[0];
            switch (itemDataResponse.getItemDataRequestStatus())
            {
            // There is no break here. After logging the unavailable SKUs, this case falls through
            // to SUCCESSFUL so the available items are still forwarded.
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                // Skus that can not be purchased will be
                // here.
                final Set<String>  unavailableSkus = itemDataResponse.getUnavailableSkus();
                for (final String unavailableSku : unavailableSkus)
                {

                    Log.v(TAG, "Unavailable SKU:" + unavailableSku);
                }
            case SUCCESSFUL:
                final Map<String, Item> items = itemDataResponse.getItemData();
                for (final String key : items.keySet())
                {
                    final Item i = items.get(key);
                    bfgPurchase.sharedInstance().onProductInfoRetrieved(i); // notify the library

                    Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i
                            .getPrice(), i.getDescription()));
                }

                break;
            // A failed request forwards nothing, and a status with no case also leaves the switch
            // without effect.
            case FAILED:
                break;
            }
            return null;
            
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseResponse(
     * com.amazon.inapp.purchasing.PurchaseResponse)
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
    {
        Log.v(TAG, "onPurchaseResponse received");
        Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

        new PurchaseAsyncTask().execute(purchaseResponse);
    }
    
    /**
     * Forwards a purchase result to bfgPurchase and maps its status to a success flag.
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(PurchaseResponse... params) {
            final PurchaseResponse purchaseResponse = params[0];

            // the purchase may come from a different account than the current user
            String userId = bfgPurchase.sharedInstance().getCurrentUser();
            // A purchase from another account makes that account the current user, and that
            // account's saved offset drives a new purchase-updates request. Example: the current
            // user is A and the response is from B. The current user becomes B, and updates are
            // requested from B's stored offset, or from the beginning if B has none.
            if (!purchaseResponse.getUserId().equals(userId)) {
                bfgPurchase.sharedInstance().setCurrentUser(purchaseResponse.getUserId());
                
                // Retrieve the shared preferences
                String currentUser = bfgPurchase.sharedInstance().getCurrentUser();
                final SharedPreferences sharedPrefs = mActivity.getSharedPreferences(currentUser,
                        Context.MODE_PRIVATE);
                final String strOffset = sharedPrefs.getString(OFFSET, Offset.BEGINNING.toString());


                final Offset offset = Offset.fromString(strOffset);
                
                PurchasingManager.initiatePurchaseUpdatesRequest(offset);
            }
            
            // let the library handle the response.
            try {
                // Exceptions from the library are logged and swallowed, so the status mapping
                // below still runs.
                bfgPurchase.sharedInstance().onPurchaseTaskComplete(purchaseResponse);
            } catch (Exception e) {
                Log.v(TAG, "Caught exception in bfgPurchase.onPurchaseTaskComplete: " + e.toString());
            }
            
            boolean success;
            // SUCCESSFUL and ALREADY_ENTITLED count as success; FAILED, INVALID_SKU and every
            // other status do not. Only the SUCCESSFUL branch reads and logs the receipt.
            switch (purchaseResponse.getPurchaseRequestStatus())
            {
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                printReceipt(receipt);
                success = true;
                break;
            case ALREADY_ENTITLED:
                success = true;
                break;
            case FAILED:
            	success = false;
                break;
            case INVALID_SKU:
            	success = false;
            	break;
            default:
                success = false;
                break;
                
            }
            return success;
            
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success)
            {
                // no op
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseUpdatesResponse
     * (com.amazon.inapp.purchasing.PurchaseUpdatesResponse)
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
        Log.v(TAG, "onPurchaseUpdatesRecived received: Response -" + purchaseUpdatesResponse);
        Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
        Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
        
        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
    }
    
    /**
     * Handles one page of purchase updates for the current user. It saves that page's offset and
     * requests the next page when more exist.
     */
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
            final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
            // Retrieve the shared preferences.
            final SharedPreferences.Editor editor = getSharedPreferencesEditor();
            
            boolean success;
            // A response for a user other than the current one is dropped without reaching
            // bfgPurchase and without saving an offset. The editor above was already opened on the
            // current user's file.
            if (!purchaseUpdatesResponse.getUserId().equals(bfgPurchase.sharedInstance().getCurrentUser())) {
                success = false;
            } else {        
                // let the library do the work.
                bfgPurchase.sharedInstance().onPurchaseUpdatesTaskComplete(purchaseUpdatesResponse);
    
                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus())
                {
                case SUCCESSFUL:
                    // Keeps the subscription periods with the latest start date. Example: with
                    // start times 5, 9, 9 in receipt order, 5 sets latest and gives [5]. The first
                    // 9 is later, so the list is cleared to [9]. The second 9 is equal and is
                    // appended, giving [9, 9]. An earlier start leaves both unchanged.
                    SubscriptionPeriod latestSubscriptionPeriod = null;
                    List<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();
                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts())
                    {
                        switch (receipt.getItemType())
                        {
                        case SUBSCRIPTION:
    
                                final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                                final Date startDate = subscriptionPeriod.getStartDate();
    
                                if(latestSubscriptionPeriod == null || startDate.after(latestSubscriptionPeriod.getStartDate()))
                                {
                                    currentSubscriptionPeriods.clear();
                                    latestSubscriptionPeriod= subscriptionPeriod;
                                    currentSubscriptionPeriods.add(latestSubscriptionPeriod);
                                }
                                else if(startDate.equals(latestSubscriptionPeriod.getStartDate()))
                                {
                                    currentSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
                                }
                            
                        // SUBSCRIPTION falls through to this break, and every receipt is then
                        // logged whatever its type.
                        case ENTITLED:
                        default:
                            break;
                        }
                        printReceipt(receipt);
                    }
    
                    // Store the current offset
                    final Offset newOffset = purchaseUpdatesResponse.getOffset();
    
                    // The offset is committed before the next page is requested. A later user-ID
                    // response therefore resumes after the last page handled here.
                    editor.putString(OFFSET, newOffset.toString());
                    editor.commit();
    
                    // isMore marks this response as one page of several. The next request reuses
                    // newOffset, and its result comes back as another purchase-updates callback
                    // that repeats this loop.
                    if (purchaseUpdatesResponse.isMore())
                    {
                        Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
                        PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                    }
                    success = true;
                    break;
                case FAILED:
                    success = false;
                    break;
                default:
                    success = false;
                    break;
                }
            }
            return success;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success)
            {
                // no op
            }
        }
    }
    
    private void printReceipt(final Receipt receipt)
    {
        Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(), receipt
                .getSubscriptionPeriod()));
    }

    /**
     * Opens the private preferences file named by the current user ID, so each account keeps its
     * own saved offset.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser()
    {
        String currentUser = bfgPurchase.sharedInstance().getCurrentUser();
        final SharedPreferences sharedPreferences = mActivity.getSharedPreferences(currentUser,
                Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * Returns a new editor on each call. Its changes are written only when the caller commits
     * them.
     */
    private SharedPreferences.Editor getSharedPreferencesEditor()
    {
        return getSharedPreferencesForCurrentUser().edit();
    }
}
