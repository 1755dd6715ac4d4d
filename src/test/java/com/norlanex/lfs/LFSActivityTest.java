/*
 * Runs LFSActivity and AutoStartActivity under Robolectric and checks what they hand on at each
 * lifecycle step. Calls the game receives on the GL thread or via billing worker threads land
 * later, so those tests wait with Device.waitFor or waitForGame while the main looper runs; calls
 * made on the main thread are asserted at once. The emulator flag is static and is reset before
 * every test.
 */
package com.norlanex.lfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.android.vending.billing.StandInBillingService;
import com.norlanex.lfs.application.ApplicationUtility;
import com.norlanex.lfs.intent.NativeIntent;
import com.norlanex.lfs.systeminformation.SystemInformation;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LFSActivityTest
{
    // AutoStartActivity marks the Garena emulator for the whole process: each test starts unmarked
    @Before
    public void unmarkGarenaEmulator() throws Exception
    {
        // A static field, so setBoolean takes null as its target.
        Field marked = SystemInformation.class.getDeclaredField("mGarenaEmulatorEnabled");
        marked.setAccessible(true);
        marked.setBoolean(null, false);
    }

    @Test
    public void autoStartMarksTheGarenaEmulatorAndHandsOverAfterItsStay()
    {
        AutoStartActivity launcher = Robolectric.buildActivity(AutoStartActivity.class).create().get();
        assertEquals(1, ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildCount());
        assertTrue(SystemInformation.isGarenaEmulatorEnabled());
        // Nothing starts after 999 ms and the handover happens on the next millisecond, pinning
        // the stay at exactly one second.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(LFSActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void startLoadsTheGameAndSetsUpItsServices()
    {
        // Installed before setup so IabHelper's service lookup and bind find it when the activity
        // starts.
        Device.installBillingService(new StandInBillingService(RuntimeEnvironment.getApplication()));
        LFSActivity activity = Robolectric.buildActivity(LFSActivity.class).setup().get();
        assertTrue(Device.gameGot("nativeSetApkPath(" + activity.getApplicationInfo().sourceDir + ")"));
        assertTrue(Device.logged("GarenaSDK", "GGPlatform initialized"));
        assertTrue(Device.logged("GarenaSDK", "GGMobilePaymentPlatform initialized for GARENA_APP_ID"));
        // The inventory query runs on a worker thread and logs on the main looper, so this polls
        // rather than asserting once.
        Device.waitFor(() -> Device.logged("LfsBilling", "Query inventory was successful."));
    }

    @Test
    public void missingPlayServicesShowOneErrorDialog()
    {
        ActivityController<LFSActivity> controller = Robolectric.buildActivity(LFSActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without Play Services a dialog appears; resuming while it still shows must not open a
        // second one, but after dismissal the next resume shows it again.
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.dismiss();
        controller.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void playServicesOrTheGarenaEmulatorShowNoDialog()
    {
        Device.installPlayServices();
        LFSActivity activity = Robolectric.buildActivity(LFSActivity.class).setup().get();
        // Installed Play Services pass the check; once the emulator flag is set the check is false
        // yet still shows no dialog.
        assertTrue(activity.checkGooglePlayServices());
        SystemInformation.setGarenaEmulatorEnable();
        assertFalse(activity.checkGooglePlayServices());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newIntentHandsItsUriToTheGameOnTheGLThread()
    {
        ActivityController<LFSActivity> controller =
            Robolectric.buildActivity(LFSActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lfs://start"))).setup();
        assertEquals("lfs://start", NativeIntent.getCurrentURI());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lfs://open?item=1")));
        // The first intent's URI is readable right after setup, while a new intent's URI reaches
        // the game on the GL thread and has to be waited for.
        Device.waitForGame("nativeOnOpenURI(lfs://open?item=1)");
    }

    @Test
    public void currentUriIsNullWithoutOne()
    {
        Robolectric.buildActivity(LFSActivity.class).setup();
        assertNull(NativeIntent.getCurrentURI());
    }

    @Test
    public void backKeyGoesToTheGLViewAndTheActivityStays()
    {
        LFSActivity activity = Robolectric.buildActivity(LFSActivity.class).setup().get();
        // The key is consumed here and delivered on the GL thread, and the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Device.waitForGame("nativeKeyDown(" + KeyEvent.KEYCODE_BACK + ")");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void trimMemoryHandsTheLevelToTheGame()
    {
        LFSActivity activity = Robolectric.buildActivity(LFSActivity.class).setup().get();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(Device.gameGot("nativeOnTrimMemory(" + ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW + ")"));
    }

    @Test
    public void exitEndsTheProcessAtTheNextPause()
    {
        ActivityController<LFSActivity> controller = Robolectric.buildActivity(LFSActivity.class).setup();
        ApplicationUtility.exit();
        // exit alone kills nothing; the process ends only when the activity pauses.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        controller.pause();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
