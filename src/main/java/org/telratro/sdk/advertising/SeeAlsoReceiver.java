package org.telratro.sdk.advertising;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Receives a "see also" offer; running the action opens it.
 */
public interface SeeAlsoReceiver {
    Context getContext();

    void onSeeAlsoReceived(String title, Bitmap icon, Runnable action);
}
