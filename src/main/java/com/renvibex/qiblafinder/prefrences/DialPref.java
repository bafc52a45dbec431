package com.renvibex.qiblafinder.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen compass dial and the cached hadith of the day.
 */
public class DialPref {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "DialPref";

    public static final String DIAL_VALUE = "dialValue";
    public static final String HADITH_ARABIC = "hadithArabic";
    public static final String HADITH_ENG = "hadithEng";

    public DialPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Dial 1 until another one is chosen.
     */
    public int getDialValue() {
        return pref.getInt(DIAL_VALUE, 1);
    }

    public void setDialValue(int Value) {
        editor.putInt(DIAL_VALUE, Value);
        editor.commit();
    }

    /**
     * Both hadith strings are empty until a hadith has been cached.
     */
    public String getHadith_Arabic() {
        return pref.getString(HADITH_ARABIC, "");
    }

    public String getHadith_Eng() {
        return pref.getString(HADITH_ENG, "");
    }

    public void setHADITH_Arabic(String Value) {
        editor.putString(HADITH_ARABIC, Value);
        editor.commit();
    }

    public void setHADITH_Eng(String Value) {
        editor.putString(HADITH_ENG, Value);
        editor.commit();
    }
}
