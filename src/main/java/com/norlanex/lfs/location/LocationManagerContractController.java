/*
 * Drives fused location updates from Google Play services on the UI thread and reports to native
 * code through three callbacks. Starting builds one GoogleApiClient and connects it. The
 * connection callback optionally runs a mock-location check, requests high-accuracy updates, and
 * then checks that a GPS or network provider is on. Each fix goes to native code as floats. A
 * suspension, an exception or a disabled provider stops updates and sends the disabled-service
 * callback. Stopping removes the listener and disconnects, and the same client is reused on the
 * next start.
 */
package com.norlanex.lfs.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.norlanex.lfs.LFSActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public final class LocationManagerContractController {
    /**
     * Created eagerly; getInstance also creates one lazily if this field is null.
     */
    private static LocationManagerContractController instance = new LocationManagerContractController();
    
    private LocationManagerContractController() {
    }

    public static LocationManagerContractController getInstance() {
        if (LocationManagerContractController.instance == null) {
            LocationManagerContractController.instance = new LocationManagerContractController();
        }
        return LocationManagerContractController.instance;
    }

    //////////////////////////
    // C++ to Java behavior
    ////
    private boolean _useMockLocationCheck = false;
    
    public void startUpdatingLocation(boolean useMockLocationCheck) {
        this._useMockLocationCheck = useMockLocationCheck;
        // Client creation and connect run on the UI thread, so the native caller returns before
        // the connection is attempted.
        LFSActivity.getActivity().runOnUiThread(
            new Runnable() {
                public void run() {
                    // The client is built once and kept, so repeated starts reconnect the same
                    // client with the same callbacks.
                    if (_googleApiClient == null) {
                        _googleApiClient = new GoogleApiClient.Builder(LFSActivity.getActivity())
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(mConnectionCallbacks)
                            .addOnConnectionFailedListener(mOnConnectionFailedListener)
                            .build();
                    }
                    try {
                        _googleApiClient.connect();
                    } catch (Exception e) {
                        _googleApiClient.disconnect();
                        LocationManagerContractController.nativeDisabledLocationServiceCallbackFunction();
                    }
                }
            }
        );
    }

    public void stopUpdatingLocation() {
        LFSActivity.getActivity().runOnUiThread(
            new Runnable() {
                public void run() {
                    try {
                        // Removes the shared listener before disconnecting, so no further fixes
                        // are delivered.
                        LocationServices.FusedLocationApi.removeLocationUpdates(_googleApiClient, _locationListener);
                        _googleApiClient.disconnect();
                    } catch (Exception e) {
                        _googleApiClient.disconnect();
                        LocationManagerContractController.nativeDisabledLocationServiceCallbackFunction();
                    }
                }
            }
        );
    }

    /**
     * Returns true when the ALLOW_MOCK_LOCATION setting is non-zero. When it is 0, which is also
     * the value used if the setting is unset, the answer comes from isRooted.
     */
    public boolean isUsingMockLocation() {
        boolean isMock = true;
        if (Settings.Secure.getInt(LFSActivity.getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 0) {
            isMock = isRooted();
        }
        return isMock;
    }

    // Treats the device as rooted if "su" can be run or the su package is installed
    private boolean isRooted() {
        // Starts true and becomes false only when both running su and looking up the su package
        // throw.
        boolean isRooted = true;
        try {
            Process process = Runtime.getRuntime().exec("su");
            process.destroy();
        } catch (Exception e) {
            try {
                LFSActivity.getActivity().getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
            } catch (Exception e1) {
                isRooted = false;
            }
        }
        return isRooted;
    }

    private GoogleApiClient _googleApiClient;
    private final LocationListener _locationListener = new LocationListener(){
        public void onLocationChanged(Location location) {
            // Coordinates are narrowed from double to float, which keeps about seven significant
            // digits, before being passed to native code with success set to true.
            float latitude = (float)location.getLatitude();
            float longitude = (float)location.getLongitude();
            LocationManagerContractController.nativeLocationRequestCallbackFunction(true, latitude, longitude);
        }
    };
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        public void onConnected(Bundle bundle) {
            // When the check was requested and mock location is detected, native code is told and
            // no updates are requested, but the client stays connected.
            if (_useMockLocationCheck && isUsingMockLocation()) {
                LocationManagerContractController.nativeUsedMockLocationServiceCallbackFunction();
                return;
            }
            // An interval of 0 asks for high-accuracy updates as fast as the provider can deliver
            // them.
            LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(0);
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(_googleApiClient, request, _locationListener);
            } catch (Exception e) {
                LocationManagerContractController.this.stopUpdatingLocation();
                LocationManagerContractController.nativeDisabledLocationServiceCallbackFunction();
                return;
            }
            // Updates are already requested at this point; if neither the GPS nor the network
            // provider is enabled, they are stopped again and reported as disabled.
            LocationManager lm = (LocationManager)LFSActivity.getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                LocationManagerContractController.this.stopUpdatingLocation();
                LocationManagerContractController.nativeDisabledLocationServiceCallbackFunction();
            }
        }
        // A suspended connection is treated like a disabled service: updates stop and native code
        // is notified.
        public void onConnectionSuspended(int cause) {
            LocationManagerContractController.this.stopUpdatingLocation();
            LocationManagerContractController.nativeDisabledLocationServiceCallbackFunction();
        }
    };
    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Reports failure with zero coordinates through the same callback that carries fixes,
            // then stops updates.
            LocationManagerContractController.nativeLocationRequestCallbackFunction(false, 0, 0);
            LocationManagerContractController.this.stopUpdatingLocation();
        }
    };

    //////////////////////////
    // Java to C++ behavior
    ////
    static public native void nativeLocationRequestCallbackFunction(final boolean isSuccess, final float latitude, final float longitude);
    static public native void nativeDisabledLocationServiceCallbackFunction();
    static public native void nativeUsedMockLocationServiceCallbackFunction();
}
