/*
 * Before each test, LFSActivity is started, then push registration, the GCM receive path and
 * NotificationDialogActivity are checked. receive broadcasts a RECEIVE intent with ticker, title
 * and text extras and idles the looper so the receiver runs. It then takes the service intent the
 * receiver started and calls GCMIntentService.onHandleIntent on it directly, since a started
 * service is only recorded, not run. showDialog opens the dialog activity with custom labels,
 * checks the dialog shows them, clicks one button and confirms the activity finishes.
 */
package com.norlanex.lfs.push_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.norlanex.lfs.Device;
import com.norlanex.lfs.LFSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push registration, GCM messages and the notification dialog, with LFSActivity running.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest
{
    private Application application;

    @Before
    public void startGame()
    {
        application = RuntimeEnvironment.getApplication();
        // The controller is dropped; the activity only has to be running for the contracts under
        // test.
        Robolectric.buildActivity(LFSActivity.class).setup();
    }

    @Test
    public void registrationGivesTheGameAnId()
    {
        Device.installPlayServices();
        PushNotificationContract.getInstance().setSenderID("123456");
        // registerDevice only reports whether registration started; the id reaches the game later.
        assertTrue(PushNotificationContract.getInstance().registerDevice());
        // The pattern accepts 36 characters of lowercase hex and hyphens, the length of a UUID
        // string in 8-4-4-4-12 form.
        Device.waitFor(() -> ShadowLog.getLogsForTag("game").stream().anyMatch(item -> item.msg.matches("nativeOnRegistered\\(true, [0-9a-f-]{36}\\)")));
    }

    @Test
    public void noRegistrationWithoutPlayServices()
    {
        PushNotificationContract.getInstance().setSenderID("123456");
        assertFalse(PushNotificationContract.getInstance().registerDevice());
    }

    private Intent receive(Intent message)
    {
        // setAction and putExtra change the caller's Intent itself, which then carries the same
        // three extras on every message.
        application.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("ticker", "News").putExtra("title", "Event").putExtra("text", "Come back"));
        // The broadcast is delivered on the main looper, so it must be idled before the started
        // service can be read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(application).getNextStartedService();
        // create() builds the service, and onHandleIntent then runs synchronously on the test
        // thread.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().get().onHandleIntent(started);
        return started;
    }

    @Test
    public void messagePostsANotificationThatOpensTheGame()
    {
        Intent started = receive(new Intent());
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Notification notification = shadowOf(application.getSystemService(NotificationManager.class)).getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("Event", shadowOf(notification).getContentTitle());
        assertEquals("Come back", shadowOf(notification).getContentText());
        assertEquals(LFSActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void dialogMessageOpensTheDialogWithDefaultLabels()
    {
        // With the dialog extra set to "true" and no labels given, the dialog activity is started
        // with the defaults Open and Close.
        receive(new Intent().putExtra("dialog", "true"));
        Intent dialog = shadowOf(application).getNextStartedActivity();
        assertEquals(NotificationDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Open", dialog.getStringExtra("positive"));
        assertEquals("Close", dialog.getStringExtra("negative"));
    }

    private NotificationDialogActivity showDialog(int button)
    {
        Intent intent = new Intent(application, NotificationDialogActivity.class).putExtra("title", "Event")
            .putExtra("text", "Come back").putExtra("positive", "Play").putExtra("negative", "Later");
        NotificationDialogActivity activity = Robolectric.buildActivity(NotificationDialogActivity.class, intent).setup().get();
        // The latest shown dialog is cast to AlertDialog so its buttons can be read and clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Event", shadowOf(dialog).getTitle());
        assertEquals("Come back", shadowOf(dialog).getMessage());
        assertEquals("Play", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(button).performClick();
        // Idling lets the click's handling run before checking that the activity is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void positiveButtonOpensTheGame()
    {
        NotificationDialogActivity activity = showDialog(DialogInterface.BUTTON_POSITIVE);
        // Only the positive button starts LFSActivity from the dialog activity.
        assertEquals(LFSActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void negativeButtonOnlyCloses()
    {
        NotificationDialogActivity activity = showDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
