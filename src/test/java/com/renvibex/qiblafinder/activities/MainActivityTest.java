/*
 * Drives MainActivity under Robolectric and checks its first-launch effects: the toolbar title,
 * four drawer entries, five bottom tabs with Qibla selected and QiblaFragment shown, a
 * notification-permission request, a daily repeating hadith alarm and the intro started. A second
 * launch with the permission granted must start nothing, ask nothing and add no alarm. next0600
 * computes the expected trigger time without using AlarmCalss. One test sets the default time zone
 * so the local clock reads 03 and then 09 and restores it in a finally block. The last test
 * follows drawer navigation and the Home entry.
 */
package com.renvibex.qiblafinder.activities;

import static com.renvibex.qiblafinder.fragments.PrayerSteps.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.renvibex.qiblafinder.AppTest;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.alarms.AlarmCalss;
import com.renvibex.qiblafinder.alarms.AlarmReceiverHOD;
import com.renvibex.qiblafinder.fragments.QiblaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private final AppController app = (AppController) RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains posted work so the fragment, alarm and intro start all exist before assertions.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The next 06:00 of the device clock, counted here independently of AlarmCalss. */
    private static long next0600() {
        Calendar now = Calendar.getInstance(), six = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds; set(y, m, d, h, min) leaves them alone, so
        // without it the current seconds would leak into the expected time.
        six.clear();
        six.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 6, 0);
        // At 05:59 today's 06:00 is kept; at exactly 06:00 or later, for example 09:00, after() is
        // false and the result rolls to tomorrow's 06:00.
        if (!six.after(now)) six.add(Calendar.DAY_OF_MONTH, 1);
        return six.getTimeInMillis();
    }

    @Test
    public void startShowsDrawerAndTabsAsksForNotificationsSetsTheDailyHadithAndOpensTheIntroOnce() {
        MainActivity main = launch();

        assertEquals(main.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        String[] items = {"Home", "Intro", "Help", "About"};
        assertEquals(items.length, drawer.size());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], drawer.getItem(i).getTitle().toString());
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigationView);
        assertEquals(5, tabs.getMenu().size());
        assertEquals(R.id.tab_qibla, tabs.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flFragment) instanceof QiblaFragment);

        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(next0600(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiverHOD.class.getName(), fired.getComponent().getClassName());
        // The receiver's ID extra must be the string "1000", not an int.
        assertEquals("1000", fired.getStringExtra("ID"));

        // First launch, with no stored flag, must start the intro.
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a later launch, with the permission granted: no intro, no prompt, still one alarm
        while (shadowOf(app).getNextStartedActivity() != null) ;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity second = launch();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(second).getLastRequestedPermission());
        // Relaunching must replace the daily alarm, not add a second one.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void dailyAlarmIsTheNext0600BeforeAndAfterSixInTheMorning() {
        TimeZone saved = TimeZone.getDefault();
        try {
            for (int localHour : new int[]{3, 9}) {
                // Read the UTC hour fresh on each pass, because the default zone changes between
                // passes.
                int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
                // Offset = (local - utc + 36) % 24 - 12, kept in -12..+11; the +36 keeps the %
                // operand positive. Example: UTC hour 14 and local 3 gives 25 % 24 - 12 = -11, so
                // "GMT-11:00"; local 9 gives 31 % 24 - 12 = -5, so "GMT-05:00".
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (localHour - utcHour + 36) % 24 - 12)));

                // Calls the scheduler directly, so no activity launch is involved.
                AlarmCalss.setAlarmTime(app);

                assertEquals("at " + localHour + " h", next0600(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
            }
        } finally {
            // Restores the zone so later tests in the same JVM see the original default.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void drawerOpensIntroHelpAndAboutAndHomeReturnsToTheQiblaTab() {
        MainActivity main = launch();
        // Consumes the intro start from launch, so the loop below reads only the drawer's starts.
        shadowOf(main).getNextStartedActivity();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_4, R.id.nav_5, R.id.nav_6};
        // Paired by index with items: nav_4 opens IntroActivity, nav_5 AdvanceHelp and nav_6
        // AboutUs.
        Class<?>[] screens = {IntroActivity.class, AdvanceHelp.class, AboutUs.class};
        for (int i = 0; i < 3; i++) {
            drawer.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Leaves the Qibla tab first, so returning to it through Home is observable.
        tab(main, R.id.tab_hod);
        drawer.performIdentifierAction(R.id.nav_1, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(R.id.tab_qibla, ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flFragment) instanceof QiblaFragment);
    }
}
