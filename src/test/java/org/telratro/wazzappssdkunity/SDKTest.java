/*
 * Tests the Unity-facing SDK class. UnitySendMessage logs "object.method(message)" under the
 * "Unity" tag, and TelratroServer logs each event under its own tag, so both are read back from
 * ShadowLog. Each test builds the Unity player activity first and then calls SDK.init in test
 * mode, which already loads an ad.
 */
package org.telratro.wazzappssdkunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.telratro.sdk.TelratroInterstitialActivity;
import org.telratro.sdk.WazzAdvertising;

@RunWith(RobolectricTestRunner.class)
public class SDKTest {
    private UnityPlayerActivity activity;
    private SDK sdk;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        sdk = SDK.init(true, "app-key");
    }

    /** The last message that Unity received with this method. */
    private static String unityMessage(String method) {
        String message = null;
        // Scans every log entry and keeps the last match. It returns null if none matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnityTelratroSDKPlugin." + method + "(")) {
                // Takes the text after the first "(" and drops the final ")". For example,
                // "UnityTelratroSDKPlugin.MessageHandler(ad_closed)" gives "ad_closed", and
                // parentheses inside the message survive.
                message = item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1);
            }
        }
        return message;
    }

    @Test
    public void initLoadsAnAd() {
        assertTrue(sdk.isAdReady());
    }

    @Test
    public void showAdOpensTheInterstitialAndClosingItTellsUnity() {
        sdk.ShowAd();
        // Robolectric records the start instead of launching, so the test builds the activity from
        // this intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertFalse(sdk.isAdReady());
        TelratroInterstitialActivity ad = Robolectric.buildActivity(TelratroInterstitialActivity.class, started).setup().get();
        ViewGroup content = ad.findViewById(android.R.id.content);
        assertSame(WazzAdvertising.savedLayout.getView(), content.getChildAt(0));

        ((ViewGroup) WazzAdvertising.savedLayout.getView()).getChildAt(1).performClick();
        assertTrue(ad.isFinishing());
        assertEquals("ad_closed", unityMessage("MessageHandler"));
        // True again because closing reloads the ad.
        assertTrue(sdk.isAdReady());
    }

    @Test
    public void loadButtonSendsTheOfferAndItsActionOpensTheLink() throws Exception {
        sdk.LoadButton();
        // The message is JSON with the offer's title as "text" and its icon as a Base64 PNG in
        // "image".
        JSONObject button = new JSONObject(unityMessage("ButtonReceiver"));
        assertEquals("See also", button.getString("text"));
        byte[] png = Base64.decode(button.getString("image"), Base64.DEFAULT);
        Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
        // TelratroServer paints the see-also image green, so a green centre pixel shows the bitmap
        // survived the PNG and Base64 round trip.
        assertEquals(Color.GREEN, icon.getPixel(4, 4));

        sdk.RunButtonAction();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://ads.telratro.invalid/see-also", view.getDataString());
    }

    @Test
    public void sendEventReachesTheServerWithItsParameters() {
        sdk.SendEvent("level_up");
        sdk.SendEvent("purchase", "gems", "100", "usd", "shop");
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("TelratroServer");
        // The last two entries are read, and an event with no parameters logs as "[]".
        assertEquals("Event from app-key: level_up []", events.get(events.size() - 2).msg);
        assertEquals("Event from app-key: purchase [gems, 100, usd, shop]", events.get(events.size() - 1).msg);
    }

    @Test
    public void countryComesFromTheNetworkElseTheLocale() {
        ShadowTelephonyManager phone = shadowOf(activity.getApplicationContext().getSystemService(TelephonyManager.class));
        phone.setNetworkCountryIso("de");
        // The network ISO "de" comes back upper-cased.
        assertEquals("DE", SDK.getCountryFromNetwork());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // With a CDMA phone the network ISO is not used, and the locale's country, US under
        // Robolectric's default, is returned.
        assertEquals("US", SDK.getCountryFromNetwork());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        phone.setNetworkCountryIso("");
        // An empty network ISO on GSM also falls back to the locale.
        assertEquals("US", SDK.getCountryFromNetwork());
    }
}
