package org.telratro.sdk.advertising;

import android.content.Context;

/**
 * Is told when the interstitial that it showed is closed.
 */
public interface AdCloseDelegate {
    Context getContext();

    void onAdClosed();
}
