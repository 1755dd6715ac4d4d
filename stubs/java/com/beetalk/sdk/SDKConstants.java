package com.beetalk.sdk;

/**
 * Stand-in for the Garena SDK's constants: the environments it can log in to.
 */
public final class SDKConstants
{
    public enum GGEnvironment
    {
        TEST,
        PRODUCTION
    }
}
