/*
 * Fetches an interstitial offer from TelratroServer and builds its view into the static
 * savedLayout, which TelratroInterstitialActivity then displays. loadAd must run before showAd,
 * because showAd reads savedLayout's close button. Closing finishes the showing activity, tells
 * the delegate and reloads with the same test-mode flag, so isAdReady becomes true again. Because
 * savedLayout is static, it is shared by every instance, and each load replaces it. "See also"
 * offers are requested on their own and passed to a receiver together with a Runnable that opens
 * the offer's link.
 */
package org.telratro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telratro.sdk.advertising.AdCloseDelegate;
import org.telratro.sdk.advertising.SeeAlsoReceiver;
import org.telratro.sdk.api.TelratroServer;

/**
 * Loads interstitials and "see also" offers from the Telratro server and shows them.
 */
public class WazzAdvertising {

    /** The loaded interstitial's layout, which TelratroInterstitialActivity shows. */
    public static SavedLayout savedLayout;

    private final Activity activity;
    /**
     * Kept so that the reload after a close uses the same mode as the first load.
     */
    private boolean isInTestMode;
    /**
     * False until loadAd runs, cleared by showAd, and set again by the reload in the close
     * handler.
     */
    private boolean adReady = false;

    public WazzAdvertising(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(boolean isInTestMode) {
        this.isInTestMode = isInTestMode;
        TelratroServer.Offer offer = TelratroServer.requestInterstitial(WazzApplication.getAppKey(), isInTestMode);
        // Replaces the layout for all instances. Its views belong to this activity, not to the
        // activity that later shows them.
        savedLayout = new SavedLayout(activity, offer);
        adReady = true;
    }

    public boolean isAdReady() {
        return adReady;
    }

    /**
     * Closing the ad finishes the activity, tells the delegate and loads the next ad.
     */
    public void showAd(final AdCloseDelegate delegate) {
        // Cleared before showing, so isAdReady reports false until the close handler's reload
        // completes.
        adReady = false;
        savedLayout.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: finish the shown activity, notify, and only then reload,
                // which swaps savedLayout for a fresh one.
                TelratroInterstitialActivity.showingInstance.finish();
                delegate.onAdClosed();
                loadAd(isInTestMode);
            }
        });
        // Started from the delegate's context, which may differ from the activity that built the
        // layout.
        delegate.getContext().startActivity(new Intent(delegate.getContext(), TelratroInterstitialActivity.class));
    }

    public void loadSeeAlso(final SeeAlsoReceiver receiver) {
        final TelratroServer.Offer offer = TelratroServer.requestSeeAlso(WazzApplication.getAppKey());
        receiver.onSeeAlsoReceived(offer.title, offer.image, new Runnable() {
            @Override
            public void run() {
                // The link is parsed only when the receiver runs the action, not when the offer
                // arrives.
                receiver.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.link)));
            }
        });
    }

    /** The ad's image with a close button over its corner. */
    public static class SavedLayout {
        private final FrameLayout view;
        private final Button closeButton;

        SavedLayout(Activity activity, TelratroServer.Offer offer) {
            view = new FrameLayout(activity);
            ImageView image = new ImageView(activity);
            image.setImageBitmap(offer.image);
            view.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            closeButton = new Button(activity);
            closeButton.setText("Close");
            // The button is added second, so it is child 1 over the full-size image (child 0),
            // pinned to the top end corner.
            view.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        public View getView() {
            return view;
        }
    }
}
