/*
 * Exposes an ad and analytics SDK to Unity through one shared instance created by init, whose
 * first call sets up the SDK with the app key and starts loading an interstitial. Unity then calls
 * the instance methods, and results come back asynchronously as UnitySendMessage calls to the
 * GameObject receiver: ad_closed after an ad shown by ShowAd, and a JSON button description after
 * LoadButton. RunButtonAction needs that button to have arrived first, since the action it runs is
 * only stored in onSeeAlsoReceived.
 */
package org.telratro.wazzappssdkunity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.telratro.sdk.WazzAdvertising;
import org.telratro.sdk.WazzAnalytics;
import org.telratro.sdk.WazzApplication;
import org.telratro.sdk.advertising.AdCloseDelegate;
import org.telratro.sdk.advertising.SeeAlsoReceiver;
import org.telratro.sdk.api.CustomEvent;

/**
 * Bridge between Unity and the Telratro SDK. Results go back through UnitySendMessage to the
 * object named in GameObject.
 */
public class SDK implements AdCloseDelegate, SeeAlsoReceiver {
    private static SDK instance;
    private final String TAG = "SDK_TELRATRO";

    /**
     * Name of the Unity object that receives every UnitySendMessage from this class.
     */
    private String GameObject = "UnityTelratroSDKPlugin";
    private WazzAdvertising wazzAdvertising;
    /**
     * Stays null until onSeeAlsoReceived stores the action of the latest button.
     */
    private Runnable seeAlsoAction = null;

    private SDK(boolean isInTestMode, String appKey) {
        Log.i(TAG, "TelratroSDK begins to init");

        WazzApplication.init(UnityPlayer.currentActivity, appKey);

        Log.i(TAG, "Requesting TelratroAds interstitial...");

        wazzAdvertising = new WazzAdvertising(UnityPlayer.currentActivity);
        wazzAdvertising.loadAd(isInTestMode);

        // The screen size is only logged.
        Point size = new Point();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getSize(size);
        Log.i(TAG, "Screen size. Width = " + size.x + "Height = " + size.y);
    }

    /**
     * Only the first call creates the instance; later calls return it unchanged and their
     * arguments are ignored.
     */
    public static SDK init(boolean isInTestMode, String appKey) {
        if (instance == null) {
            instance = new SDK(isInTestMode, appKey);
        }
        return instance;
    }

    public boolean isAdReady() {
        Log.i(TAG, "isAdReady = " + wazzAdvertising.isAdReady());
        return wazzAdvertising.isAdReady();
    }

    /**
     * Readiness is checked again on the UI thread just before showing, and passing this as the
     * close delegate routes the close event to onAdClosed.
     */
    public void ShowAd() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wazzAdvertising.isAdReady()) {
                    wazzAdvertising.showAd(SDK.this);
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return UnityPlayer.currentActivity;
    }

    @Override
    public void onAdClosed() {
        UnityPlayer.UnitySendMessage(GameObject, "MessageHandler", "ad_closed");
    }


    public void LoadButton(){
        Log.i(TAG, "Requesting button...");
        wazzAdvertising.loadSeeAlso(this);
    }

    public void RunButtonAction(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seeAlsoAction.run();
            }
        });
    }

    /**
     * Returns an upper-case country code, taken from the mobile network when possible; on CDMA
     * phones, on an empty result or on any exception it falls back to the country of the device
     * locale. Locale.US keeps the upper-casing independent of the user's locale, turning "tr" into
     * "TR".
     */
    public static String getCountryFromNetwork(){
        try {
            Context c = UnityPlayer.currentActivity.getApplicationContext();
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String country = tm.getNetworkCountryIso();
                if (country != null && !country.isEmpty()) {
                    return country.toUpperCase(Locale.US);
                }
            }
        }catch (Exception error) {}

        // Fall back to the device locale
        return UnityPlayer.currentActivity.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US);
    }

    /**
     * The icon is sent as a Base64 PNG under "image", with the title under "text"; if serialising
     * the object fails, the literal "jsonError" is sent instead. PNG is lossless, so the quality
     * argument of 100 has no effect.
     */
    @Override
    public void onSeeAlsoReceived(String title, Bitmap icon, Runnable action) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] byteArray = byteArrayBitmapStream.toByteArray();
        String imageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
        JSONObject object = new JSONObject();
        String jsonString = "jsonError";

        try {
            object.put("text", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("image", imageString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonString = object.toString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage(GameObject, "ButtonReceiver", jsonString);
        seeAlsoAction = action;
        Log.i(TAG, "SeeAlso received: " + action.toString());
    }

    /**
     * Each overload wraps the name and up to four string parameters in a CustomEvent and hands it
     * to the shared analytics instance.
     */
    public void SendEvent(String eventName) {
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(eventName));
    }

    public void SendEvent(String eventName, String param1) {
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(eventName, param1));
    }

    public void SendEvent(String eventName, String param1, String param2) {
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(eventName, param1, param2));
    }

    public void SendEvent(String eventName, String param1, String param2, String param3) {
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(eventName, param1, param2, param3));
    }

    public void SendEvent(String eventName, String param1, String param2, String param3, String param4) {
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(eventName, param1, param2, param3, param4));
    }


}
