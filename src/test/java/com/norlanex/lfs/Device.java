package com.norlanex.lfs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part on the Robolectric device: what is installed beside the app, and waiting while
 * the app's own threads (GL, billing, AsyncTask) run.
 */
public final class Device
{
    public static void installPlayServices()
    {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /**
     * Installs a billing service where IabHelper looks for Google Play's: the package manager
     * resolves its bind intent and binding it hands over this binder.
     */
    public static void installBillingService(IBinder service)
    {
        Application application = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(StandInBillingService.BIND_ACTION).setPackage(StandInBillingService.PACKAGE);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = StandInBillingService.PACKAGE;
        resolveInfo.serviceInfo.name = StandInBillingService.class.getName();
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, resolveInfo);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName(StandInBillingService.PACKAGE, StandInBillingService.class.getName()), service);
    }

    /**
     * Runs the main looper until the condition holds, at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > deadline)
            {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    public static boolean logged(String tag, String message)
    {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    /**
     * Whether the game's native library got this call, as its stand-in logs it.
     */
    public static boolean gameGot(String call)
    {
        return logged("game", call);
    }

    public static void waitForGame(final String call)
    {
        waitFor(() -> gameGot(call));
    }
}
