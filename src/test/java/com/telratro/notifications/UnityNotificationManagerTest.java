/*
 * Tests UnityNotificationManager through Robolectric's alarm and notification shadows.
 * SendNotification schedules an elapsed-realtime wakeup alarm, and sending that alarm's
 * PendingIntent and idling the main looper posts the notification, which deliver wraps. The tests
 * check the posted title, text, ticker, icons, sound, vibration and target activity; the fallbacks
 * for bad icon and activity arguments; which ids the cancel calls reach; and clearing of shown
 * notifications.
 */
package com.telratro.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationManagerTest {
    private UnityPlayerActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Shadows come from this activity's context. Creating it also sets
        // UnityPlayer.currentActivity.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = activity.getSystemService(NotificationManager.class);
    }

    /**
     * Encodes a real 8×8 PNG so the large icon decodes, in contrast to the "not Base64!" case.
     */
    private static String pngBase64() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    /** Schedules notification id and sends its alarm, as the system does when it is due. */
    private Notification deliver(int id, int smallBitmap, String bigBitmap, String activityName) throws Exception {
        UnityNotificationManager.SendNotification(id, 1000, "Chest", "Your chest is ready", smallBitmap, bigBitmap, "Ready!", true, true, activityName);
        // Each test starts with fresh shadows, so the next scheduled alarm is this notification's.
        alarms.getNextScheduledAlarm().operation.send();
        // Idling the main looper lets the broadcast that the alarm sent actually post the
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void sendNotificationSchedulesAWakeupAlarmAfterTheDelay() {
        UnityNotificationManager.SendNotification(4, 60000, "t", "m", 0, null, null, false, false, null);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Robolectric's clock stays still during the test, so the trigger is exactly now plus
        // 60000.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
    }

    @Test
    public void theAlarmPostsTheNotification() throws Exception {
        // Small-bitmap index 2 is expected to become chest_i. Sound and vibrate are both on here.
        Notification n = deliver(7, 2, pngBase64(), "org.telratro.sdk.TelratroInterstitialActivity");
        assertEquals("Chest", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ready!", n.tickerText);
        assertEquals(R.drawable.chest_i, n.getSmallIcon().getResId());
        assertNotNull(activity.getResources().getDrawable(R.drawable.chest_i, null));
        assertNotNull(n.getLargeIcon());
        assertEquals(RingtoneManager.getDefaultUri(2), n.sound);
        // The 300/300 pattern appears because the vibrate flag is true.
        assertArrayEquals(new long[]{300, 300}, n.vibrate);
        assertEquals("org.telratro.sdk.TelratroInterstitialActivity",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void badArgumentsStillPostANotification() throws Exception {
        // Index 11 ends up as cat_i, the undecodable string gives no large icon, and the unknown
        // class name falls back to UnityPlayerActivity.
        Notification n = deliver(8, 11, "not Base64!", "no.such.Activity");
        assertEquals(R.drawable.cat_i, n.getSmallIcon().getResId());
        assertNull(n.getLargeIcon());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelRemovesTheAlarmsOfIdsUpTo31() {
        // Each id gets its own alarm, told apart by request code, which the last assertion reads.
        for (int id : new int[]{1, 5, 31, 40}) {
            UnityNotificationManager.SendNotification(id, 1000, "t", "m", 0, null, null, false, false, null);
        }
        // Removes only id 1's alarm, so four alarms become three.
        UnityNotificationManager.CancelNotification(1);
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Removes ids 5 and 31 but not 40, leaving one alarm, and the request code proves it is id
        // 40's.
        UnityNotificationManager.CancelAll();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(40, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void clearAllRemovesShownNotifications() throws Exception {
        // Any posted notification will do, so the minimal arguments are used.
        deliver(3, 0, null, "no.such.Activity");
        assertEquals(1, shadowOf(notifications).size());
        UnityNotificationManager.ClearAll();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
