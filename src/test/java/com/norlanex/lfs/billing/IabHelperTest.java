/*
 * These tests exercise IabHelper without the activity. setUp installs the test's PaidStore, builds
 * a helper with a chosen public key, starts setup and waits for a result that is not a failure.
 * query runs queryInventoryAsync and waits on its result. Handing the helper store.publicKey()
 * makes the store's own signatures verify, while a signature over any other data fails with
 * IABHELPER_VERIFICATION_FAILED.
 */
package com.norlanex.lfs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.norlanex.lfs.Device;
import com.norlanex.lfs.billing.util.IabHelper;
import com.norlanex.lfs.billing.util.IabResult;
import com.norlanex.lfs.billing.util.Inventory;
import com.norlanex.lfs.billing.util.Purchase;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * IabHelper's own rules, with the key of a store that the test has paid.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest
{
    private Application application;
    private PaidStore store;

    @Before
    public void installPaidStore() throws Exception
    {
        application = RuntimeEnvironment.getApplication();
        // A new PaidStore for each test gives a fresh key pair and empty owned and signature
        // lists.
        store = new PaidStore(application);
        store.addProduct("coins_100", "100 coins", "A bag of coins", "$0.99");
    }

    private IabHelper setUp(String publicKey)
    {
        // Installing the store comes first: without an installed service, setup fails at once, as
        // the last test shows.
        Device.installBillingService(store);
        IabHelper helper = new IabHelper(application, publicKey);
        AtomicReference<IabResult> setup = new AtomicReference<IabResult>();
        helper.startSetup(setup::set);
        // Setup may report later through the service connection, so the reference is polled until
        // it is set.
        Device.waitFor(() -> setup.get() != null);
        assertFalse(setup.get().toString(), setup.get().isFailure());
        return helper;
    }

    private static AtomicReference<Inventory> query(IabHelper helper, AtomicReference<IabResult> result)
    {
        AtomicReference<Inventory> inventory = new AtomicReference<Inventory>();
        // The inventory is stored before the result, so once waitFor sees the result, the
        // inventory reference is already filled, even if it is null.
        helper.queryInventoryAsync((r, i) -> { inventory.set(i); result.set(r); });
        Device.waitFor(() -> result.get() != null);
        return inventory;
    }

    @Test
    public void verifiedPurchaseIsOwnedThenConsumedAndErased() throws Exception
    {
        String purchase = PaidStore.purchase("coins_100", "t1");
        // Signing the exact purchase JSON with the store's key makes this owned purchase pass
        // verification in the query.
        store.own(purchase, store.sign(purchase));
        IabHelper helper = setUp(store.publicKey());

        Inventory inventory = query(helper, new AtomicReference<IabResult>()).get();
        Purchase owned = inventory.getPurchase("coins_100");
        // The purchase keeps the JSON string exactly as the store returned it.
        assertEquals(purchase, owned.getOriginalJson());
        AtomicReference<IabResult> consumed = new AtomicReference<IabResult>();
        // PaidStore.consumePurchase finds token t1 in its owned list, removes the entry and its
        // signature, and returns 0.
        helper.consumeAsync(owned, (p, r) -> consumed.set(r));
        Device.waitFor(() -> consumed.get() != null);
        assertFalse(consumed.get().isFailure());
        inventory.erasePurchase(owned.getSku());
        assertTrue(inventory.getAllPurchases().isEmpty());
        assertFalse(query(helper, new AtomicReference<IabResult>()).get().hasPurchase("coins_100"));
    }

    @Test
    public void paidPurchaseVerifiesAgainstTheKeyAndABadSignatureFails() throws Exception
    {
        IabHelper helper = setUp(store.publicKey());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<IabResult> result = new AtomicReference<IabResult>();
        AtomicReference<Purchase> bought = new AtomicReference<Purchase>();
        // Request code 7 has to come back in handleActivityResult for the helper to handle the
        // answer.
        helper.launchPurchaseFlow(activity, "coins_100", 7, (r, p) -> { result.set(r); bought.set(p); });
        Intent paid = store.paid(PaidStore.purchase("coins_100", "t2"));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, paid));
        assertFalse(result.get().isFailure());
        assertEquals("t2", bought.get().getToken());

        helper.launchPurchaseFlow(activity, "coins_100", 7, (r, p) -> result.set(r));
        // The same Intent is reused with its signature swapped for one over other data, so the
        // purchase JSON no longer matches its signature.
        paid.putExtra("INAPP_DATA_SIGNATURE", store.sign("something else"));
        // Code 8 does not match the pending flow's 7, so the helper returns false. The call with 7
        // then handles the answer and reports the verification failure.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, paid));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, paid));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, result.get().getResponse());

        String forged = PaidStore.purchase("coins_100", "t3");
        // Only purchases passed to own are listed. This forged entry's bad signature makes the
        // whole query fail with a null inventory.
        store.own(forged, store.sign("something else"));
        AtomicReference<IabResult> queried = new AtomicReference<IabResult>();
        assertNull(query(helper, queried).get());
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, queried.get().getResponse());
    }

    @Test
    public void setupFailsWithoutABillingServiceOrItsBinder()
    {
        AtomicReference<IabResult> noService = new AtomicReference<IabResult>();
        // With no service installed, the unavailable result is set synchronously, so no wait is
        // needed here.
        new IabHelper(application, store.publicKey()).startSetup(noService::set);
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, noService.get().getResponse());

        // Installing null makes setup report through its asynchronous path, hence the waitFor, but
        // with the same unavailable code.
        Device.installBillingService(null);
        AtomicReference<IabResult> noBinder = new AtomicReference<IabResult>();
        new IabHelper(application, store.publicKey()).startSetup(noBinder::set);
        Device.waitFor(() -> noBinder.get() != null);
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, noBinder.get().getResponse());
    }
}
