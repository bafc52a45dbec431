package com.renvibex.qiblafinder.ads;

/**
 * Implemented by screens that show ads: AppOpenManager and GoogleAds call closeAds() while a
 * full-screen ad is on screen and restoreAds() once it is dismissed.
 */
public interface AppOpen {
    void closeAds();

    void restoreAds();
}
