/*
 * Shared static steps for the Robolectric tests. They seed LocationPref with a saved city, start
 * MainActivity with notifications allowed and location providers on or off, and switch bottom
 * tabs. They also read texts and icons, poll for results from a background thread, and compute
 * expected prayer times from adhan, formatted like the app shows them. Further steps drive the
 * LocationDialog round trip and list prayer alarms. The UI steps idle the main looper before
 * returning, so callers read settled views. The seeding steps write preferences directly, so the
 * tests call them before start or launch.
 */
package com.renvibex.qiblafinder.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.batoulapps.adhan.*;
import com.batoulapps.adhan.data.DateComponents;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.LocationDialog;
import com.renvibex.qiblafinder.activities.MainActivity;
import com.renvibex.qiblafinder.alarms.AlarmReceiver;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** What a user does and sees on the prayer screens. */
public final class PrayerSteps {
    /**
     * Latitude then longitude, the same values savedKolkata stores as strings.
     */
    public static final double[] KOLKATA = {22.5333, 88.3667};
    /**
     * A fixed +05:30 offset with no daylight saving, matching what the app shows for Kolkata.
     */
    public static final TimeZone IST = TimeZone.getTimeZone("GMT+05:30");

    /** Kolkata saved by the location picker in an earlier session. */
    public static void savedKolkata() {
        // The zone is passed in LocationPref's own string form and used as it stands.
        savedCity("Kolkata", "22.5333", "88.3667", "5.3");
    }

    public static void savedCity(String city, String lat, String lng, String zone) {
        LocationPref prefs = new LocationPref(RuntimeEnvironment.getApplication());
        prefs.setLoaction(city, "", lat, lng, zone);
        // The manual flag makes the screens use the saved city instead of a device fix.
        prefs.setManualLocation(true);
    }

    public static MainActivity start(boolean locationOn) {
        return launch(locationOn).get();
    }

    public static ActivityController<MainActivity> launch(boolean locationOn) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission up front keeps the launch from prompting for it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Both providers are switched together, so "off" leaves no provider that could supply a
        // fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(provider, locationOn);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what setup posted, such as the first fragment and the alarms.
        ShadowLooper.idleMainLooper();
        return main;
    }

    public static void tab(Activity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
        // Lets the tab's fragment transaction and its posted work finish before the caller reads
        // views.
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    public static int icon(Activity main, int id) {
        // The resource id the drawable was inflated from, for example R.drawable.btn_stop; this
        // needs an ImageView whose drawable came from a resource.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static List<String> shown(Activity main) {
        List<String> out = new ArrayList<>();
        // Fajr-to-Isha order, the same order adhan() returns, so the lists compare directly.
        for (int id : new int[]{R.id.txt_fajar_edit, R.id.txt_sunrise_edit, R.id.txt_zuhar_edit,
                R.id.txt_asar_edit, R.id.txt_maghrib_edit, R.id.txt_isha_edit}) out.add(text(main, id));
        return out;
    }

    /** Waits (bounded, in real time for the app's background thread) and fails if the condition isn't reached. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 100 rounds of 50 ms, about 5 s of real time; the condition is checked before
        // each sleep, so one that already holds returns at once.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(50_000_000);
            // Runs whatever the background thread posted back to the main thread.
            ShadowLooper.idleMainLooper();
        }
        // A last check after the loop, so running out of rounds fails with a message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Today's six times straight from the adhan library, as "hh:mm am" in the given zone. */
    public static List<String> adhan(double[] at, CalculationParameters params, TimeZone zone, long shiftMs) {
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0 and DateComponents months at 1, hence + 1; the date is today
        // in the default zone.
        PrayerTimes t = new PrayerTimes(new Coordinates(at[0], at[1]), new DateComponents(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)), params);
        List<String> out = new ArrayList<>();
        for (Date d : new Date[]{t.fajr, t.sunrise, t.dhuhr, t.asr, t.maghrib, t.isha})
            out.add(clock(d.getTime() + shiftMs, zone));
        return out;
    }

    public static String clock(long time, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        format.setTimeZone(zone);
        // Example: 17:05 in the zone formats as "05:05 PM" and is returned as "05:05 pm".
        return format.format(new Date(time)).toLowerCase(Locale.ENGLISH);
    }

    /** Opens the location picker, types the city on its manual tab, presses OK and hands the result back. */
    public static void pickCity(Activity main, View opener, String city) {
        opener.performClick();
        Intent started;
        // Skips earlier recorded starts until it reaches the LocationDialog one.
        do started = shadowOf(main).getNextStartedActivity();
        while (!started.getComponent().getClassName().equals(LocationDialog.class.getName()));
        LocationDialog dialog = Robolectric.buildActivity(LocationDialog.class, started).setup().get();
        // Switches the dialog to its manual-entry tab before typing.
        dialog.findViewById(R.id.lbl_man_loc).performClick();
        ((TextView) dialog.findViewById(R.id.ac_loc)).setText(city);
        ArrayList<View> ok = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        // The text search matches any view containing "OK", so the last match is taken as the
        // dialog's button.
        ok.get(ok.size() - 1).performClick();
        // Hands the dialog's result back to main as the system would on return, then lets main
        // process it.
        shadowOf(main).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Scheduled prayer alarms by request code (1 Fajar, 6 Sunrise, 2 Zuhar, 3 Asar, 4 Maghrib, 5 Isha). */
    public static Map<Integer, ScheduledAlarm> prayerAlarms() {
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        Map<Integer, ScheduledAlarm> out = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
            if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                out.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        return out;
    }
}
