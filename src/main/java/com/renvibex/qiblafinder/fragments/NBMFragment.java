/*
 * Shows a button that opens a mosque search in Google Maps, plus a native ad. Creating the view
 * bumps the review counter shared with HODFragment, loads the ad into templateView and registers
 * the fragment with the app-open manager. That manager hides or restores the ad through closeAds
 * and restoreAds. initNativeAd must run before the registration, because both ad callbacks use
 * templateView.
 */
package com.renvibex.qiblafinder.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.ads.nativetemplates.TemplateView;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.AppController;
import com.renvibex.qiblafinder.ads.AppOpen;
import com.renvibex.qiblafinder.ads.GoogleAds;
import com.renvibex.qiblafinder.interfaces.Review;
import com.renvibex.qiblafinder.prefrences.LocationPref;

public class NBMFragment extends Fragment implements AppOpen {
    private View rootView;
    private AppController mController;
    private TemplateView templateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nearbymosque_activity, container, false);

        mController = (AppController) getActivity().getApplicationContext();
        checkAppReview();
        initNativeAd();
        mController.appOpenManager.setAppOpen(this);

        Button nearBYMosque = rootView.findViewById(R.id.find_mosque);
        nearBYMosque.setTypeface(mController.headingFont);
        nearBYMosque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=Mosque");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // NEW_TASK starts Maps in its own task rather than on top of this app's back
                    // stack.
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Targets the Maps app's activity explicitly. If Maps is not installed,
                    // startActivity throws ActivityNotFoundException, which is only logged, so the
                    // tap does nothing.
                    mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                    startActivity(mapIntent);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                }

            }
        });

        return rootView;
    }


    /**
     * Uses the same counting as HODFragment on the same stored value: every fifth opening of
     * either screen resets the counter to 0 and shows the review prompt.
     */
    private void checkAppReview() {
        LocationPref preferences = new LocationPref(getActivity());
        int rating_review = preferences.getRatingCounterAppReview();
        rating_review = rating_review + 1;
        preferences.setRatingCounterAppReview(rating_review);
        if (rating_review >= 5) {
            preferences.setRatingCounterAppReview(0);
            new Review(getActivity());
        }
    }

    private void initNativeAd() {
        templateView = rootView.findViewById(R.id.ad_container);
        GoogleAds.getInstance(getActivity()).initNativeAd(templateView);
    }

    @Override
    public void restoreAds() {
        templateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeAds() {
        templateView.setVisibility(View.INVISIBLE);
    }
}
