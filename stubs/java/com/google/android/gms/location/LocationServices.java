package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' location API. The fused location provider hands on to
 * android.location.LocationManager: its GPS and network providers give the fixes.
 */
public final class LocationServices
{
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final class FusedLocationProviderApi
    {
        private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener)
        {
            LocationManager manager = locationManager(client);
            android.location.LocationListener forward = new android.location.LocationListener()
            {
                public void onLocationChanged(Location location)
                {
                    listener.onLocationChanged(location);
                }

                public void onStatusChanged(String provider, int status, Bundle extras)
                {
                }

                public void onProviderEnabled(String provider)
                {
                }

                public void onProviderDisabled(String provider)
                {
                }
            };
            removeLocationUpdates(client, listener);
            mListeners.put(listener, forward);
            // Each fix from either provider reaches the listener as it comes, without fusing, so
            // updates can arrive about twice per interval, and a device that lacks either provider
            // makes LocationManager throw, which the fused API does not.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward, Looper.getMainLooper());
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0, forward, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
        {
            LocationManager manager = locationManager(client);
            android.location.LocationListener forward = mListeners.remove(listener);
            if (forward != null)
            {
                manager.removeUpdates(forward);
            }
        }

        // as the real API does, a client that isn't connected can't be used
        private static LocationManager locationManager(GoogleApiClient client)
        {
            if (!client.isConnected())
            {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
