/*
 * Checks that the home-screen widget mirrors the prayer tab. With Kolkata saved, the six times
 * read from the prayer tab must equal the ones a freshly created widget shows. After daylight
 * saving is toggled in settings, the widget must show the new times once its prayer_layout is
 * clicked and the looper idles. widgetTimes reads the widget in the same Fajr-to-Isha order as
 * PrayerSteps.shown, so the two lists compare element by element.
 */
package com.renvibex.qiblafinder.activities;

import static com.renvibex.qiblafinder.fragments.PrayerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.renvibex.qiblafinder.AppTest;
import com.renvibex.qiblafinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest extends AppTest {

    @Test
    public void widgetShowsTheComputedTimesAndCityAndATapRefreshesIt() {
        savedKolkata();
        MainActivity main = start(false);
        tab(main, R.id.tab_prayer_timings);
        List<String> times = shown(main);
        tab(main, R.id.tab_qibla);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main));
        int id = widgets.createWidget(AppWidget.class, R.layout.app_widget);
        // The city text comes from the saved location, not from the name of any location fix.
        assertEquals("Kolkata", ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_city)).getText().toString());
        assertEquals(times, widgetTimes(widgets.getViewFor(id)));

        tab(main, R.id.tab_settings);
        main.findViewById(R.id.day_saving_onoff).performClick();
        tab(main, R.id.tab_prayer_timings);
        List<String> later = shown(main);
        // Guards that the toggle really moved the times; without it, the refresh assertion below
        // would pass even if nothing was recomputed.
        assertNotEquals(times, later);
        widgets.getViewFor(id).findViewById(R.id.prayer_layout).performClick();
        // The click's work is posted to the main looper, so it must run before the widget is read
        // again.
        ShadowLooper.idleMainLooper();
        assertEquals(later, widgetTimes(widgets.getViewFor(id)));
    }

    private static List<String> widgetTimes(View widget) {
        List<String> out = new ArrayList<>();
        // Same order as PrayerSteps.shown, so index i means the same prayer in both lists.
        for (int id : new int[]{R.id.time_fajr, R.id.time_sunrise, R.id.time_zuhur, R.id.time_asr, R.id.time_maghrib, R.id.time_isha})
            out.add(((TextView) widget.findViewById(id)).getText().toString());
        return out;
    }
}
