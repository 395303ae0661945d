/*
 * Runs the plug-in under Robolectric from a Unity player activity, calling each entry point in the
 * order a game would and printing the results. The ad part relies on ordering: SDK.init loads an
 * ad, ShowAd records a start intent, and the example builds that activity itself and clicks its
 * close button. The notification part schedules an alarm, fires it by hand, idles the main looper
 * so the notification is posted, and then cancels and clears.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.telratro.notifications.UnityNotificationManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.telratro.sdk.TelratroInterstitialActivity;
import org.telratro.wazzappssdkunity.SDK;

/**
 * The start: plays Unity's part, which can't run here. It calls each entry point of the plug-in
 * once as a game's scripts would, and prints what the game receives and what the plug-in logs.
 * Not part of the test run: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Sends Android log output to stdout so the plug-in's log lines appear alongside the
        // prints.
        ShadowLog.stream = System.out;
        // Creating this activity sets UnityPlayer.currentActivity in its onCreate.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        SDK sdk = SDK.init(false, "example-app-key");
        System.out.println("isAdReady: " + sdk.isAdReady());
        sdk.ShowAd();
        // Robolectric only records started activities, so the intent ShowAd started is turned into
        // a real activity here.
        Activity ad = Robolectric.buildActivity(TelratroInterstitialActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ViewGroup adLayout = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 is the close button that SavedLayout added after the image. Clicking it finishes
        // the ad and reloads, so the next print shows true.
        adLayout.getChildAt(1).performClick();
        System.out.println("isAdReady after closing: " + sdk.isAdReady());

        sdk.LoadButton();
        // Called after LoadButton, as in SDKTest, where this opens the see-also link with
        // ACTION_VIEW.
        sdk.RunButtonAction();
        System.out.println("Button opened: " + shadowOf(game).getNextStartedActivity());
        sdk.SendEvent("level_complete", "3", "stars");
        System.out.println("Country: " + SDK.getCountryFromNetwork());

        // Schedules notification 1 a minute ahead. The next line sends its alarm directly instead
        // of waiting.
        UnityNotificationManager.SendNotification(1, 60000, "Chest", "Your chest is ready", 2, null, "Ready!", true, true, "com.unity3d.player.UnityPlayerActivity");
        shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        // Delivery runs on the paused main looper, so idling it lets the notification post before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(notifications).getNotification(1);
        System.out.println("Posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " - "
                + posted.extras.getString(Notification.EXTRA_TEXT) + " " + posted);
        UnityNotificationManager.CancelNotification(1);
        UnityNotificationManager.CancelAll();
        UnityNotificationManager.ClearAll();
        // Reports how many notifications remain after the cancels and ClearAll.
        System.out.println("Shown after ClearAll: " + shadowOf(notifications).size());
    }
}
