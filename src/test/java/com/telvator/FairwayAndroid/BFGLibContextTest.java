/*
 * Tests the Main context's purchase, restore and device functions. The store observer's answers
 * are fed in by bought and updates, which settle the main looper and background tasks afterwards.
 * Events are read as "CODE LEVEL". For purchases, the code is the product id without its store
 * suffix: the store sends gold.google and the game sees gold. setUp requires Initialize to return
 * true, because other calls rely on it setting up the store and the current user.
 */
package com.telvator.FairwayAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.telvator.FairwayAndroid.extensions.FairwayNativeExtensions;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.bfgPurchase;
import com.telvator.purchase.amazon.bfgPurchasingObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The store's answers that make an item paid come only from these tests, through bfgPurchasingObserver. */
@RunWith(RobolectricTestRunner.class)
public class BFGLibContextTest {
    private Activity activity;
    private FREContext main;
    private bfgPurchasingObserver store;

    @Before
    public void setUp() {
        activity = Host.start();
        main = new FairwayNativeExtensions().createContext("Main");
        assertTrue(Host.call(main, "Initialize").getAsBool());
        store = new bfgPurchasingObserver(activity);
    }

    /**
     * Sends a purchase answer for userId with status. A receipt is attached only when sku is not
     * null, which lets a test send a failure with no product id.
     */
    private void bought(String userId, PurchaseResponse.PurchaseRequestStatus status, String sku) {
        store.onPurchaseResponse(new PurchaseResponse("test", userId, status,
                sku == null ? null : new Receipt(sku, Item.ItemType.ENTITLED, null)));
        Host.settle();
    }

