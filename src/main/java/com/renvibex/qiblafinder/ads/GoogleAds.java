package com.renvibex.qiblafinder.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.AppController;

/**
 * One shared object (getInstance) keeps the interstitial and loads native ads; a screen's banner
 * gets its own object (the AdView constructor), which follows that screen's lifecycle.
 */
public class GoogleAds {

    private static GoogleAds instance;
    private final Context context;
    private InterstitialAd interstitialAd;
    private AdView adView;

    public static GoogleAds getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAds(context.getApplicationContext());
        return instance;
    }

    private GoogleAds(final Context context) {
        this.context = context;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_id));
        // While the interstitial is on screen, the screen in front hides its own ads.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                ((AppController) context).appOpenManager.closeAds();
            }

            @Override
            public void onAdClosed() {
                ((AppController) context).appOpenManager.restoreAds();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public GoogleAds(Activity activity, final AdView adView) {
        this.context = activity;
        this.adView = adView;
        // The banner view stays hidden until an ad has arrived.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void startAdsCall() {
        adView.resume();
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void stopAdsCall() {
        adView.pause();
    }

    public void destroyAds() {
        adView.destroy();
    }

    /**
     * Counts the call in AppController.adPos; every third call shows the interstitial when one is
     * loaded, or else loads one.
     */
    public void showAdAtThree(Activity activity) {
        AppController controller = (AppController) activity.getApplicationContext();
        controller.adPos++;
        if (controller.adPos < 3)
            return;
        controller.adPos = 0;
        InterstitialAd interstitial = getInstance(activity).interstitialAd;
        if (interstitial.isLoaded())
            interstitial.show();
        else if (!interstitial.isLoading())
            interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The template stays hidden until a native ad has arrived.
     */
    public void initNativeAd(final TemplateView templateView) {
        templateView.setVisibility(View.GONE);
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        templateView.setNativeAd(unifiedNativeAd);
                        templateView.setVisibility(View.VISIBLE);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
