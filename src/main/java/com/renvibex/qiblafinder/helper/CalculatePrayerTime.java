package com.renvibex.qiblafinder.helper;

import android.content.Context;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.HighLatitudeRule;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Computes a day's prayer times with the adhan library, by the settings kept in LocationPref.
 */
public class CalculatePrayerTime {

    private final LocationPref prefs;

    public CalculatePrayerTime(Context context) {
        prefs = new LocationPref(context);
    }

    /**
     * Returns the day in order: Imsak, Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha, each as
     * "hh:mm am" or "hh:mm pm", or "-----" where the time can't be computed. The automatic location
     * uses the device's time zone, a manual one the time zone saved with it.
     */
    public ArrayList<String> NamazTimings(Calendar calendar, double latitude, double longitude, boolean isAutoLocation) {
        DateComponents date = new DateComponents(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        PrayerTimes times = new PrayerTimes(new Coordinates(latitude, longitude), date, getParameters());

        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        format.setTimeZone(isAutoLocation ? TimeZone.getDefault() : getTimeZone(prefs.getTimeZone()));
        // The device's zone already holds summer time; the switch's hour is for a manual city's
        // standard offset only.
        long shift = !isAutoLocation && prefs.getDayLightSaving() ? 60 * 60 * 1000 : 0;
        Date imsak = times.fajr == null ? null : new Date(times.fajr.getTime() - 10 * 60 * 1000);

        ArrayList<String> list = new ArrayList<>();
        for (Date time : new Date[]{imsak, times.fajr, times.sunrise, times.dhuhr, times.asr,
                times.maghrib, times.maghrib, times.isha}) {
            list.add(time == null ? "-----" : format.format(new Date(time.getTime() + shift)).toLowerCase(Locale.ENGLISH));
        }
        return list;
    }

    /**
     * Methods in the order FragmentSettings lists them; Jafari and Tehran are not in the library
     * and are given by their angles.
     */
    private CalculationParameters getParameters() {
        CalculationParameters params;
        switch (prefs.getCalcMethod()) {
            case 0:
                params = new CalculationParameters(16.0, 14.0);
                break;
            case 1:
                params = CalculationMethod.KARACHI.getParameters();
                break;
            case 3:
                params = CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters();
                break;
            case 4:
                params = CalculationMethod.UMM_AL_QURA.getParameters();
                break;
            case 5:
                params = CalculationMethod.EGYPTIAN.getParameters();
                break;
            case 6:
                params = new CalculationParameters(17.7, 14.0);
                break;
            default:
                params = CalculationMethod.NORTH_AMERICA.getParameters();
                break;
        }
        params.madhab = prefs.getJuristicNo() == 1 ? Madhab.HANAFI : Madhab.SHAFI;
        // 0 ("None") keeps the library's default rule.
        switch (prefs.getAdjusment()) {
            case 1:
                params.highLatitudeRule = HighLatitudeRule.MIDDLE_OF_THE_NIGHT;
                break;
            case 2:
                params.highLatitudeRule = HighLatitudeRule.SEVENTH_OF_THE_NIGHT;
                break;
            case 3:
                params.highLatitudeRule = HighLatitudeRule.TWILIGHT_ANGLE;
                break;
        }
        return params;
    }

    /**
     * LocationDialog stores the offset as hours and minutes joined by a dot: "5.3" is +05:30,
     * "5.45" is +05:45 and "-3.0" is -03:00. An empty value is UTC.
     */
    static TimeZone getTimeZone(String value) {
        String sign = value.startsWith("-") ? "-" : "+";
        String[] parts = value.replace("-", "").replace("+", "").split("\\.");
        int hours = parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0]);
        int minutes = parts.length > 1 ? Integer.parseInt((parts[1] + "0").substring(0, 2)) : 0;
        return TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT%s%02d:%02d", sign, hours, minutes));
    }
}
