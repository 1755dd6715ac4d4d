/*
 * Connecting here only checks, on the main thread, whether the Play services package is installed,
 * and addApi ignores its argument, unlike Play services, which binds to its service and records
 * each API a client uses.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stand-in for Google Play services' API client: connecting succeeds when Play services is on
 * the device and fails with its status otherwise; the result arrives on the main thread.
 */
public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final Context mContext;
        private ConnectionCallbacks mConnectionCallbacks;
        private OnConnectionFailedListener mOnConnectionFailedListener;

        public Builder(Context context)
        {
            mContext = context;
        }

        public Builder addApi(Api api)
        {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            mConnectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            mOnConnectionFailedListener = listener;
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private boolean mConnected = false;

    private GoogleApiClient(Builder builder)
    {
        mBuilder = builder;
    }

    public Context getContext()
    {
        return mBuilder.mContext;
    }

    public boolean isConnected()
    {
        return mConnected;
    }

    public void connect()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mBuilder.mContext);
                if (status == ConnectionResult.SUCCESS)
                {
                    mConnected = true;
                    mBuilder.mConnectionCallbacks.onConnected(null);
                }
                else
                {
                    mBuilder.mOnConnectionFailedListener.onConnectionFailed(new ConnectionResult(status));
                }
            }
        });
    }

    public void disconnect()
    {
        mConnected = false;
    }
}
