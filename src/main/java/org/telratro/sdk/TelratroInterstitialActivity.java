/*
 * Shows a full-screen ad using the view of the layout saved in WazzAdvertising, and tracks the
 * showing activity in a static field until it is destroyed; onCreate then checks the signing
 * certificates.
 */
package org.telratro.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Interstitial advertising activity
 */

public class TelratroInterstitialActivity extends Activity {

    public static TelratroInterstitialActivity showingInstance;

    // Kills the process if any signing certificate of this package lacks the expected prefix.
    private void verifySignature() {
        String key = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";

        try {
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature sign : info.signatures) {
                // Every signature must contain the hex key somewhere in its character form, and
                // the first one that lacks it ends the process.
                if (!sign.toCharsString().contains(key)) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
         } catch (Throwable e) {
            // Any failure, such as a missing package, is only logged, so the activity keeps
            // running.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved layout the activity finishes at once, but the signature check below still
        // runs.
        if (WazzAdvertising.savedLayout == null) {
            finish();
        }
        else {
            showingInstance = this;
            setContentView(WazzAdvertising.savedLayout.getView());
        }
        verifySignature();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance, created before this one is destroyed, keeps its reference.
        if (showingInstance == this) {
            showingInstance = null;
        }
        // Frees the saved layout's view, so the next instance, as after a rotation, can show it.
        ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
        Log.d("WazzAdvertising", "WazzAd activity destroy");
    }


}
