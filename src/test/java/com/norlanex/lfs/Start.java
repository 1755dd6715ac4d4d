package com.norlanex.lfs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.StandInBillingService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, as a device with Google Play services and the
 * Play billing stand-in would: the launcher activity runs, hands over to LFSActivity after its stay
 * period, and LFSActivity sets up the game. The README's start command runs it; the app's log goes
 * to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Device.installPlayServices();
        StandInBillingService store = new StandInBillingService(RuntimeEnvironment.getApplication());
        store.addProduct("coins_100", "100 coins", "A bag of 100 coins", "$0.99");
        Device.installBillingService(store);

        ActivityController<AutoStartActivity> launcher = Robolectric.buildActivity(AutoStartActivity.class).setup();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent handOver = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(launcher.get().isFinishing());

        ActivityController<LFSActivity> game = Robolectric.buildActivity(LFSActivity.class, handOver).setup();
        Device.waitFor(() -> Device.logged("LfsBilling", "Query inventory finished."));
        assertTrue(LFSActivity.getActivity() == game.get() && !game.get().isFinishing());
        System.out.println("Started: " + game.get() + " is running.");
    }
}
