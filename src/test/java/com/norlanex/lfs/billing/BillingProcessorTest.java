/*
 * Each test starts LFSActivity with a PaidStore installed as the billing service and waits until
 * the inventory query has logged success. It then drives the BillingProcessor singleton and checks
 * the game event strings it expects. Purchases go through purchaseScreenAnswers, which requests
 * billing, captures the purchase screen that the activity started for a result, and answers it
 * with a chosen result code and data. PaidStore makes a fresh key pair for each instance, so its
 * signatures cannot match the key the activity's billing code was built with.
 */
package com.norlanex.lfs.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.norlanex.lfs.Device;
import com.norlanex.lfs.LFSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BillingProcessor as LFSActivity sets it up, against the Play billing stand-in; its events reach
 * the game.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingProcessorTest
{
    /**
     * receiveResult sends the answer back under whatever request code the activity started the
     * purchase screen with.
     */
    private static final int REQUEST = 1001;
    private PaidStore store;
    private LFSActivity activity;

    @Before
    public void startGame() throws Exception
    {
        store = new PaidStore(RuntimeEnvironment.getApplication());
        // The escaped quotes in the description check that the OnAvailableProducts event escapes
        // them again as \" inside its JSON.
        store.addProduct("coins_100", "100 coins", "A bag of \"coins\"", "$0.99");
        Device.installBillingService(store);
        activity = Robolectric.buildActivity(LFSActivity.class).setup().get();
        // Waiting on this log line means setup and the first inventory query are done before any
        // test calls BillingProcessor.
        Device.waitFor(() -> Device.logged("LfsBilling", "Query inventory was successful."));
    }

    private void purchaseScreenAnswers(int resultCode, Intent data)
    {
        BillingProcessor.getInstance().requestBilling("coins_100", REQUEST);
        // This removes the purchase screen's intent from the shadow's queue;
        // StandInBillingService.getBuyIntent put the sku extra on it.
        Intent purchaseScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("coins_100", purchaseScreen.getStringExtra("sku"));
        shadowOf(activity).receiveResult(purchaseScreen, resultCode, data);
    }

    @Test
    public void productListHasTheStoresDetailsAndTestIds()
    {
        // Of the three ids, only coins_100 is in the catalogue. The expected event still lists
        // android.test.purchased, with Test, Desc and $1.00 that the store never supplied, and it
        // drops unknown_item.
        BillingProcessor.getInstance().getAvailableProducts("coins_100,android.test.purchased,unknown_item");
        assertTrue(Device.gameGot("nativeOnDispatchEvent(OnAvailableProducts, {\"products\": ["
            + "{\"ProductId\": \"coins_100\",\"Title\": \"100 coins\",\"Description\": \"A bag of \\\"coins\\\"\",\"Price\": \"$0.99\"},"
            + "{\"ProductId\": \"android.test.purchased\",\"Title\": \"Test\",\"Description\": \"Desc\",\"Price\": \"$1.00\"}]})"));
    }

    @Test
    public void cancelledPurchase()
    {
        // cancelled() carries RESPONSE_CODE 1, the user-cancelled code.
        purchaseScreenAnswers(Activity.RESULT_CANCELED, StandInBillingService.cancelled());
        assertTrue(Device.gameGot("nativeOnDispatchEvent(OnPurchaseCancelled, coins_100)"));
    }

    @Test
    public void paidPurchaseThatTheKeyDoesNotVerifyIsAnError() throws Exception
    {
        // The purchase is paid and properly signed, but with PaidStore's own key, so verification
        // fails, and the empty getPurchases shows nothing was recorded.
        purchaseScreenAnswers(Activity.RESULT_OK, store.paid(PaidStore.purchase("coins_100", "t1")));
        assertTrue(Device.gameGot("nativeOnDispatchEvent(OnPurchaseError, coins_100)"));
        assertEquals("", BillingProcessor.getInstance().getPurchases());
    }

    @Test
    public void consumingAnItemNotOwnedIsAnError()
    {
        BillingProcessor.getInstance().consumePurchase("coins_100");
        // Nothing is owned in this store, so the consume can only end in the error event.
        Device.waitForGame("nativeOnDispatchEvent(OnConsumeError, coins_100)");
    }

    @Test
    public void nothingOwned()
    {
        // With nothing owned, the three getters give an empty string, an empty array and a null
        // signature.
        assertEquals("", BillingProcessor.getInstance().getPurchases());
        assertArrayEquals(new String[0], BillingProcessor.getInstance().getPurchasesInArray());
        assertNull(BillingProcessor.getInstance().getPurchaseSignature("coins_100"));
    }
}
