package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result: the status of Play services on the device.
 */
public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mStatusCode;

    public ConnectionResult(int statusCode)
    {
        mStatusCode = statusCode;
    }

    public int getErrorCode()
    {
        return mStatusCode;
    }
}
