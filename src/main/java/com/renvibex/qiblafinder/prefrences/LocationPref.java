/*
 * Wraps one private SharedPreferences file, "LocationPref", as the single store for the saved
 * location, the six prayer times with their alarm switches, the calculation settings, the database
 * version numbers and the counters. Every setter writes through a shared editor and commits at
 * once. Every getter reads the stored value or a fixed default when the key is absent. The key
 * constants are public so other code can name the same entries, and the maps returned by
 * getLocation, getNamazAlarms and getNamazTimes are keyed by those constants.
 */
package com.renvibex.qiblafinder.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class LocationPref {

    // Shared Preferences reference
    SharedPreferences pref;
    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private static final String PREF_NAME = "LocationPref";

    public static final String TIMEZONE = "TimeZoneValue";
    public static final String CITY_NAME = "CityName";
    public static final String COUNTRY_NAME = "Country_Name";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String IS_VALUE_SET = "IsValueSet";
    public static final String DEF_SET = "default_settings";

    public static final String CHK_FIRST_TYM = "chkfirsttym";
    public static final String CHK_FIRST_TYM_ALARM = "chkfirsttymalarm";
    public static final String CHK_TONE = "chkTone";
    public static final String CHK_SILENT = "chkSilent";

    public static final String CHK_FAJAR = "chk_fajar";
    public static final String CHK_SUNRISE = "chk_sunrise";
    public static final String CHK_ZURUR = "chk_zuhur";
    public static final String CHK_ASR = "chk_asr";
    public static final String CHK_MAGHRIB = "chk_maghrib";
    public static final String CHK_ISHA = "chk_isha";

    public static final String DBVERSION = "dbVersion";
    public static final String DBVERSIONHADITH = "dbVersionhadith";


    public static final String TIME_FAJAR = "timeFajar";
    public static final String TIME_SUNRISE = "timeSunrise";
    public static final String TIME_ZUHAR = "timeZuhar";
    public static final String TIME_ASAR = "timeAsar";
    public static final String TIME_MAGHRIB = "timeMaghrib";
    public static final String TIME_ISHA = "timeIsha";
    public static final String DAYLIGHT = "day_light_saving";

    public static final String JURISTIC_NO = "juristic_no";
    public static final String CALC_METH_NO = "calc_meth";

    public static final String SHOW_RATING_COUNTER = "showratingcounter";
    public static final String NATIVEADSPLASHCOUNTER = "nativeadsplashcounter";

    public static final String ADJUSTMENT = "adjustment";

    /**
     * The editor is obtained once here and reused by every setter. Instances built from any
     * Context of the same app open the same file, so they see each other's committed values.
     */
    public LocationPref(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    public void setSilentMode(Boolean Value) {
        editor.putBoolean(CHK_SILENT, Value);
        // commit writes synchronously on the calling thread, so the value is stored before the
        // method returns and a later getter on any instance reads it.
        editor.commit();
    }

    public Boolean getSilentMode() {
        return pref.getBoolean(CHK_SILENT, false);
    }

    public void setChkFirstTym(Boolean Value) {
        editor.putBoolean(CHK_FIRST_TYM, Value);
        editor.commit();
    }

    public Boolean getChkFirstTym() {
        // Returns true until false has been stored, and true again after clearStoredData, so the
        // first-run branch repeats after a reset.
        return pref.getBoolean(CHK_FIRST_TYM, true);
    }

    public void setChkFirstTymAlarm(Boolean Value) {
        editor.putBoolean(CHK_FIRST_TYM_ALARM, Value);
        editor.commit();
    }

    public Boolean getChkFirstTymAlarm() {
        return pref.getBoolean(CHK_FIRST_TYM_ALARM, true);
    }

    public void setTone(int Value) {
        editor.putInt(CHK_TONE, Value);
        editor.commit();
    }

    public int getTone() {
        // With no tone stored, the tone value is 1, not 0.
        return pref.getInt(CHK_TONE, 1);
    }

    // Saving Alarm
    public void saveAlarm(String alarmName, Boolean alarmOn, String tone,
                          String toneName) {
        // Both keys are supplied by the caller and share this file with the fixed keys, so a name
        // equal to one of the constants overwrites that entry.
        editor.putBoolean(alarmName, alarmOn);
        editor.putString(tone, toneName);
        editor.commit();
    }

    public String getSavedAlarm(String alarmName) {
        // Reads a string under the given key and returns an empty string when nothing has been
        // stored there.
        return pref.getString(alarmName, "");
    }

    public void setManualLocation(boolean Value) {
        editor.putBoolean(IS_VALUE_SET, Value);
        editor.commit();
    }

    public Boolean getManualLocation() {
        // Reads the same IS_VALUE_SET key as chkValueSet, so the two methods always return the
        // same result.
        return pref.getBoolean(IS_VALUE_SET, false);
    }

    public void setDefSet(boolean Value) {
        editor.putBoolean(DEF_SET, Value);
        editor.commit();
    }

    public Boolean getDefSet() {
        return pref.getBoolean(DEF_SET, false);
    }

    public boolean chkValueSet() {
        return pref.getBoolean(IS_VALUE_SET, false);
    }

    public void setLoaction(String City, String Country, String Latitude,
                            String Longitude, String TimeZoneValue) {
        // Latitude, longitude and time zone are kept as strings exactly as passed, so callers must
        // parse them before doing any arithmetic.
        editor.putString(CITY_NAME, City);
        editor.putString(COUNTRY_NAME, Country);
        editor.putString(LATITUDE, Latitude);
        editor.putString(LONGITUDE, Longitude);
        editor.putString(TIMEZONE, TimeZoneValue);
        editor.commit();
    }

    public HashMap<String, String> getLocation() {
        // Keys that were never set come back as empty strings, so the map always has exactly five
        // entries and never holds null values.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(CITY_NAME, pref.getString(CITY_NAME, ""));
        data.put(COUNTRY_NAME, pref.getString(COUNTRY_NAME, ""));
        data.put(LATITUDE, pref.getString(LATITUDE, ""));
        data.put(LONGITUDE, pref.getString(LONGITUDE, ""));
        data.put(TIMEZONE, pref.getString(TIMEZONE, ""));
        return data;
    }

    public HashMap<String, Boolean> getNamazAlarms() {
        HashMap<String, Boolean> data = new HashMap<String, Boolean>();
        // Before any alarms are saved, sunrise is off and the other five prayers are on.
        data.put(CHK_FAJAR, pref.getBoolean(CHK_FAJAR, true));
        data.put(CHK_SUNRISE, pref.getBoolean(CHK_SUNRISE, false));
        data.put(CHK_ZURUR, pref.getBoolean(CHK_ZURUR, true));
        data.put(CHK_ASR, pref.getBoolean(CHK_ASR, true));
        data.put(CHK_MAGHRIB, pref.getBoolean(CHK_MAGHRIB, true));
        data.put(CHK_ISHA, pref.getBoolean(CHK_ISHA, true));
        return data;
    }

    public HashMap<String, String> getNamazTimes() {
        HashMap<String, String> data = new HashMap<String, String>();
        // Unsaved times fall back to "00:00" with AM for Fajr and sunrise and PM for the other
        // four, so callers get a parseable-looking string rather than an empty one.
        data.put(TIME_FAJAR, pref.getString(TIME_FAJAR, "00:00 AM"));
        data.put(TIME_SUNRISE, pref.getString(TIME_SUNRISE, "00:00 AM"));
        data.put(TIME_ZUHAR, pref.getString(TIME_ZUHAR, "00:00 PM"));
        data.put(TIME_ASAR, pref.getString(TIME_ASAR, "00:00 PM"));
        data.put(TIME_MAGHRIB, pref.getString(TIME_MAGHRIB, "00:00 PM"));
        data.put(TIME_ISHA, pref.getString(TIME_ISHA, "00:00 PM"));
        // CITY_NAME is the same key used by getLocation, but here a missing value yields "None"
        // instead of an empty string.
        data.put(CITY_NAME, pref.getString(CITY_NAME, "None"));
        return data;
    }

    public void setNamazTimings(String city, String Fajar, String sunrise, String Zuhar, String Asar, String Maghrib, String Isha) {

        editor.putString(TIME_FAJAR, Fajar);
        editor.putString(TIME_ZUHAR, Zuhar);
        editor.putString(TIME_SUNRISE, sunrise);
        editor.putString(TIME_ASAR, Asar);
        editor.putString(TIME_MAGHRIB, Maghrib);
        editor.putString(TIME_ISHA, Isha);
        // Writes the shared CITY_NAME key, so the city last stored by either this method or
        // setLoaction is what both getters return.
        editor.putString(CITY_NAME, city);
        editor.commit();

    }

    /**
     * All six switches are replaced in one commit. Because they are Boolean objects, each argument
     * must be non-null to be unboxed for putBoolean.
     */
    public void setNamazAlarms(Boolean fajar, Boolean sunrise, Boolean Zuhar, Boolean Asar, Boolean Maghrib, Boolean Isha) {

        editor.putBoolean(CHK_FAJAR, fajar);
        editor.putBoolean(CHK_SUNRISE, sunrise);
        editor.putBoolean(CHK_ZURUR, Zuhar);
        editor.putBoolean(CHK_ASR, Asar);
        editor.putBoolean(CHK_MAGHRIB, Maghrib);
        editor.putBoolean(CHK_ISHA, Isha);
        editor.commit();

    }


    public String getTimeZone() {
        return pref.getString(TIMEZONE, "");
    }

    // Clear all Data
    public void clearStoredData() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // Clearing removes every key in the file, not only the location, so every getter reverts
        // to its default, for example chkDbVersion to 2 and getChkFirstTym to true.
        editor.commit();
    }

    public void setDbVersion(int Value) {
        editor.putInt(DBVERSION, Value);
        editor.commit();
    }

    public int chkDbVersion() {
        // With nothing stored, the default version is 2 here, while chkDbVersionHadith defaults to
        // 1. A stored value lower than these is returned as is.
        return pref.getInt(DBVERSION, 2);
    }

    public void setDbVersionHadith(int Value) {
        editor.putInt(DBVERSIONHADITH, Value);
        editor.commit();
    }

    public int chkDbVersionHadith() {
        return pref.getInt(DBVERSIONHADITH, 1);
    }

    public void setDayLightSaving(boolean Value) {
        editor.putBoolean(DAYLIGHT, Value);
        editor.commit();
    }

    public Boolean getDayLightSaving() {
        return pref.getBoolean(DAYLIGHT, false);
    }

    public void setJuristicNo(int Value) {
        editor.putInt(JURISTIC_NO, Value);
        editor.commit();
    }

    public int getJuristicNo() {
        // With nothing stored, the juristic number is 0 and getCalcMethod returns 2.
        return pref.getInt(JURISTIC_NO, 0);
    }

    public void setCalcMethNo(int Value) {
        editor.putInt(CALC_METH_NO, Value);
        editor.commit();
    }

    public int getCalcMethod() {
        return pref.getInt(CALC_METH_NO, 2);
    }

    /**
     * Reads the ADJUSTMENT key written by setAdjustment and returns 0 when it has never been set.
     */
    public int getAdjusment() {
        return pref.getInt(ADJUSTMENT, 0);
    }

    public void setAdjustment(int adjustment) {
        editor.putInt(ADJUSTMENT, adjustment);
        editor.commit();
    }

    public void setRatingCounterAppReview(int Value) {
        editor.putInt(SHOW_RATING_COUNTER, Value);
        editor.commit();
    }

    public int getRatingCounterAppReview() {
        // The counter is only stored here; incrementing it and comparing it with a threshold are
        // left to the caller.
        return pref.getInt(SHOW_RATING_COUNTER, 0);
    }

    public void setNativeAdSplashCounter(int Value) {
        editor.putInt(NATIVEADSPLASHCOUNTER, Value);
        editor.commit();
    }

    public int getNativeAdSplashCounter() {
        // Unlike the rating counter, this counter starts at 1 when nothing has been stored.
        return pref.getInt(NATIVEADSPLASHCOUNTER, 1);
    }

}
