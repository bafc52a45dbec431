/*
 * Checks the settings tab through the prayer tab it feeds, comparing the shown times with ones
 * computed from the adhan library through PrayerSteps. Calculation method, juristic method,
 * high-latitude rule and daylight saving change the times, and "default settings" brings back the
 * ISNA times. The location radios switch the Qibla bearing and prayer times between a faked GPS
 * fix and a city picked by hand. Tone radios are stored in LocationPref, and a preview button
 * drives a shadow MediaPlayer. choose clicks a settings row and then an item in the latest alert
 * dialog.
 */
package com.renvibex.qiblafinder.fragments;

import static com.renvibex.qiblafinder.fragments.PrayerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioButton;

import com.batoulapps.adhan.*;
import com.renvibex.qiblafinder.AppTest;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.MainActivity;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest extends AppTest {
    /**
     * The expected default method, the baseline for both comparisons.
     */
    private static final CalculationParameters ISNA = CalculationMethod.NORTH_AMERICA.getParameters();

    @Test
    public void prayerSettingsChangeTheTimesAndDefaultSettingsRestoreThem() {
        savedKolkata();
        MainActivity main = start(false);
        tab(main, R.id.tab_prayer_timings);
        List<String> isna = adhan(KOLKATA, ISNA, IST, 0);
        assertEquals(isna, shown(main));

        tab(main, R.id.tab_settings);
        // Item 3 of the method list, with juristic item 1 and adjustment item 3, must produce the
        // Muslim World League, Hanafi, twilight-angle times built below.
        choose(main, R.id.layout_calc_meth, 3);
        choose(main, R.id.layout_juristic, 1);
        choose(main, R.id.layout_adjustment, 3);
        main.findViewById(R.id.day_saving_onoff).performClick();
        tab(main, R.id.tab_prayer_timings);
        CalculationParameters chosen = CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters();
        chosen.madhab = Madhab.HANAFI;
        chosen.highLatitudeRule = HighLatitudeRule.TWILIGHT_ANGLE;
        // Daylight saving is expected as a flat one-hour shift, 3_600_000 ms, on every time.
        assertEquals(adhan(KOLKATA, chosen, IST, 3_600_000), shown(main));

        tab(main, R.id.tab_settings);
        // One switch must undo all four changes, including daylight saving.
        main.findViewById(R.id.default_setting_onoff).performClick();
        tab(main, R.id.tab_prayer_timings);
        assertEquals(isna, shown(main));
    }

    @Test
    public void locationRadiosSwitchTheQiblaAndPrayerTabsBetweenCurrentAndManual() {
        double[] here = {-23.5333, -46.6167};
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(here[0]);
        fix.setLongitude(here[1]);
        // The permission and a last known GPS fix must be in place before start(true) enables the
        // providers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = start(true);
        // The bearing shows a "---" text until the fix is processed off the main thread.
        waitUntil(() -> !text(main, R.id.tv_Degree).startsWith("---"));
        String hereBearing = text(main, R.id.tv_Degree);

        tab(main, R.id.tab_settings);
        pickCity(main, main.findViewById(R.id.rad_man_loc), "Kolkata, India");
        assertTrue(((RadioButton) main.findViewById(R.id.rad_man_loc)).isChecked());
        tab(main, R.id.tab_qibla);
        assertEquals("Kolkata", text(main, R.id.tv_city));
        // The Kolkata bearing must differ from the one for the faked fix.
        assertNotEquals(hereBearing, text(main, R.id.tv_Degree));
        tab(main, R.id.tab_prayer_timings);
        assertEquals("Kolkata", text(main, R.id.tv_city));
        assertEquals(adhan(KOLKATA, ISNA, IST, 0), shown(main));

        tab(main, R.id.tab_settings);
        main.findViewById(R.id.rad_curr_loc).performClick();
        assertTrue(((RadioButton) main.findViewById(R.id.rad_curr_loc)).isChecked());
        tab(main, R.id.tab_prayer_timings);
        // Current-location times are expected in the device's default zone, not IST.
        List<String> hereTimes = adhan(here, ISNA, TimeZone.getDefault(), 0);
        // The recomputation is asynchronous, so the test polls before its final assertion.
        waitUntil(() -> shown(main).equals(hereTimes));
        assertEquals(hereTimes, shown(main));
        tab(main, R.id.tab_qibla);
        waitUntil(() -> text(main, R.id.tv_Degree).equals(hereBearing));
        assertEquals(hereBearing, text(main, R.id.tv_Degree));
    }

    @Test
    public void choosingAToneStoresItAndItsButtonPlaysThePreview() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each player reports a 600,000 ms (ten-minute) duration with no preparation delay, so a
        // preview stays STARTED while it is inspected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // Records every player's shadow in creation order; the newest is last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = start(false);
        tab(main, R.id.tab_settings);
        LocationPref prefs = new LocationPref(main);

        main.findViewById(R.id.rad_tone2).performClick();
        assertEquals(2, prefs.getTone());
        // Picking a tone must also turn silent mode off.
        assertFalse(prefs.getSilentMode());

        main.findViewById(R.id.img_play_tone_2).performClick();
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        assertEquals(R.raw.azan_2, preview.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        assertEquals(R.drawable.btn_stop, icon(main, R.id.img_play_tone_2));
        main.findViewById(R.id.img_play_tone_2).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, preview.getState());
        // A third click after the pause; leaving the tab must then leave the newest player
        // released, in END.
        main.findViewById(R.id.img_play_tone_2).performClick();
        tab(main, R.id.tab_qibla);
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        tab(main, R.id.tab_settings);

        main.findViewById(R.id.rad_silent).performClick();
        assertTrue(prefs.getSilentMode());
        // Silent mode stores tone 0.
        assertEquals(0, prefs.getTone());
    }

    private static void choose(MainActivity main, int row, int item) {
        main.findViewById(row).performClick();
        // Clicks the list item at this zero-based index in the most recently shown dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }
}