    /**
     * Sends a successful updates page for userId that holds one entitlement receipt per sku, the
     * given offset and whether more pages follow.
     */
    private void updates(String userId, String offset, boolean more, String... skus) {
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (String sku : skus) {
            receipts.add(new Receipt(sku, Item.ItemType.ENTITLED, null));
        }
        store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("test", userId,
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, new java.util.HashSet<Receipt>(receipts),
                Offset.fromString(offset), more));
        Host.settle();
    }

    @Test
    public void initializeSetsUpTheGoogleMarketAndTheStoreUser() {
        // makeProductId lowercases the id and appends .google.
        assertEquals("gold.google", InAppPurchaseManager.makeProductId("Gold"));
        assertEquals("LocalUser", bfgPurchase.sharedInstance().getCurrentUser());
    }

    @Test
    public void productInformationGivesTheCurrencyPrice() {
        assertTrue(Host.call(main, "SetProductIDs", "gold,silver").getAsBool());
        // Information is null until the store's item data arrives, and also for ids the store
        // never sent.
        assertNull(Host.call(main, "GetProductInfo", "gold"));
        store.onItemDataResponse(new ItemDataResponse("test", ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL,
                Collections.<String>emptySet(), Collections.singletonMap("gold.google",
                        new Item("gold.google", Item.ItemType.ENTITLED, "$2.50", "Gold", "A bag of gold"))));
        assertEquals(Arrays.asList("gold PurchaseInfoAcquired"), Host.events(main));
        // The price text $2.50 is reformatted as the default locale's currency for 2.5.
        assertEquals(NumberFormat.getCurrencyInstance().format(2.5), Host.call(main, "GetProductInfo", "gold").getAsString());
        assertNull(Host.call(main, "GetProductInfo", "bronze"));
    }

    @Test
    public void purchaseFailsUnpaidSucceedsPaidAndIsNotAskedAgain() {
        Host.call(main, "SetProductIDs", "course");
        // PurchaseItem returns true even when the purchase fails, so the outcome is known only
        // from the event.
        assertTrue(Host.call(main, "PurchaseItem", "course", false).getAsBool());
        assertEquals(Arrays.asList("course PurchaseFailed"), Host.events(main));
        assertFalse(Host.call(main, "IsItemPurchased", "course").getAsBool());

        // Only a SUCCESSFUL answer whose receipt holds the .google id makes the item owned.
        bought("LocalUser", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, "course.google");
        assertEquals(Arrays.asList("course PurchaseSuccess"), Host.events(main));
        assertTrue(Host.call(main, "IsItemPurchased", "course").getAsBool());

        assertTrue(Host.call(main, "PurchaseItem", "course", false).getAsBool());
        assertEquals(Arrays.asList("course AlreadyPurchased"), Host.events(main));
        // A null id gives a result that reads as 0.
        assertEquals(0, Host.call(main, "IsItemPurchased", (Object) null).getAsInt());
    }

    @Test
    public void consumableIsConsumedAfterItsSuccess() {
        // An id starting with consumable_ is consumed after its success event, so it does not stay
        // owned.
        bought("LocalUser", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, "consumable_coins.google");
        assertEquals(Arrays.asList("consumable_coins PurchaseSuccess"), Host.events(main));
        assertFalse(Host.call(main, "IsItemPurchased", "consumable_coins").getAsBool());
    }

    @Test
    public void failedPurchaseWithoutProductIdGivesAnEmptyId() {
        bought("LocalUser", PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
        // With no receipt the code is empty, so the event starts with a space.
        assertEquals(Arrays.asList(" PurchaseFailed"), Host.events(main));
    }

    @Test
    public void restoreFollowsTheStoresReceipts() {
        // Restoring an id before SetProductIDs returns false. Once the id is set, RestoreItem
        // returns true but fails while the store has no receipt for it.
        assertFalse(Host.call(main, "RestoreItem", "map").getAsBool());
        Host.call(main, "SetProductIDs", "map");
        assertTrue(Host.call(main, "RestoreItem", "map").getAsBool());
        assertEquals(Arrays.asList("map RestoreFailed"), Host.events(main));

        updates("LocalUser", "1", false, "map.google");
        assertTrue(Host.call(main, "RestoreItem", "map").getAsBool());
        // GlobalRestore dispatches a success for every owned item, so map appears twice.
        assertTrue(Host.call(main, "GlobalRestore").getAsBool());
        assertEquals(Arrays.asList("map RestoreSuccess", "map RestoreSuccess"), Host.events(main));
    }

    @Test
    public void observerKeepsTheOffsetPerUserAndAsksForMorePages() {
        // The registered observer receives the updates requests the store observer makes, and the
        // test collects the offset of each.
        List<String> asked = new ArrayList<String>();
        PurchasingManager.registerObserver(new BasePurchasingObserver(activity) {
            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                asked.add(response.getOffset().toString());
            }
        });
        // More pages for the current user ask again from page2. The last page stores page3 in that
        // user's preferences, and another user's page asks nothing.
        updates("LocalUser", "page2", true);
        updates("LocalUser", "page3", false);
        updates("SomeoneElse", "page9", true);
        assertEquals(Arrays.asList("page2"), asked);
        assertEquals("page3", activity.getSharedPreferences("LocalUser", Context.MODE_PRIVATE).getString("offset", null));

        // a purchase by another account switches to it and asks for its updates from its own offset
        activity.getSharedPreferences("SomeoneElse", Context.MODE_PRIVATE).edit().putString("offset", "page5").commit();
        // A purchase answer from another user makes that user current and asks for updates from
        // the offset stored under that user.
        bought("SomeoneElse", PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        assertEquals("SomeoneElse", bfgPurchase.sharedInstance().getCurrentUser());
        assertEquals(Arrays.asList("page2", "page5"), asked);
    }

    @Test
    public void productIdRules() {
        // Without a suffix, only lowercasing applies. convertProductID strips .google from
        // gold.google but keeps it on ceunlock.google, and null stays null.
        assertEquals("ceunlock_full", InAppPurchaseManager.makeProductId("ceunlock_Full"));
        assertEquals("gold", InAppPurchaseManager.convertProductID(new NSNotification("n", "gold.google")));
        assertEquals("ceunlock.google", InAppPurchaseManager.convertProductID(new NSNotification("n", "ceunlock.google")));
        assertNull(InAppPurchaseManager.convertProductID(new NSNotification("n", null)));
    }

    @Test
    public void activatePausesAndResumesTheServices() {
        ShadowLog.clear();
        assertTrue(Host.call(main, "Activate", false).getAsBool());
        assertTrue(Host.call(main, "Activate", true).getAsBool());
        // Activate false pauses and Activate true resumes, each logged with the manager's class
        // name, and Apptentive logs one line for each.
        assertEquals(Arrays.asList("pause class " + InAppPurchaseManager.class.getName(),
                "resume class " + InAppPurchaseManager.class.getName()), messages("bfgManager"));
        assertEquals(2, messages("Apptentive").size());
    }

    @Test
    public void windowOrientationAndDebugLog() {
        Host.call(main, "DisableSleep", true);
        // DisableSleep sets or clears only FLAG_KEEP_SCREEN_ON in the window flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Host.call(main, "DisableSleep", false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Host.call(main, "MaintainOrientation");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Host.call(main, "DebugLog", "hole 7");
        assertEquals(Arrays.asList("hole 7"), messages("FairwaySolitaire"));
    }

    @Test
    public void adsMoreGamesAndNewsletter() {
        ShadowLog.clear();
        Host.call(main, "ShowAds");
        Host.call(main, "HideAds");
        // ShowAds logs startAds 0 and HideAds logs stopAds.
        assertEquals(Arrays.asList("startAds 0", "stopAds"), messages("bfgManager"));
        Host.call(main, "ShowMoreGames");
        assertEquals(Arrays.asList("GDN_FINISHED GDN_FINISHED"), Host.events(main));
        // While the wrapper has an activity, ShowISplash dispatches nothing; clearing the activity
        // makes it dispatch iSPLASH_FAIL.
        Host.call(main, "ShowISplash");
        assertEquals(Collections.emptyList(), Host.events(main));
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(null);
        Host.call(main, "ShowISplash");
        assertEquals(Arrays.asList("iSPLASH_FAIL iSPLASH_FAIL"), Host.events(main));
    }

    @Test
    public void rateFeedbackAndTellAFriend() {
        Host.call(main, "RateGame");
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // RateGame opens the store page of this package through a market URI.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        Host.call(main, "SendFeedback");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Host.call(main, "TellAFriend", "Play Fairway", "<b>fun</b>");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Play Fairway", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With activity checking on, Robolectric throws when no activity matches an intent, so the
        // second TellAFriend dispatches TELL_A_FRIEND_FAIL.
        shadowOf(activity.getApplication()).checkActivities(true);
        Host.call(main, "TellAFriend", "Play Fairway", "<b>fun</b>");
        assertEquals(Arrays.asList("TELL_A_FRIEND_FAIL TELL_A_FRIEND_FAIL"), Host.events(main));
    }

    @Test
    public void activityResultReachesThePurchaseService() {
        // The wrapper passes the request code and the result (RESULT_OK is -1) on to the purchase
        // service, which logs both.
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(messages("bfgPurchase").contains("handleActivityResult 1001 -1"));
    }

    /**
     * Collects, in log order, the messages of every log line with the given tag.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
