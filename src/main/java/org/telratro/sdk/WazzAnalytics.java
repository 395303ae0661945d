/*
 * Lazily creates one shared instance and forwards each event to the server with the app key that
 * WazzApplication.init stored.
 */
package org.telratro.sdk;

import org.telratro.sdk.api.CustomEvent;
import org.telratro.sdk.api.TelratroServer;

/**
 * Sends analytics events to the Telratro server.
 */
public class WazzAnalytics {
    private static WazzAnalytics instance;

    public static WazzAnalytics getInstance() {
        if (instance == null) {
            instance = new WazzAnalytics();
        }
        return instance;
    }

    public void sendEvent(CustomEvent event) {
        TelratroServer.sendEvent(WazzApplication.getAppKey(), event);
    }
}
