/*
 * Tests TelratroInterstitialActivity, which reads the static WazzAdvertising.savedLayout. setUp
 * saves and clears that field and tearDown restores it, so no layout leaks between tests. The
 * tests cover finishing when nothing is loaded, keeping the ad across a recreate, and ending the
 * process when the app's signature fails the activity's check.
 */
package org.telratro.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Process;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TelratroInterstitialActivityTest {
    private WazzAdvertising.SavedLayout loaded;

    @Before
    public void setUp() {
        loaded = WazzAdvertising.savedLayout;
        WazzAdvertising.savedLayout = null;
    }

    @After
    public void tearDown() {
        WazzAdvertising.savedLayout = loaded;
    }

    @Test
    public void withNoSavedLayoutItFinishes() {
        // With savedLayout null the activity finishes itself, and the process is not killed.
        assertTrue(Robolectric.buildActivity(TelratroInterstitialActivity.class).setup().get().isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aRotatedInterstitialShowsTheAdAgain() {
        // loadAd fills savedLayout, building its views with this plain activity.
        new WazzAdvertising(Robolectric.buildActivity(Activity.class).setup().get()).loadAd(true);
        ActivityController<TelratroInterstitialActivity> ad = Robolectric.buildActivity(TelratroInterstitialActivity.class).setup();
        // recreate destroys the instance and builds a new one. showingInstance must follow the new
        // instance, and the same layout view must be attached to it again.
        ad.recreate();
        assertSame(ad.get(), TelratroInterstitialActivity.showingInstance);
        assertSame(WazzAdvertising.savedLayout.getView(), ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void aSignatureWithoutTheKeyEndsTheProcess() {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // Replaces the app's signing certificates with one the activity's check rejects.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).signatures =
                new Signature[]{new Signature("3082035130820239a0030201020204")};
        Robolectric.buildActivity(TelratroInterstitialActivity.class).setup();
        // ShadowProcess records killProcess instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
