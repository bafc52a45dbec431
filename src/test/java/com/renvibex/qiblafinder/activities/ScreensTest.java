/*
 * Exercises the secondary screens as separate Robolectric activities. The intro that MainActivity
 * starts is paged through with Next and Done, then rebuilt from the same intent and closed with
 * Skip. Help must show three non-empty labels and a hidden banner and get through pause, resume
 * and destroy. About must show its version and a privacy page that the first back press closes,
 * while the second back press finishes the screen. The mosque tab's button must fire a maps view
 * intent. shown(intro, text) finds titles and buttons by their exact text.
 */
package com.renvibex.qiblafinder.activities;

import static com.renvibex.qiblafinder.fragments.PrayerSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.renvibex.qiblafinder.AppTest;
import com.renvibex.qiblafinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The intro, Help and About screens and the nearby-mosque tab. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    /** The visible views of the intro showing exactly the given text. */
    private static ArrayList<View> shown(IntroActivity intro, String text) {
        // Applies the page change from the previous click before searching.
        ShadowLooper.idleMainLooper();
        ArrayList<View> views = new ArrayList<>();
        // With this flag only TextViews match, which keeps the cast below valid; the match is a
        // case-insensitive "contains".
        intro.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Keeps exact matches only, so a search for "Next" cannot also catch a longer text that
        // contains it.
        views.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        return views;
    }

    @Test
    public void firstLaunchIntroShowsFourSlidesAndSkipOrDoneCloseIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity started for the intro, reused for both intro runs.
        Intent started = shadowOf(main).getNextStartedActivity();

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        String[] titles = {"Welcome to Qibla Finder", "Prayer Timings", "Manual Location", "Qibla Dials"};
        for (int slide = 0; slide < 4; slide++) {
            // Exactly one visible view must carry this slide's title, so an off-screen slide
            // showing the same title would fail.
            assertEquals(titles[slide], 1, shown(intro, titles[slide]).size());
            assertFalse(intro.isFinishing());
            // Slides 0 to 2 press Next; slide 3 presses Done, after which the screen must be
            // finishing.
            shown(intro, slide < 3 ? "Next" : "Done").get(0).performClick();
        }
        assertTrue(intro.isFinishing());

        // A fresh instance from the same intent, so Skip is tested from the first slide.
        IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        shown(skipped, "Skip").get(0).performClick();
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void helpShowsItsTextsAndABannerThatFollowsTheScreen() {
        ActivityController<AdvanceHelp> screen = Robolectric.buildActivity(AdvanceHelp.class).setup();
        AdvanceHelp help = screen.get();
        for (int id : new int[]{R.id.header, R.id.lbl_calc_meth, R.id.lbl_lat_adj})
            assertTrue(((TextView) help.findViewById(id)).getText().length() > 0);
        // The banner is the container's first child.
        AdView banner = (AdView) ((ViewGroup) help.findViewById(R.id.adViewMainActivity)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());

        // Runs a pause/resume round trip and then tears down, so the banner's lifecycle handling
        // is exercised up to destroy.
        screen.pause().resume().pause().stop().destroy();
        assertTrue(help.isDestroyed());
    }

    @Test
    public void aboutShowsTheVersionAndBackClosesThePrivacyPageBeforeTheScreen() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertEquals("Version : 3.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        View page = about.findViewById(R.id.web_layout);
        assertEquals(View.GONE, page.getVisibility());

        about.findViewById(R.id.privacy).performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
        // Only checks that some URL was loaded; its value is not compared.
        assertNotNull(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

        // The first back press must close the privacy page and leave the screen open; only the
        // second one finishes it.
        about.onBackPressed();
        assertEquals(View.GONE, page.getVisibility());
        assertFalse(about.isFinishing());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void findMosqueOpensTheMapsSearchForMosques() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.tab_nbm);
        while (shadowOf(main).getNextStartedActivity() != null) ;

        main.findViewById(R.id.find_mosque).performClick();

        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://www.google.com/maps/search/?api=1&query=Mosque", maps.getDataString());
        // The intent is pinned to the Maps app package, not left for the system to choose.
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
    }
}
