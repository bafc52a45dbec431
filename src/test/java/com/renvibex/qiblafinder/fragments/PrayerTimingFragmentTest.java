/*
 * Robolectric tests of the prayer-times tab. Each test drives MainActivity through the shared
 * PrayerSteps helpers, then checks the six shown times, the repeating AlarmManager alarms keyed by
 * request code, the toasts and clock icons, and the notifications the alarms post. Expected times
 * are computed in the test with the adhan library, so the screen is checked against an independent
 * calculation. Clock toggles change the alarms only once the tab is left or the activity pauses.
 * The assertions tie request code 1 to Fajar, 6 to sunrise, 3 to Asar and 5 to Isha.
 */
package com.renvibex.qiblafinder.fragments;

import static com.renvibex.qiblafinder.fragments.PrayerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;

import com.batoulapps.adhan.CalculationMethod;
import com.renvibex.qiblafinder.AppTest;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimingFragmentTest extends AppTest {
    @Test
    public void pickedCityShowsItsTimesAndTheFirstCalculationSchedulesAllSix() {
        MainActivity main = start(false);
        tab(main, R.id.tab_prayer_timings);
        pickCity(main, main.findViewById(R.id.change_location), "Kolkata, India");

        // The city label shows only the city part of the picked "City, Country" entry.
        assertEquals("Kolkata", text(main, R.id.tv_city));
        List<String> times = shown(main);
        // The expected list comes from adhan with the North America parameters and IST, so a newly
        // picked city must be calculated with that method.
        assertEquals(adhan(KOLKATA, CalculationMethod.NORTH_AMERICA.getParameters(), IST, 0), times);
        Map<Integer, ScheduledAlarm> alarms = prayerAlarms();
        // The first calculation schedules all six request codes, with no toggle pressed yet.
        assertEquals(Set.of(1, 2, 3, 4, 5, 6), alarms.keySet());
        // The sunrise clock starts on, which is why code 6 is among the scheduled alarms.
        assertEquals(R.drawable.clk_on, icon(main, R.id.btn_sunrise));
        // codes[i] is the request code for the i-th shown time: the first row (Fajar) is 1, the
        // second (sunrise) is 6, and the rest are 2 to 5.
        int[] codes = {1, 6, 2, 3, 4, 5};
        long now = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            ScheduledAlarm alarm = alarms.get(codes[i]);
            assertEquals(times.get(i), clock(alarm.triggerAtTime, TimeZone.getDefault()));
            // Each alarm is the next occurrence of its time within a day. The 60 000 ms slack lets
            // a time in the current minute, a few seconds already gone, still count.
            assertTrue(alarm.triggerAtTime > now - 60_000 && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
            // Every prayer alarm repeats daily.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
    }

    @Test
    public void clockButtonsToggleTheirAlarmsWhenTheScreenIsLeft() {
        savedKolkata();
        ActivityController<MainActivity> screen = launch(false);
        MainActivity main = screen.get();
        tab(main, R.id.tab_prayer_timings);

        main.findViewById(R.id.btn_fajar).performClick();
        assertEquals("Fajar Alarm Off", ShadowToast.getTextOfLatestToast());
        // The toast and the icon change at once, even though the alarm itself does not yet.
        assertEquals(R.drawable.clk_off, icon(main, R.id.btn_fajar));
        main.findViewById(R.id.btn_sunrise).performClick();
        // While the screen stays open, nothing is cancelled: all six alarms remain after Fajar and
        // sunrise are turned off.
        assertEquals(6, prayerAlarms().size());
        tab(main, R.id.tab_qibla);
        // Leaving the tab applies both toggles, removing 1 (Fajar) and 6 (sunrise).
        assertEquals(Set.of(2, 3, 4, 5), prayerAlarms().keySet());

        tab(main, R.id.tab_prayer_timings);
        main.findViewById(R.id.btn_fajar).performClick();
        assertEquals("Fajar Alarm On", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.clk_on, icon(main, R.id.btn_fajar));
        String fajr = text(main, R.id.txt_fajar_edit);
        tab(main, R.id.tab_qibla);
        assertEquals(Set.of(1, 2, 3, 4, 5), prayerAlarms().keySet());
        // A re-enabled Fajar is rescheduled at the time its row shows, while sunrise stays off.
        assertEquals(fajr, clock(prayerAlarms().get(1).triggerAtTime, TimeZone.getDefault()));

        // Home and back keeps the screen, off then on again
        tab(main, R.id.tab_prayer_timings);
        // Each pass clicks Fajar once, so the first pass turns it off and the second turns it on.
        // A pause alone, without a tab switch, must apply the change.
        for (Set<Integer> expected : List.of(Set.of(2, 3, 4, 5), Set.of(1, 2, 3, 4, 5))) {
            main.findViewById(R.id.btn_fajar).performClick();
            screen.pause().resume();
            assertEquals(expected, prayerAlarms().keySet());
        }
    }

    @Test
    @Config(shadows = QiblaFragmentTest.FakeGeocoder.class)
    public void gpsTimesShowWhenTheGeocoderHasNoAnswer() {
        QiblaFragmentTest.gpsFix();
        QiblaFragmentTest.FakeGeocoder.noAnswer = true;
        MainActivity main = start(true);
        tab(main, R.id.tab_prayer_timings);
        double[] karachi = {QiblaFragmentTest.KARACHI_LAT, QiblaFragmentTest.KARACHI_LON};
        // The times are computed at the GPS fix's coordinates in the device zone, because no
        // geocoded city is available.
        List<String> times = adhan(karachi, CalculationMethod.NORTH_AMERICA.getParameters(), TimeZone.getDefault(), 0);
        waitUntil(() -> shown(main).equals(times));
        assertEquals(times, shown(main));
    }

    @Test
    public void timesThatCannotBeComputedShowDashesAndScheduleNothing() {
        // At this latitude the times cannot be computed, so every row shows the dash placeholder.
        savedCity("Near the pole", "89.999", "0.0", "0.0");
        MainActivity main = start(false);
        tab(main, R.id.tab_prayer_timings);
        assertEquals(Collections.nCopies(6, "-----"), shown(main));
        main.findViewById(R.id.btn_fajar).performClick();
        // Toggling clocks on such a day and leaving the tab still schedules nothing.
        main.findViewById(R.id.btn_sunrise).performClick();
        tab(main, R.id.tab_qibla);
        assertTrue(prayerAlarms().isEmpty());
    }

    @Test
    public void alarmClockReadsTwelveAndAmPm() {
        savedKolkata();
        MainActivity main = start(false);
        tab(main, R.id.tab_prayer_timings);
        // The fragment is taken from the flFragment container so that setAlarmTime can be called
        // directly.
        PrayerTimingFragment screen = (PrayerTimingFragment) main.getSupportFragmentManager().findFragmentById(R.id.flFragment);
        long now = System.currentTimeMillis();
        // hour, minute, pm?, expected hour of day
        for (int[] c : new int[][]{{12, 30, 0, 0}, {12, 30, 1, 12}, {5, 10, 0, 5}, {7, 5, 1, 19}}) {
            // Twelve is the edge of the 12-hour clock: 12 am must give hour 0 and 12 pm hour 12,
            // while other pm hours add 12 (7 pm gives 19).
            Calendar at = screen.setAlarmTime(c[0], c[1], c[2] == 0 ? "am" : "pm");
            assertEquals(c[3], at.get(Calendar.HOUR_OF_DAY));
            assertEquals(c[1], at.get(Calendar.MINUTE));
            // The result is the next occurrence, within a day of now, and at most a second before
            // the captured now.
            assertTrue(at.getTimeInMillis() > now - 1000 && at.getTimeInMillis() <= now + AlarmManager.INTERVAL_DAY);
        }
    }

    @Test
    public void prayerAlarmPostsItsNotificationWithTheChosenToneOrNoneWhenSilent() {
        savedKolkata();
        MainActivity main = start(false);
        tab(main, R.id.tab_prayer_timings);
        String raw = "android.resource://" + main.getPackageName() + "/";

        // With default settings, Fajar plays azan_4 and Asar plays azan_1.
        assertAlarmNotifies(main, 1, "Fajar Prayer Time", Uri.parse(raw + R.raw.azan_4));
        assertAlarmNotifies(main, 3, "Asar Prayer Time", Uri.parse(raw + R.raw.azan_1));
        tab(main, R.id.tab_settings);
        // Choosing silent in settings must give a channel with no sound at all, which is null.
        main.findViewById(R.id.rad_silent).performClick();
        assertAlarmNotifies(main, 5, "Isha Prayer Time", null);
    }

    /** Lets the alarm with this request code go off (AlarmReceiver); on Android 8+ the notification plays its channel's sound. */
    private static void assertAlarmNotifies(MainActivity main, int id, String title, Uri tone) {
        // fireAlarm sends the alarm's pending intent. idleMainLooper then runs the receiver work
        // queued on the main looper.
        shadowOf(main.getSystemService(AlarmManager.class)).fireAlarm(prayerAlarms().get(id));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        // The notification id equals the alarm's request code.
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(tone, nm.getNotificationChannel(n.getChannelId()).getSound());
    }
}
