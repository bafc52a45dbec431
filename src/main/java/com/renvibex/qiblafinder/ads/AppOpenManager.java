/*
 * Counts started activities through the application's lifecycle callbacks to tell when the whole
 * app comes back from the background, then lays a loaded app-open ad over the current activity.
 * One ad is held at a time: loading starts in the constructor, the ad is taken when shown, and a
 * new one is loaded after it closes or when none was ready. closeAds and restoreAds only pass
 * through to the screen set by setAppOpen, so they do nothing until one is registered.
 */
package com.renvibex.qiblafinder.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.AppController;

/**
 * Loads an app-open ad and shows it over the screen in front when the app comes back to the
 * foreground. The screen registered with setAppOpen hides its own ads while a full-screen ad
 * (this one or GoogleAds' interstitial) is on screen.
 */
public class AppOpenManager implements AppOpen, Application.ActivityLifecycleCallbacks {

    private final AppController app;
    private AppOpen appOpen;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;
    /**
     * Activities between onActivityStarted and onActivityStopped; 0 means no screen of the app is
     * visible.
     */
    private int startedActivities;
    /**
     * Set each time the count falls to 0, and read when it rises from 0 again.
     */
    private boolean wentToBackground;

    public AppOpenManager(AppController app) {
        this.app = app;
        app.registerActivityLifecycleCallbacks(this);
        // Loading starts here so an ad can be ready before the first return from the background.
        fetchAd();
    }

    public void setAppOpen(AppOpen appOpen) {
        this.appOpen = appOpen;
    }

    private void fetchAd() {
        AppOpenAd.load(app, app.getString(R.string.admob_app_open_id), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    private void showAdIfAvailable() {
        // With no ad ready, this return shows nothing and a load starts for the next one.
        if (appOpenAd == null) {
            fetchAd();
            return;
        }
        final AppOpenAdView adView = new AppOpenAdView(currentActivity);
        adView.setAppOpenAd(appOpenAd);
        // Cleared so the same ad is not attached again; the next return finds null and fetches.
        appOpenAd = null;
        adView.setAppOpenAdPresentationCallback(new AppOpenAdPresentationCallback() {
            @Override
            public void onAppOpenAdClosed() {
                ((ViewGroup) adView.getParent()).removeView(adView);
                restoreAds();
                fetchAd();
            }
        });
        // Added as an extra layer over the activity's content, filling the window.
        currentActivity.addContentView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closeAds();
    }

    @Override
    public void closeAds() {
        if (appOpen != null)
            appOpen.closeAds();
    }

    @Override
    public void restoreAds() {
        if (appOpen != null)
            appOpen.restoreAds();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // The post-increment compares the old count, so the ad is tried only on the step from 0 to
        // 1. For example, pressing Home stops the last screen (count 0, flag true), and reopening
        // the app shows the ad.
        if (startedActivities++ == 0 && wentToBackground)
            showAdIfAvailable();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity recreated for a configuration change, such as a rotation, is not a trip
        // to the background.
        if (--startedActivities == 0)
            wentToBackground = !activity.isChangingConfigurations();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is dropped so a destroyed activity is not kept.
        if (currentActivity == activity)
            currentActivity = null;
    }
}
