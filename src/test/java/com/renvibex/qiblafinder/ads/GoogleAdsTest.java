/*
 * Runs the ad and review logic through the real screens. One test walks every tab, Settings help
 * and the three drawer screens, then cycles main through pause, stop and restart, and passes if
 * nothing throws. One counts openings so the fifth, tenth and every later fifth tab visit logs a
 * PlayCore review request. One follows app.adPos through the main start, a tab and a drawer item.
 * One reads the GoogleAds singleton's interstitial listener by reflection and fires open and close
 * to watch a screen's banner hide and return.
 */
package com.renvibex.qiblafinder.ads;

import static com.renvibex.qiblafinder.fragments.PrayerSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.renvibex.qiblafinder.AppTest;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.AppController;
import com.renvibex.qiblafinder.activities.MainActivity;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** Ads (GoogleAds, AppOpenManager) and the review prompt, as the screens run them. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAdsTest extends AppTest {

    /**
     * Bottom-navigation ids indexed 0..4; the review test picks from them by index.
     */
    private static final int[] TABS = {R.id.tab_qibla, R.id.tab_prayer_timings, R.id.tab_nbm, R.id.tab_hod, R.id.tab_settings};
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Starts the screen the main screen asked for last. */
    @SuppressWarnings("unchecked")
    private static Activity startNext(MainActivity main) throws Exception {
        // Consumes one recorded start and builds that activity from its component class name, with
        // the same intent as its launch intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    @Test
    public void everyTabDrawerScreenAndSettingsHelpRunThroughTheAdsWithoutACrash() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Consumes and starts the intro that the first launch asks for.
        startNext(main);
        for (int tab : TABS) tab(main, tab);
        main.findViewById(R.id.layout_help).performClick();
        startNext(main);
        for (int item : new int[]{R.id.nav_4, R.id.nav_5, R.id.nav_6}) {
            drawer(main, item);
            startNext(main);
        }
        // Returns to main the way the system does after another screen closes, so main's restart
        // and resume paths run the ads too.
        screen.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertNotNull(AppController.mFirebaseAnalytics);
    }

    @Test
    public void everyFifthOpeningOfATabScreenAsksForAReview() {
        LocationPref pref = new LocationPref(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating main counts as the first opening.
        assertEquals(1, pref.getRatingCounterAppReview());
        // openings 2..25 visit the tabs so that each of the five tab screens is once the fifth
        for (int opening = 2; opening <= 25; opening++) {
            ShadowLog.clear();
            // Example: openings 5, 10, 15, 20 and 25 give indices (4+0)%5=4, (9+1)%5=0,
            // (14+2)%5=1, (19+3)%5=2 and (24+4)%5=3, one per tab, and consecutive openings never
            // pick the same tab twice.
            tab(main, TABS[(opening - 1 + (opening - 1) / 5) % 5]);
            boolean reviewRequested = false;
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("PlayCore"))
                reviewRequested |= log.msg.contains("requestInAppReview");
            assertEquals("opening " + opening, opening % 5 == 0, reviewRequested);
            // The stored counter equals opening mod 5: it reads 0 at opening 5 and 1 at opening 6.
            assertEquals(opening % 5, pref.getRatingCounterAppReview());
        }
    }

    @Test
    public void everyThirdCountedActionResetsTheInterstitialCounter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, app.adPos);
        tab(main, R.id.tab_nbm);
        assertEquals(2, app.adPos);
        drawer(main, R.id.nav_5);
        // Starting main sets 1 and a tab makes 2; a drawer item would make 3, so the counter
        // resets to 0 instead.
        assertEquals(0, app.adPos);
        tab(main, R.id.tab_hod);
        assertEquals(1, app.adPos);
    }

    @Test
    public void aFullScreenAdHidesTheScreensAdsUntilItIsDismissed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consumes the intro start, so startNext builds the Help screen.
        shadowOf(main).getNextStartedActivity();
        drawer(main, R.id.nav_5);
        View banner = startNext(main).findViewById(R.id.adViewMainActivity);
        // Reads the private field by reflection; renaming it throws NoSuchFieldException here.
        Field field = GoogleAds.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        // The listener that GoogleAds attached to its interstitial, fired by hand below because no
        // real ad loads.
        AdListener interstitial = ((InterstitialAd) field.get(GoogleAds.getInstance(app))).getAdListener();

        interstitial.onAdOpened();
        assertEquals(View.GONE, banner.getVisibility());
        interstitial.onAdClosed();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
