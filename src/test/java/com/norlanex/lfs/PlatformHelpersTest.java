/*
 * Each test starts a fresh LFSActivity first, since the helpers reach the running activity and
 * application context. Values are checked against what the Robolectric package, context and Build
 * report; asynchronous effects are awaited through Device.waitFor or by idling the main looper.
 */
package com.norlanex.lfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;

import com.norlanex.lfs.application.ApplicationUtility;
import com.norlanex.lfs.appsflyer.AppsFlyerJNI;
import com.norlanex.lfs.garena.Helper;
import com.norlanex.lfs.keychain.Keychain;
import com.norlanex.lfs.systeminformation.ProcessInformation;
import com.norlanex.lfs.systeminformation.SystemInformation;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The helpers that the game's native code calls, with LFSActivity running.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformHelpersTest
{
    private Application application;
    private LFSActivity activity;

    @Before
    public void startGame()
    {
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(LFSActivity.class).setup().get();
    }

    @Test
    public void appInfoAndFoldersComeFromThePackageAndContext() throws Exception
    {
        // Package name and both version strings come from the test manifest.
        assertEquals("com.norlanex.lfs", ApplicationUtility.getPackageName());
        assertEquals("1.0", ApplicationUtility.getStoreVersion());
        assertEquals("1", ApplicationUtility.getServiceVersion());
        // Each folder path ends with a slash; the cache folder is a cache subfolder of the
        // external files directory, while the tmp folder is the context's cache directory.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/", ApplicationUtility.getDataDirectory());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/cache/", ApplicationUtility.getCacheDirectory());
        assertEquals(activity.getCacheDir().getAbsolutePath() + "/", ApplicationUtility.getTmpDirectory());
    }

    @Test
    public void actionViewOpensTheUrlOrTheStorePage()
    {
        assertTrue(ApplicationUtility.startActionView("https://example.com/news"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());

        assertTrue(ApplicationUtility.openOtherAppcationActionView("com.example.other", "other://home"));
        // No package com.example.other is installed here, so the started intent is the store's
        // details page for that package instead of the given URI.
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void actionViewIsFalseWhenNothingHandlesIt()
    {
        // With this set, Robolectric throws ActivityNotFoundException when no activity matches,
        // and both helpers must turn that into false.
        shadowOf(application).checkActivities(true);
        assertFalse(ApplicationUtility.startActionView("https://example.com/news"));
        assertFalse(ApplicationUtility.openOtherAppcationActionView("com.example.other", "other://home"));
    }

    @Test
    public void attributionEventsReachTheSdk()
    {
        SharedPreferences appsFlyer = application.getSharedPreferences("appsflyer-data", 0);
        AppsFlyerJNI.sendEvent("level_up", "5");
        // The event is recorded asynchronously into the SDK's shared preferences, so this polls
        // for the last event name.
        Device.waitFor(() -> "level_up".equals(appsFlyer.getString("prev_event_name", null)));
        // A plain string value is stored under event_value, while a map keeps its own keys, as the
        // price check below shows.
        assertTrue(appsFlyer.getString("prev_event_value", "").contains("\"event_value\":\"5\""));

        AppsFlyerJNI.sendEvent("purchase", Collections.singletonMap("price", "0.99"));
        Device.waitFor(() -> "purchase".equals(appsFlyer.getString("prev_event_name", null)));
        assertTrue(appsFlyer.getString("prev_event_value", "").contains("\"price\":\"0.99\""));
    }

    @Test
    public void paymentChannelIsTheManifestsSourceId()
    {
        // The channel is the source id read from the manifest, 1 here.
        assertEquals(1, Helper.getPaymentChannel());
    }

    @Test
    public void keychainWritesReadsAndClears()
    {
        assertTrue(Keychain.write("token", "abc"));
        assertEquals("abc", Keychain.read("token", "none"));
        // The value lands in the keychain shared preferences file under the same key.
        assertEquals("abc", application.getSharedPreferences("keychain", 0).getString("token", null));
        Keychain.clear();
        // After clear the default comes back, so read falls back on a missing key.
        assertEquals("none", Keychain.read("token", "none"));
    }

    @Test
    public void systemAndMemoryInformation() throws Exception
    {
        assertEquals(Build.MODEL + "(" + Build.PRODUCT + ")", SystemInformation.getDeviceModel());
        assertEquals("Android " + Build.VERSION.RELEASE, SystemInformation.getOSVersion());

        SystemInformation.setDeviceSleepable(false);
        // setDeviceSleepable posts its window change to the main thread, so the looper must run
        // before the flag is checked.
        ShadowLooper.idleMainLooper();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        SystemInformation.setDeviceSleepable(true);
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        JSONObject memory = new JSONObject(ProcessInformation.getProcessMemoryInfo());
        // The dalvik limit equals the runtime's maximum heap, and the native section must at least
        // report a free amount.
        assertEquals(Runtime.getRuntime().maxMemory(), memory.getJSONObject("dalvik").getLong("limit"));
        assertTrue(memory.getJSONObject("native").has("free"));
    }
}
