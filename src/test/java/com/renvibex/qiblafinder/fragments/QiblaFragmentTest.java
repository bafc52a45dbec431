/*
 * Robolectric tests of the Qibla tab and the LocationDialog picker it opens. Each test arranges
 * the device first: a GPS fix, enabled providers, sensors, and a fake geocoder whose static flags
 * are shared across tests. It then starts MainActivity or the picker and checks what is shown.
 * Picker results travel by hand: the test takes the intent started from the location row, builds
 * the picker from it, presses OK or Cancel, and hands the picker's result back to MainActivity.
 * Bearing and distance are recomputed here with great-circle formulas, and asynchronous lookups
 * are awaited by polling with waitUntil.
 */
package com.renvibex.qiblafinder.fragments;

import static com.renvibex.qiblafinder.fragments.PrayerSteps.text;
import static com.renvibex.qiblafinder.fragments.PrayerSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvibex.qiblafinder.AppTest;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.LocationDialog;
import com.renvibex.qiblafinder.activities.MainActivity;
import com.renvibex.qiblafinder.prefrences.DialPref;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

/**
 * Jobs 3 and 4: the Qibla tab and the location picker it opens. Robolectric's location manager and
 * sensors, and the geocoder below, stand in for the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QiblaFragmentTest.FakeGeocoder.class)
public class QiblaFragmentTest extends AppTest {

    /**
     * The device's geocoder: every coordinate lies in the city set by the test. Without a backend
     * it answers null (noAnswer); on a slow network the answer waits while hold is set.
     */
    @Implements(Geocoder.class)
    public static class FakeGeocoder {
        /**
         * Every address is given this locality. gpsFix sets it to Karachi, and null yields an
         * address without a locality.
         */
        static String locality;
        /**
         * These are volatile because the lookup can run on a thread other than the test's, while
         * the test polls asked and flips hold.
         */
        static volatile boolean noAnswer, hold, asked;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            asked = true;
            // While hold is set, the answer waits in 50 ms naps, at most 200 of them, so a held
            // lookup still answers after about 10 s instead of hanging.
            for (int i = 0; hold && i < 200; i++) LockSupport.parkNanos(50_000_000);
            if (noAnswer) return null;
            Address address = new Address(Locale.getDefault());
            address.setLocality(locality);
            return new ArrayList<>(List.of(address));
        }
    }

    /**
     * These are package-visible so that PrayerTimingFragmentTest can expect times at the same fix
     * that gpsFix sets.
     */
    static final double KARACHI_LAT = 24.8667, KARACHI_LON = 67.05;
    private static final double ISTANBUL_LAT = 41.0167, ISTANBUL_LON = 28.9667;

    @Before
    public void answeringGeocoder() {
        // The flags are static and outlive each test, so they are reset here. locality is left for
        // gpsFix to set.
        FakeGeocoder.noAnswer = FakeGeocoder.hold = FakeGeocoder.asked = false;
    }

    @Test
    public void gpsFixShowsCityBearingAndDistance() {
        assertShowsQibla(startWithGps(), "Karachi", KARACHI_LAT, KARACHI_LON);
    }

    @Test
    public void noFixRunsTheLocationAlert() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With both providers off, the app has no fix at all.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The label text is matched exactly as the app writes it. The wait covers the asynchronous
        // location check.
        waitUntil(() -> "Turn ON Loction".equals(text(main, R.id.tv_city)));
        assertEquals("Location settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Without a location, no Qibla pointer is drawn and only the blank pin shows.
        assertEquals(R.drawable.blank_pin, resId(main, R.id.imageViewPointer));
    }

    @Test
    public void manualTabSuggestsCityCountry() {
        List<String> shown = type(openPicker(true), "Kar");
        // If the wanted entry is missing, the failure message prints the whole suggestion list.
        assertTrue(shown.toString(), shown.contains("Karachi, Pakistan"));
    }

    @Test
    public void okWithAKnownCitySavesItAndTheQiblaTabShowsIt() {
        Activity main = startWithGps();
        Intent request = clickLocationRow(main);
        // A location that came from GPS opens the picker with ISMANUAL false.
        assertFalse(request.getBooleanExtra("ISMANUAL", true));
        LocationDialog picker = Robolectric.buildActivity(LocationDialog.class, request).setup().get();
        // The test switches to the manual tab before typing.
        picker.findViewById(R.id.lbl_man_loc).performClick();
        choose(picker, "Ista", "Istanbul, Turkey");
        click(picker, "OK");

        // After OK, MainActivity must redraw with Istanbul, store the manual flag and keep the
        // country.
        returnResult(main, request, picker);
        assertShowsQibla(main, "Istanbul", ISTANBUL_LAT, ISTANBUL_LON);
        assertTrue(pref().getManualLocation());
        assertEquals("Turkey", pref().getLocation().get("Country_Name"));
    }

    @Test
    public void okWithAnEmptyFieldOrAnUnknownNameShowsItsToastAndStays() {
        LocationDialog picker = openPicker(true);
        click(picker, "OK");
        assertEquals("Please Enter your City Name", ShadowToast.getTextOfLatestToast());
        // Both bad inputs keep the picker open and save nothing.
        assertFalse(picker.isFinishing());
        field(picker).setText("Atlantis, Nowhere");
        click(picker, "OK");
        // The unknown-name toast differs from the empty-field one only by "you" in place of
        // "your", so the exact strings show which path ran.
        assertEquals("Please Enter you City Name", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertFalse(pref().getManualLocation());
    }

    @Test
    public void cancelReturnsWithoutAChange() {
        Activity main = startWithGps();
        Intent request = clickLocationRow(main);
        LocationDialog picker = Robolectric.buildActivity(LocationDialog.class, request).setup().get();
        picker.findViewById(R.id.lbl_man_loc).performClick();
        field(picker).setText("Istanbul, Turkey");
        // Cancel after typing a city must leave the GPS city and the manual flag untouched.
        click(picker, "Cancel");

        returnResult(main, request, picker);
        assertShowsQibla(main, "Karachi", KARACHI_LAT, KARACHI_LON);
        assertFalse(pref().getManualLocation());
    }

    @Test
    public void currentTabReturnsTheGpsCityInsteadOfTheManualOne() {
        gpsFix();
        // A manual city is saved while a GPS fix exists, so the picker opens with ISMANUAL true.
        Activity main = startWithManual("Istanbul", ISTANBUL_LAT, ISTANBUL_LON);
        Intent request = clickLocationRow(main);
        assertTrue(request.getBooleanExtra("ISMANUAL", false));
        LocationDialog picker = Robolectric.buildActivity(LocationDialog.class, request).setup().get();
        picker.findViewById(R.id.lbl_cur_loc).performClick();
        // The current tab reverse-geocodes the fix, and its label shows the fake locality once the
        // lookup ends.
        waitUntil(() -> "Karachi".equals(text(picker, R.id.curr_loc)));
        click(picker, "OK");

        returnResult(main, request, picker);
        assertShowsQibla(main, "Karachi", KARACHI_LAT, KARACHI_LON);
        // Returning the GPS place clears the manual flag.
        assertFalse(pref().getManualLocation());
    }

    /** No answer from the geocoder, then an address without a locality: the tabs still switch and OK returns the fix. */
    @Test
    public void currentTabWithoutAGeocodedCityStillReturnsTheFix() {
        gpsFix();
        FakeGeocoder.noAnswer = true;
        LocationDialog picker = openPicker(false);
        // The progress bar going away marks the end of a lookup.
        waitUntil(() -> picker.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        FakeGeocoder.noAnswer = false;
        FakeGeocoder.locality = null;
        // Each pass leaves and re-enters the current tab, which starts a new lookup that is now
        // answered with an address lacking a locality. Two passes check that switching keeps
        // working.
        for (int i = 0; i < 2; i++) {
            picker.findViewById(R.id.lbl_man_loc).performClick();
            picker.findViewById(R.id.lbl_cur_loc).performClick();
            waitUntil(() -> picker.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        click(picker, "OK");
        // The returned LAT must equal the fix latitude exactly (delta 0).
        assertEquals(KARACHI_LAT, shadowOf(picker).getResultIntent().getDoubleExtra("LAT", 0), 0);
    }

    /** The lookup answers only after the user has moved to the prayer tab. */
    @Test
    public void leavingTheQiblaTabBeforeItsLookupEndsIsSafe() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // on, with no fix yet
        // Holding the geocoder keeps the lookup pending while the tab changes.
        FakeGeocoder.hold = true;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits until the lookup has begun, so the tab switch below really happens
        // mid-lookup.
        waitUntil(() -> FakeGeocoder.asked);
        PrayerSteps.tab(main, R.id.tab_prayer_timings);
        FakeGeocoder.hold = false;
        // After the late answer, the prayer tab must still fill its Fajr row.
        waitUntil(() -> !text(main, R.id.txt_fajar_edit).isEmpty());
    }

    @Test
    public void sensorEventsTurnTheCompass() {
        // Sensors are added before the activity starts, because sense() reaches only listeners
        // registered on existing sensors.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Activity main = startWithGps();
        // This is the Qibla bearing the tab shows, with the degree sign removed.
        float bearing = Float.parseFloat(text(main, R.id.tv_Degree).replace("°", ""));
        View compass = main.findViewById(R.id.image_layout);

        // Gravity along +z means the phone lies flat, face up.
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // A horizontal field along +y means the top edge faces magnetic north (heading 0), so the
        // dial must rotate exactly to the bearing.
        sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);   // phone pointing north
        assertEquals(0, angleDiff(bearing, endRotation(compass)), 0.5);
        // A horizontal field along −x puts north to the left, so the top faces east (heading 90)
        // and the rotation drops by 90°. Both checks allow 0.5°.
        sense(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);  // phone turned to the east
        assertEquals(0, angleDiff(bearing - 90, endRotation(compass)), 0.5);
        // With both sensors reporting, the pointer shows dial_pin_1_l instead of blank_pin.
        assertEquals(R.drawable.dial_pin_1_l, resId(main, R.id.imageViewPointer));
    }

    @Test
    public void dialSkinsCycleFramesPickAndTheChoiceSurvivesARestart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = first.get();
        // Skin 1 is shown when nothing has been chosen yet.
        assertEquals(R.drawable.dial_1_l, resId(main, R.id.imageViewCompass));
        // Each tap on the compass steps through skins 1 to 5, wrapping from 5 back to 1.
        for (int skin : new int[]{2, 3, 4, 5, 1}) {
            main.findViewById(R.id.imageViewCompass).performClick();
            assertDial(main, skin);
        }
        int[] frames = {R.id.frame_1_layout, R.id.frame_2_layout, R.id.frame_3_layout, R.id.frame_4_layout};
        // The four frames pick skins 1 to 4 directly. This order ends on skin 3, which must
        // survive the restart.
        for (int skin : new int[]{4, 1, 2, 3}) {
            main.findViewById(frames[skin - 1]).performClick();
            assertDial(main, skin);
        }
        first.pause().stop().destroy();
        // A new activity after destroy must read skin 3 back from DialPref.
        assertEquals(R.drawable.dial_3_l, resId(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.imageViewCompass));
    }

    @Test
    public void aMissingSensorGivesItsToast() {
        SensorManager sm = sensors();
        // With no sensors at all, the generic toast shows. After that, each single missing sensor
        // has its own message.
        assertMissingSensorToast(R.string.toast_no_sensor);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertMissingSensorToast(R.string.toast_no_magnetometer);
        // Removing the accelerometer leaves only the magnetometer registered.
        shadowOf(sm).removeSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        assertMissingSensorToast(R.string.toast_no_accelerometer);
    }

    /** Karachi (east) and Istanbul (west) are above; here Honolulu, over 180° west, due south, and 0.44 km off. */
    @Test
    public void bearingAndDistanceFollowTheGreatCircle() {
        // Honolulu lies 197.68° of longitude west of the Kaaba, past 180°, so the raw bearing is
        // negative and assertShowsQibla wraps it.
        assertShowsQibla(startWithManual("Honolulu", 21.3069, -157.8583), "Honolulu", 21.3069, -157.8583);
        // This place shares the Kaaba's longitude, so Δλ is 0 and the expected bearing is 0.00°.
        assertShowsQibla(startWithManual("South", -33.9, 39.82616), "South", -33.9, 39.82616);
        Activity atKaaba = startWithManual("Makkah", 21.4265, 39.8262);
        // This close to the Kaaba, the distance row shows the near_qibla text instead of a number.
        assertEquals(atKaaba.getString(R.string.near_qibla), text(atKaaba, R.id.tv_Distance));
    }

    /** "(UTC+05:30) ..." is saved as "5.3", "(UTC-03:00) ..." as "-3.0". */
    @Test
    public void timeZoneIsSavedAsHoursDotMinutes() {
        String[][] cases = {{"Kolkata, India", "5.3"}, {"Buenos Aires, Argentina", "-3.0"}};
        for (String[] c : cases) {
            // Each case gets a fresh picker, and the assertion message names the city.
            LocationDialog picker = openPicker(true);
            field(picker).setText(c[0]);
            click(picker, "OK");
            // The decimal part holds minutes, so +05:30 becomes 5.3, not 5.5.
            assertEquals(c[0], c[1], pref().getLocation().get("TimeZoneValue"));
        }
    }

    /** The table's first row (its country has an apostrophe) is offered and can be chosen. */
    @Test
    public void firstCityInTheSuggestionsCanBeChosen() {
        LocationDialog picker = openPicker(true);
        // Typing A lists Abidjan first.
        assertEquals("Abidjan, Côte d'Ivoire", type(picker, "A").get(0));
        choose(picker, "A", "Abidjan, Côte d'Ivoire");
        click(picker, "OK");
        // A TreeMap sorts the saved keys, so the string does not depend on the map's iteration
        // order.
        assertEquals("{CityName=Abidjan, Country_Name=Côte d'Ivoire, Latitude=5.3167, Longitude=-4.0333,"
                + " TimeZoneValue=0.0}", new java.util.TreeMap<>(pref().getLocation()).toString());
    }

    // ---- the device ----

    static void gpsFix() {
        // Shared with PrayerTimingFragmentTest. It grants fine location, turns GPS on, sets the
        // Karachi fix as the last known location and makes the geocoder answer Karachi.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(KARACHI_LAT);
        fix.setLongitude(KARACHI_LON);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        FakeGeocoder.locality = "Karachi";
    }

    private static SensorManager sensors() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    private static void sense(int type, float... values) {
        // getDefaultSensor returns the sensor the test added, and the event goes to every listener
        // the app registered for it.
        Sensor sensor = sensors().getDefaultSensor(type);
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    // ---- the app ----

    private static Activity startWithGps() {
        gpsFix();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The city label is filled asynchronously, so the helper waits for it before returning.
        waitUntil(() -> "Karachi".equals(text(main, R.id.tv_city)));
        return main;
    }

    private static Activity startWithManual(String city, double lat, double lon) {
        // The arguments are city, country, latitude, longitude and zone. The manual flag, set
        // before launch, makes the app use them instead of GPS.
        pref().setLoaction(city, "", String.valueOf(lat), String.valueOf(lon), "0.0");
        pref().setManualLocation(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the location row; returns the picker it starts (skipping the intro). */
    private static Intent clickLocationRow(Activity main) {
        main.findViewById(R.id.loc_layout).performClick();
        // Drains every activity the tap started, skipping the intro, and returns the first one
        // aimed at LocationDialog. If there is none, the test fails.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (LocationDialog.class.getName().equals(i.getComponent().getClassName())) return i;
        throw new AssertionError("no LocationDialog started");
    }

    private static LocationDialog openPicker(boolean manual) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDialog.class);
        // ISMANUAL selects the tab the picker opens on.
        return Robolectric.buildActivity(LocationDialog.class, intent.putExtra("ISMANUAL", manual)).setup().get();
    }

    private static void returnResult(Activity main, Intent request, Activity picker) {
        // The picker must have finished itself after OK or Cancel before its result code and
        // intent are handed to MainActivity.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static AutoCompleteTextView field(LocationDialog picker) {
        return picker.findViewById(R.id.ac_loc);
    }

    /** Types into the manual field; returns the suggestions once they are filtered. */
    private static List<String> type(LocationDialog picker, String typed) {
        field(picker).setText(typed);
        List<String> shown = new ArrayList<>();
        // Filtering is asynchronous, so the helper polls until the adapter holds only filtered
        // entries, rebuilding the list on each poll.
        waitUntil(() -> {
            shown.clear();
            ListAdapter adapter = field(picker).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) shown.add(String.valueOf(adapter.getItem(i)));
            // Each entry must look like "City, Country" and have a word that starts with the typed
            // text. Padding both strings with a space makes "kar" match " karachi, pakistan" but
            // not text in the middle of a word.
            return !shown.isEmpty() && shown.stream().allMatch(s -> s.contains(", ")
                    && (" " + s.toLowerCase()).contains(" " + typed.toLowerCase()));
        });
        return shown;
    }

    /** Types, then taps the suggestion in the drop-down list. */
    private static void choose(LocationDialog picker, String typed, String suggestion) {
        int index = type(picker, typed).indexOf(suggestion);
        // The drop-down must be shown so that a list popup exists to click. The index comes from
        // the same filtered list.
        field(picker).showDropDown();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(index);
        // Choosing a suggestion fills the field with its whole text.
        assertEquals(suggestion, field(picker).getText().toString());
    }

    private static void click(Activity activity, String label) {
        // If no view carries the label, withText gives null and the click throws a
        // NullPointerException.
        withText(activity.getWindow().getDecorView(), label).performClick();
    }

    private static View withText(View view, String label) {
        // contentEquals compares against any CharSequence, so styled text still matches. Buttons
        // are TextViews, which is how OK and Cancel are found.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        // The search is depth-first, so the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static LocationPref pref() {
        // A new LocationPref each time reads whatever the app last stored.
        return new LocationPref(RuntimeEnvironment.getApplication());
    }

    // ---- what the Qibla tab shows ----

    /** The city, and the initial great-circle bearing and distance to the Kaaba (21.42251, 39.82616). */
    private static void assertShowsQibla(Activity main, String city, double lat, double lon) {
        // p1 and p2 are the latitudes of the place and the Kaaba in radians, and dl is the
        // longitude difference from the place to the Kaaba.
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(21.42251), dl = Math.toRadians(39.82616 - lon);
        // Initial bearing is atan2(sin Δλ·cos φ2, cos φ1·sin φ2 − sin φ1·cos φ2·cos Δλ), which
        // lies in (−180°, 180°].
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        // This is the haversine term, and 2·asin(√h) is the central angle between the two points.
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        double km = Math.toDegrees(2 * Math.asin(Math.sqrt(h))) * 60 * 1.852; // a nautical mile per arc minute
        assertEquals(city, text(main, R.id.tv_city));
        // Adding 360 and taking % 360 moves a negative bearing into [0, 360), so −57° becomes
        // 303°.
        assertTruncated((bearing + 360) % 360, "", text(main, R.id.tv_Degree), "°");
        assertTruncated(km, main.getString(R.string.distance_from_qibla) + " ", text(main, R.id.tv_Distance), " KM");
    }

    /** before + the expected value with two decimals, cut rather than rounded + after. */
    private static void assertTruncated(double expected, String before, String shown, String after) {
        // Prefix and suffix are stripped by length only; the equals check below confirms they are
        // really there.
        String number = shown.substring(before.length(), shown.length() - after.length());
        // The number must be digits, a point and exactly two digits, and lie in (expected − 0.01,
        // expected], with 1e-6 allowed for floating error. For example, 264.567 must show as
        // 264.56, not 264.57.
        assertTrue(shown + " for " + expected, shown.equals(before + number + after) && number.matches("\\d+\\.\\d\\d")
                && Double.parseDouble(number) <= expected + 1e-6 && Double.parseDouble(number) > expected - 0.01 - 1e-6);
    }

    private static void assertDial(Activity main, int skin) {
        assertEquals(skin, new DialPref(main).getDialValue());
        // The drawable is looked up by the name dial_<skin>_l, so a skin number maps to its image
        // without a table.
        int dial = main.getResources().getIdentifier("dial_" + skin + "_l", "drawable", main.getPackageName());
        assertEquals(dial, resId(main, R.id.imageViewCompass));
    }

    private static void assertMissingSensorToast(int message) {
        // Clearing earlier toasts ensures that only this activity's toast counts.
        ShadowToast.reset();
        // A new activity per call checks the sensor set as it stands at that moment.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast(main.getString(message)));
        assertEquals(R.drawable.blank_pin, resId(main, R.id.imageViewPointer));
    }

    private static int resId(Activity activity, int imageId) {
        // Robolectric records the resource id that each drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /** The rotation, in degrees, at which a view's current animation leaves it. */
    private static float endRotation(View view) {
        Animation animation = view.getAnimation();
        // This gives the animation its view and parent sizes, which it uses to resolve its pivot.
        animation.initialize(100, 100, 100, 100);
        Transformation t = new Transformation();
        // The call at time 0 starts the animation. The call 60 000 ms later reads its state once
        // any animation shorter than a minute has ended.
        animation.getTransformation(0, t);
        animation.getTransformation(60_000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // For a rotation θ, the matrix holds MSCALE_X = cos θ and MSKEW_Y = sin θ, so atan2
        // recovers θ in degrees.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    private static float angleDiff(float a, float b) {
        // Wraps a − b into [−180, 180): 350 − 10 gives −20, and 10 − 380 gives −10.
        return (((a - b) % 360) + 540) % 360 - 180;
    }
}
