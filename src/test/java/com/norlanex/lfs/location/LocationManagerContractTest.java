/*
 * Before each test, the controller singleton's static field is cleared by reflection and a fresh
 * LFSActivity is started. The tests then call the static LocationManagerContract entry points and
 * check the native callbacks they expect the game to receive. simulateFix feeds a GPS Location
 * through the shadow of the activity's LocationManager and drains the main looper so listeners run
 * before any assertion. Every test except the last installs Play services first.
 */
package com.norlanex.lfs.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.norlanex.lfs.Device;
import com.norlanex.lfs.LFSActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Location through the game's entry points, with LFSActivity running; fixes come from the
 * device's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerContractTest
{
    private LFSActivity activity;
    private LocationManager locationManager;

    // the controller is a singleton whose client keeps the activity it was built with
    @Before
    public void startGame() throws Exception
    {
        // The field is cleared before the activity is built, so no controller holding an earlier
        // test's activity is reused.
        Field instance = LocationManagerContractController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(LFSActivity.class).setup().get();
        // The LocationManager is the activity's own, so its shadow both feeds fixes and switches
        // providers on or off.
        locationManager = activity.getSystemService(LocationManager.class);
    }

    private void simulateFix(double latitude, double longitude)
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fixesReachTheGameUntilStopped()
    {
        Device.installPlayServices();
        LocationManagerContract.startUpdatingLocation(false);
        // Idling lets the start request complete before the first fix is simulated.
        ShadowLooper.idleMainLooper();
        simulateFix(35.5, 139.25);
        // The doubles appear as 35.5 and 139.25 in the expected callback text.
        assertTrue(Device.gameGot("nativeLocationRequestCallbackFunction(true, 35.5, 139.25)"));

        LocationManagerContract.stopUpdatingLocation();
        ShadowLooper.idleMainLooper();
        // This fix comes after the stop, so it must not reach the game, and stopping must not
        // raise the disabled callback either.
        simulateFix(1.5, 2.5);
        assertFalse(Device.gameGot("nativeLocationRequestCallbackFunction(true, 1.5, 2.5)"));
        assertFalse(Device.gameGot("nativeDisabledLocationServiceCallbackFunction()"));
    }

    @Test
    public void disabledProvidersGiveTheDisabledCallback()
    {
        Device.installPlayServices();
        // Both GPS and network are switched off, which the test expects to produce the disabled
        // callback.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationManagerContract.startUpdatingLocation(false);
        ShadowLooper.idleMainLooper();
        assertTrue(Device.gameGot("nativeDisabledLocationServiceCallbackFunction()"));
    }

    @Test
    public void mockLocationGivesTheMockCallback()
    {
        Device.installPlayServices();
        // The mock-location setting is on and true is passed; the game is expected to get the mock
        // callback, and later fixes are not forwarded.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        LocationManagerContract.startUpdatingLocation(true);
        ShadowLooper.idleMainLooper();
        assertTrue(Device.gameGot("nativeUsedMockLocationServiceCallbackFunction()"));
        simulateFix(35.5, 139.25);
        assertFalse(Device.gameGot("nativeLocationRequestCallbackFunction(true, 35.5, 139.25)"));
    }

    @Test
    public void withoutPlayServicesTheConnectionFails()
    {
        // Without installPlayServices, the expected callback reports false with coordinates 0, 0.
        LocationManagerContract.startUpdatingLocation(false);
        ShadowLooper.idleMainLooper();
        assertTrue(Device.gameGot("nativeLocationRequestCallbackFunction(false, 0, 0)"));
    }
}
