/*
 * Onboarding screen built on the AppIntro library. It adds four slides, each with a title,
 * description, drawable and the same background colour. Skip and Done both finish the activity,
 * which returns the user to whatever launched it. It registers with the app-open ad manager like
 * the other screens. Its closeAds and restoreAds do nothing because the screen has no ad views.
 */
package com.renvibex.qiblafinder.activities;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.ads.AppOpen;

public class IntroActivity extends AppIntro implements AppOpen {

    private AppController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = (AppController) getApplicationContext();
        // The screen registers with the app-open manager before its slides are added, so callbacks
        // can reach it from the start.
        controller.appOpenManager.setAppOpen(IntroActivity.this);
        addSlide(AppIntroFragment.newInstance("Welcome to Qibla Finder", "Find Qibla Direction from any part of the world", R.drawable.icon, Color.parseColor("#14a2ab")));
        addSlide(AppIntroFragment.newInstance("Prayer Timings", "Select closest Calculation Method for Accurate Timings.", R.drawable.cmethdialog, Color.parseColor("#14a2ab")));
        addSlide(AppIntroFragment.newInstance("Manual Location", "Select Current or Manual location from Settings Menu", R.drawable.loc_dialog, Color.parseColor("#14a2ab")));
        addSlide(AppIntroFragment.newInstance("Qibla Dials", "Variety of Qibla Dials on single Tap.", R.drawable.dialer, Color.parseColor("#14a2ab")));
        // Hides the status bar, keeps the Skip button visible and enables the next/done progress
        // button.
        showStatusBar(false);
        showSkipButton(true);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Finishing after the superclass handler ends onboarding without opening another screen
        // from here.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    /**
     * Neither callback has anything to hide or restore.
     */
    @Override
    public void closeAds() {

    }

    @Override
    public void restoreAds() {

    }
}
