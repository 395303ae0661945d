package org.telratro.sdk.api;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Telratro ad and analytics server, which can't be reached here. It answers an
 * interstitial or a "see also" request with a plain offer and logs each event that it receives.
 */
public class TelratroServer {
    private static final String TAG = "TelratroServer";

    /** An offer: its title, its image and the link that it leads to. */
    public static class Offer {
        public final String title;
        public final Bitmap image;
        public final String link;

        Offer(String title, int colour, String link) {
            this.title = title;
            this.image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            this.image.eraseColor(colour);
            this.link = link;
        }
    }

    public static Offer requestInterstitial(String appKey, boolean isInTestMode) {
        Log.i(TAG, "Interstitial for " + appKey + (isInTestMode ? " (test mode)" : ""));
        return new Offer("Interstitial", Color.BLUE, "https://ads.telratro.invalid/interstitial");
    }

    public static Offer requestSeeAlso(String appKey) {
        Log.i(TAG, "See also for " + appKey);
        return new Offer("See also", Color.GREEN, "https://ads.telratro.invalid/see-also");
    }

    public static void sendEvent(String appKey, CustomEvent event) {
        Log.i(TAG, "Event from " + appKey + ": " + event.getName() + " " + Arrays.toString(event.getParams()));
    }
}
