/*
 * Shows a static help screen that explains prayer-time settings (daylight, juristic method,
 * calculation methods, latitude adjustment), with every label in the heading font. It adds a
 * banner ad in code and hands it to GoogleAds. GoogleAds then starts, stops and destroys ad work
 * in step with onResume, onPause and onDestroy. The screen also registers itself with the app-open
 * ad manager through AppOpen. That manager can call closeAds and restoreAds to hide or show the
 * banner's container.
 */
package com.renvibex.qiblafinder.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.ads.AppOpen;
import com.renvibex.qiblafinder.ads.GoogleAds;

/**
 * Implementing AppOpen lets the app-open ad manager call closeAds and restoreAds on this screen.
 */
public class AdvanceHelp extends AppCompatActivity implements AppOpen {
    FrameLayout frameLayout;
    GoogleAds googleAds;
    AppController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_help);
        // init has to run first because it sets controller, which the setAppOpen call below
        // dereferences.
        init();
        initializeAds();
        sendAnalyticsData();
        controller.appOpenManager.setAppOpen(AdvanceHelp.this);
    }
    private void sendAnalyticsData() {
        AppController.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Advance Help Screen");
        AppController.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void initializeAds() {
        frameLayout = findViewById(R.id.adViewMainActivity);
        AdView mAdView = new AdView(this);
        // The ad unit id comes from a string resource, so other builds can supply their own id
        // without code changes.
        mAdView.setAdUnitId(getString(R.string.admob_id));
        frameLayout.addView(mAdView);
        // The AdView starts GONE. This class only ever toggles the surrounding frameLayout, never
        // the AdView itself.
        mAdView.setVisibility(View.GONE);
        // The size and unit id are both set before the view is passed to GoogleAds, which receives
        // it ready to use.
        mAdView.setAdSize(AdSize.BANNER);
        googleAds = new GoogleAds(this,mAdView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so googleAds has been assigned by the time this runs.
        googleAds.startAdsCall();
    }

    @Override
    protected void onPause() {
        super.onPause();
        googleAds.stopAdsCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner once the screen is destroyed, after the superclass has finished its
        // own teardown.
        googleAds.destroyAds();
    }

    private void init() {
        controller = (AppController) getApplicationContext();
        TextView header = findViewById(R.id.header);
        TextView lbl_day_light = findViewById(R.id.lbl_day_light);
        TextView def_daylight = findViewById(R.id.def_daylight);
        TextView lbl_juristic = findViewById(R.id.lbl_juristic);
        TextView def_juristic = findViewById(R.id.def_juristic);
        TextView lbl_juristic_types = findViewById(R.id.lbl_juristic_types);
        TextView lbl_calc_meth = findViewById(R.id.lbl_calc_meth);
        TextView method1 = findViewById(R.id.method1);
        TextView method2 = findViewById(R.id.method2);
        TextView method3 = findViewById(R.id.method3);
        TextView method4 = findViewById(R.id.method4);
        TextView method5 = findViewById(R.id.method5);
        TextView method6 = findViewById(R.id.method6);
        TextView method7 = findViewById(R.id.method7);
        TextView lbl_lat_adj = findViewById(R.id.lbl_lat_adj);
        TextView adj1 = findViewById(R.id.adj1);
        TextView adj2 = findViewById(R.id.adj2);
        TextView adj3 = findViewById(R.id.adj3);

        header.setTypeface(controller.headingFont);
        lbl_day_light.setTypeface(controller.headingFont);
        def_daylight.setTypeface(controller.headingFont);
        lbl_juristic.setTypeface(controller.headingFont);
        def_juristic.setTypeface(controller.headingFont);
        lbl_juristic_types.setTypeface(controller.headingFont);
        lbl_calc_meth.setTypeface(controller.headingFont);
        method1.setTypeface(controller.headingFont);
        method2.setTypeface(controller.headingFont);
        method3.setTypeface(controller.headingFont);
        method4.setTypeface(controller.headingFont);
        method5.setTypeface(controller.headingFont);
        method6.setTypeface(controller.headingFont);
        method7.setTypeface(controller.headingFont);
        lbl_lat_adj.setTypeface(controller.headingFont);
        adj1.setTypeface(controller.headingFont);
        adj2.setTypeface(controller.headingFont);
        adj3.setTypeface(controller.headingFont);
    }

    @Override
    public void restoreAds() {
        // These two methods toggle the container rather than the AdView.
        frameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeAds() {
        // GONE collapses the container's space, so the help text reflows while the ad is hidden.
        frameLayout.setVisibility(View.GONE);
    }
}
