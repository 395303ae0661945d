/*
 * Schedules local notifications for a Unity game and posts them when they fire. SendNotification
 * packs every notification field into the extras of a broadcast Intent aimed at this receiver and
 * hands it to AlarmManager under a PendingIntent keyed by the notification id. When the alarm goes
 * off, onReceive reads those extras back, builds the notification and posts it under the same id.
 * CancelNotification and CancelAll remove alarms that have not fired yet, while ClearAll removes
 * notifications already shown. The static methods read UnityPlayer.currentActivity, so they need a
 * running Unity activity.
 */
package com.telratro.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityNotificationManager extends BroadcastReceiver {
    private static final String TAG = "UnityNotification";
    private static final String unityClassDefault = "com.unity3d.player.UnityPlayerActivity";

    /**
     * Rebuilds a PendingIntent that matches the scheduled one: matching uses the request code and
     * the Intent's target class but ignores extras, so a bare Intent for this receiver with the
     * same id finds the alarm set by SendNotification. A notification already posted under that id
     * stays visible.
     */
    public static void CancelNotification(int id) {
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, new Intent(activity, UnityNotificationManager.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            pendingIntent.cancel();
            Log.d(TAG, "Cancel notification " + id);
        }
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Only ids 0 to 31 are cancelled; alarms scheduled under any other id keep running.
     */
    public static void CancelAll() {
        Log.d(TAG, "Cancel all notifications");
        for (int i = 0; i < 32; i++) {
            CancelNotification(i);
        }
    }

    /**
     * Removes every notification this app has posted but leaves scheduled alarms in place, so they
     * can still post later.
     */
    public static void ClearAll() {
        Activity activity = UnityPlayer.currentActivity;
        NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        Log.d(TAG, "Clear all notifications");
    }

    /**
     * delay is in milliseconds from now, so 60000 fires about one minute later. smallBitmap is an
     * index into the icon switch in onReceive, bigBitmap a Base64 image and activity the class
     * name opened on tap. Scheduling again with the same id replaces the earlier alarm and,
     * through FLAG_UPDATE_CURRENT, its extras.
     */
    public static void SendNotification(int id, long delay, String title, String message, int smallBitmap, String bigBitmap, String ticker, boolean sound, boolean vibrate, String activity) {
        Activity context = UnityPlayer.currentActivity;
        Intent notificationIntent = new Intent(context, UnityNotificationManager.class);
        notificationIntent.putExtra("ticker", ticker);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("smallBitmap", smallBitmap);
        notificationIntent.putExtra("bigBitmap", bigBitmap);
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("sound", sound);
        notificationIntent.putExtra("vibrate", vibrate);
        notificationIntent.putExtra("activity", activity);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Time spent asleep counts and the device wakes to deliver. Alarms do not survive a reboot.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay + SystemClock.elapsedRealtime(), pendingIntent);
        Log.d(TAG, "Scheduled notification " + id + " after " + delay + "ms");
    }

    /**
     * Runs when an alarm from SendNotification fires and works only from the Intent's extras.
     * Missing extras default to icon index 0, id 0 and no sound or vibration.
     */
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received notification");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String ticker = intent.getStringExtra("ticker");
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        int smallBitmap = intent.getIntExtra("smallBitmap", 0);
        String bigBitmap = intent.getStringExtra("bigBitmap");
        String activityName = intent.getStringExtra("activity");
        boolean sound = intent.getBooleanExtra("sound", false);
        boolean vibrate = intent.getBooleanExtra("vibrate", false);
        int id = intent.getIntExtra("id", 0);

        // Fall back to the default Unity activity when the requested one is missing
        Class<?> activityClass;
        try {
            // Class.forName throws NullPointerException when no activity name was sent, so that
            // case is caught with ClassNotFoundException; if the default Unity activity is also
            // absent, nothing is posted.
            activityClass = Class.forName(activityName);
        } catch (ClassNotFoundException | NullPointerException e) {
            Log.d(TAG, "Unable to find App class name " + activityName);
            try {
                activityClass = Class.forName(unityClassDefault);
            } catch (ClassNotFoundException e1) {
                Log.d(TAG, "Unable to find App class name " + unityClassDefault);
                return;
            }
        }
        Log.d(TAG, "Start check if class exists: " + unityClassDefault + " and " + activityName);
        if (activityClass != null) {
            Log.d(TAG, "Notification for class " + activityClass.getName());
            Intent activityIntent = new Intent(context, activityClass);
            // The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start one; CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of
            // stacking a new one.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 is shared by every notification, so with FLAG_UPDATE_CURRENT all of
            // them reuse one PendingIntent for the tap action.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);
            // setAutoCancel removes the notification once the user taps it.
            builder.setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .setContentTitle(title).setContentText(message);
            // An empty or missing ticker is skipped rather than set.
            if (ticker != null && ticker.length() > 0) {
                builder.setTicker(ticker);
            }
            // Indexes 0 to 10 map to the drawables in R. Any other value falls back to cat_i, as
            // a notification without a small icon can't be posted.
            switch (smallBitmap) {
                case 0:
                    builder.setSmallIcon(R.drawable.cat_i);
                    break;
                case 1:
                    builder.setSmallIcon(R.drawable.check_i);
                    break;
                case 2:
                    builder.setSmallIcon(R.drawable.chest_i);
                    break;
                case 3:
                    builder.setSmallIcon(R.drawable.crystal_i);
                    break;
                case 4:
                    builder.setSmallIcon(R.drawable.flash_i);
                    break;
                case 5:
                    builder.setSmallIcon(R.drawable.i_i);
                    break;
                case 6:
                    builder.setSmallIcon(R.drawable.lamp_i);
                    break;
                case 7:
                    builder.setSmallIcon(R.drawable.plane_i);
                    break;
                case 8:
                    builder.setSmallIcon(R.drawable.tank_i);
                    break;
                case 9:
                    builder.setSmallIcon(R.drawable.target_i);
                    break;
                case 10:
                    builder.setSmallIcon(R.drawable.train_i);
                    break;
                default:
                    Log.d(TAG, "Unable to find small icon with id=" + smallBitmap);
                    builder.setSmallIcon(R.drawable.cat_i);
                    break;
            }
            // The large icon arrives as a Base64-encoded image
            try {
                // Any failure while decoding is logged, and the notification is still posted
                // without a large icon.
                byte[] bitmapBytes = Base64.decode(bigBitmap, Base64.DEFAULT);
                builder.setLargeIcon(BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length));
            } catch (Exception e) {
                Log.d(TAG, "Unable to load big icon: " + e.getMessage());
            }
            if (sound) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (vibrate) {
                // The pattern waits 300 ms, then vibrates for 300 ms.
                builder.setVibrate(new long[]{300L, 300L});
            }
            // Posting under the id from the extras replaces any notification already shown with
            // that id. builder.build() exists only from Jelly Bean on, so older versions use
            // getNotification().
            notificationManager.notify(id, Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? builder.getNotification() : builder.build());
        } else {
            Log.d(TAG, "Unable to find App class name " + activityName + " and " + unityClassDefault);
        }
    }
}
