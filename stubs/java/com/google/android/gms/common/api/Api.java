package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API that a GoogleApiClient is built with.
 */
public final class Api
{
}
