package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the GCM client of Google Play services. There is no GCM server here: a
 * registration id is issued on the device, one for each app and sender.
 */
public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context mContext;

    private GoogleCloudMessaging(Context context)
    {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String getMessageType(Intent intent)
    {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException
    {
        checkPlayServices();
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
        {
            throw new IOException("INVALID_SENDER");
        }
        // The id is a UUID derived from the package name and sender ids, so the same inputs give
        // the same id, while real GCM gets its id from Google's servers.
        String app = mContext.getPackageName() + ":" + String.join(",", senderIds);
        return UUID.nameUUIDFromBytes(app.getBytes()).toString();
    }

    public void unregister() throws IOException
    {
        checkPlayServices();
    }

    private void checkPlayServices() throws IOException
    {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS)
        {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }
}
