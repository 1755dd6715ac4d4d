package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request: how often and how accurately fixes come.
 */
public final class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval;

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    // the fused provider here always asks both GPS and network, as high accuracy does
    public LocationRequest setPriority(int priority)
    {
        return this;
    }

    public LocationRequest setInterval(long millis)
    {
        mInterval = millis;
        return this;
    }

    public long getInterval()
    {
        return mInterval;
    }
}
