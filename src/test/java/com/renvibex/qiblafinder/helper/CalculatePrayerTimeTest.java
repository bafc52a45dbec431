/*
 * Tests how the saved LocationPref settings (calculation method, juristic rule, daylight saving,
 * high-latitude rule and time zone) change the times that CalculatePrayerTime.NamazTimings
 * produces for a fixed place and day. Each test saves a place and settings, lets day() compute and
 * pick the six times, and compares the formatted "hh:mm am" strings. Tests that change the JVM
 * default zone restore it in finally.
 */
package com.renvibex.qiblafinder.helper;

import static org.junit.Assert.assertEquals;

import com.renvibex.qiblafinder.AppTest;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

/** Settings-to-adhan rules on fixed days; expected values are the methods' angles worked out with adhan 1.2.1. */
@RunWith(RobolectricTestRunner.class)
public class CalculatePrayerTimeTest extends AppTest {
    private LocationPref prefs;

    @Before
    public void setUp() {
        prefs = new LocationPref(RuntimeEnvironment.getApplication());
        // The location is manual, so the saved zone value is what most cases use.
        prefs.setManualLocation(true);
    }

    /** Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha (indexes 1,2,3,4,6,7) at the saved place on the given day. */
    private List<String> day(int year, int month, int date, boolean auto) {
        Map<String, String> at = prefs.getLocation();
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, and the time of day stays at the current time.
        calendar.set(year, month - 1, date);
        List<String> all = new CalculatePrayerTime(RuntimeEnvironment.getApplication()).NamazTimings(calendar,
                Double.parseDouble(at.get("Latitude")), Double.parseDouble(at.get("Longitude")), auto);
        return Arrays.asList(all.get(1), all.get(2), all.get(3), all.get(4), all.get(6), all.get(7));
    }

    private void assertFajrIsha(String[][] expected, List<String> times, int row) {
        // The row number labels which setting failed.
        assertEquals("setting " + row, Arrays.asList(expected[row]), Arrays.asList(times.get(0), times.get(5)));
    }

    @Test
    public void methodJuristicAndDaylightSavingFollowTheSettings() {
        prefs.setLoaction("Kolkata", "India", "22.5333", "88.3667", "5.3");
        // Jafari (16°/14°), Karachi, ISNA, MWL, Umm al-Qura (Isha 90 min), Egypt, Tehran (17.7°/14°)
        String[][] fajrIsha = {{"04:39 am", "06:43 pm"}, {"04:31 am", "07:00 pm"}, {"04:44 am", "06:47 pm"},
                {"04:31 am", "06:56 pm"}, {"04:29 am", "07:16 pm"}, {"04:24 am", "06:58 pm"}, {"04:32 am", "06:43 pm"}};
        // Method numbers 0 to 6 follow the order listed in the comment above.
        for (int method = 0; method < 7; method++) {
            prefs.setCalcMethNo(method);
            assertFajrIsha(fajrIsha, day(2024, 3, 15, false), method);
        }
        prefs.setCalcMethNo(2);
        // With method 2, juristic setting 1 moves Asr to 04:06 pm.
        prefs.setJuristicNo(1);
        assertEquals("04:06 pm", day(2024, 3, 15, false).get(3));
        prefs.setDayLightSaving(true);
        // Daylight saving adds an hour to every time: Fajr 04:44 am becomes 05:44 am, and Isha
        // 06:47 pm becomes 07:47 pm.
        assertEquals(Arrays.asList("05:44 am", "06:45 am", "12:46 pm", "05:06 pm", "06:46 pm", "07:47 pm"), day(2024, 3, 15, false));
        prefs.setLoaction("Sydney", "Australia", "-33.8688", "151.2093", "10.0");
        TimeZone device = TimeZone.getDefault();
        try {
            // The phone's zone already holds summer time; only a manual city's standard offset moves.
            TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
            // In December, Sydney's device zone is UTC+11, which is the saved 10.0 plus the
            // daylight-saving hour, so automatic and manual results agree.
            assertEquals(day(2024, 12, 15, false), day(2024, 12, 15, true));
        } finally {
            // Restores the JVM default zone so that later tests are unaffected.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void adjustmentPicksTheHighLatitudeRule() {
        prefs.setLoaction("Oslo", "Norway", "59.9139", "10.7522", "2.0");
        prefs.setCalcMethNo(3);
        // 0 library default, 1 middle of the night, 2 seventh of the night, 3 twilight angle
        String[][] fajrIsha = {{"01:19 am", "01:19 am"}, {"01:19 am", "01:19 am"}, {"03:10 am", "11:28 pm"}, {"02:21 am", "12:12 am"}};
        // Settings 0 and 1 both put Fajr and Isha at 01:19 am on this date, while settings 2 and 3
        // pull them apart.
        for (int adjustment = 0; adjustment < 4; adjustment++) {
            prefs.setAdjustment(adjustment);
            assertFajrIsha(fajrIsha, day(2024, 6, 21, false), adjustment);
        }
    }

    @Test
    public void manualTimeZoneIsTheSavedOffsetAndAutomaticTheDevices() {
        for (String[] zone : new String[][]{{"5.3", "05:40 pm"}, {"-3.0", "09:10 am"}, {"5.45", "05:55 pm"}, {"0.0", "12:10 pm"}}) {
            prefs.setLoaction("Null Island", "", "0.0", "0.0", zone[0]);
            // With Dhuhr at 12:10 pm at UTC on the equator, the decimals are read as minutes: 5.3
            // adds 5 h 30 min (05:40 pm) and 5.45 adds 5 h 45 min (05:55 pm).
            assertEquals(zone[0], zone[1], day(2024, 3, 15, false).get(2));
        }
        TimeZone device = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
            // With automatic off, the saved 0.0 gives 12:10 pm. With it on, the device's GMT−3
            // gives 09:10 am.
            assertEquals("12:10 pm", day(2024, 3, 15, false).get(2));
            assertEquals("09:10 am", day(2024, 3, 15, true).get(2));
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
