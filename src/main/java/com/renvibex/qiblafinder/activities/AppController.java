/*
 * Application subclass that holds process-wide state: two typefaces loaded from assets, the
 * analytics handle, the app-open ad manager, and static references to itself. Activities cast
 * getApplicationContext() to this class to read these fields. onCreate fills them in before any
 * activity is created. It sets the static references first, then loads the fonts, builds the ad
 * manager and finally prepares the database.
 */
package com.renvibex.qiblafinder.activities;

import android.content.Context;
import android.graphics.Typeface;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvibex.qiblafinder.ads.AppOpenManager;
import com.renvibex.qiblafinder.database.DatabaseAccess;

import java.io.IOException;

public class AppController extends MultiDexApplication {
    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    public static Context mContext;
    public Typeface headingFont;
    public Typeface arabicFont;
    public int adPos = 0;
    public static boolean splashInterstitial = true;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mContext = this;
        setTypeFace(this);
        appOpenManager = new AppOpenManager(this);
        // Copies the bundled Hadith.db into place before any screen reads it.
        try {
            DatabaseAccess.getInstance(this).createDataBase();
        } catch (IOException e) {
            // A failed database copy is only printed, and the app keeps starting without it.
            e.printStackTrace();
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public void setTypeFace(Context context) {
        headingFont = Typeface.createFromAsset(context.getAssets(), "bariol_regular_webfont.ttf");
        arabicFont = Typeface.createFromAsset(context.getAssets(),
                "SA_UthmanTN1_Ver10.ttf");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so the secondary dex files can be loaded
        // before onCreate and any class they contain.
        MultiDex.install(this);
    }
}
