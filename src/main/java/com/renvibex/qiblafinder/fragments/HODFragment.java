/*
 * Shows one hadith in Arabic and in translation, with a share button and a native ad. The pair is
 * picked once from DatabaseAccess, stored in DialPref and reused on later views until either
 * stored text is empty. Each view creation also bumps the shared review counter, loads the ad into
 * templateView and registers the fragment with the app-open manager, which can hide or show that
 * ad through closeAds and restoreAds. init must run first, because every later step uses the views
 * and fonts it sets.
 */
package com.renvibex.qiblafinder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.ads.nativetemplates.TemplateView;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.AppController;
import com.renvibex.qiblafinder.ads.AppOpen;
import com.renvibex.qiblafinder.ads.GoogleAds;
import com.renvibex.qiblafinder.database.DatabaseAccess;
import com.renvibex.qiblafinder.helper.Utils;
import com.renvibex.qiblafinder.interfaces.Review;
import com.renvibex.qiblafinder.model.HadithModel;
import com.renvibex.qiblafinder.prefrences.DialPref;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import java.util.ArrayList;

public class HODFragment extends Fragment implements AppOpen {
    private View rootView;
    private Button share;
    private TextView arabicText, translatedText, bismillah;
    private AppController mController;
    private DialPref pref;
    private TemplateView templateView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hadith_of_day_activity, container, false);
        init();
        checkAppReview();
        initNativeAd();
        mController.appOpenManager.setAppOpen(this);

        // When the hosting activity was started with the NOTIFICATION extra set to true, the
        // MESSAGE extra is shared at once; if MESSAGE is absent, null is passed to Utils.share.
        boolean isfromNotification = getActivity().getIntent().getBooleanExtra("NOTIFICATION", false);

        if (isfromNotification) {
            String toBeShared = getActivity().getIntent().getStringExtra("MESSAGE");
            Utils.share(getActivity(), toBeShared);
        }
        // An empty value in either cached text triggers a fresh random pick, so both texts are
        // always replaced together.
        if (pref.getHadith_Arabic().equals("") || pref.getHadith_Eng().equals("")) {
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(getActivity());
            databaseAccess.open();
            // Row 0 is shown as Arabic and row 2 as the translation, so the chosen hadithId must
            // have at least three rows or get throws IndexOutOfBoundsException; row 1 is not used.
            ArrayList<HadithModel> arrayList = databaseAccess.getHadithofDay();
            arabicText.setText(arrayList.get(0).getHadithText());
            pref.setHADITH_Arabic(arrayList.get(0).getHadithText());
            translatedText.setText(arrayList.get(2).getHadithText());
            pref.setHADITH_Eng(arrayList.get(2).getHadithText());
            databaseAccess.close();
        } else {
            arabicText.setText(pref.getHadith_Arabic());
            translatedText.setText(pref.getHadith_Eng());
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bismillahText = bismillah.getText().toString();
                // The shared text is the bismillah, the Arabic and the translation, joined by the
                // platform line separator.
                String newline = System.getProperty("line.separator");
                String arabic = arabicText.getText().toString();
                String eng = translatedText.getText().toString();
                Utils.share(getActivity(), bismillahText + newline + arabic + newline + eng);
            }
        });
        return rootView;
    }

    /**
     * Counts screen openings in LocationPref: a stored 4 becomes 5, which resets it to 0 and shows
     * a review prompt. The result is one prompt per five openings of this screen or NBMFragment,
     * which use the same counter.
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
        GoogleAds.getInstance(getActivity()).initNativeAd(templateView);
    }


    private void init() {
        mController = (AppController) getActivity().getApplicationContext();
        share = rootView.findViewById(R.id.share);
        pref = new DialPref(getActivity());
        templateView = rootView.findViewById(R.id.ad_container);
        arabicText = rootView.findViewById(R.id.arabic_text);
        translatedText = rootView.findViewById(R.id.translated_text);
        bismillah = rootView.findViewById(R.id.bismillah);
        arabicText.setTypeface(mController.arabicFont);
        bismillah.setTypeface(mController.arabicFont);
        translatedText.setTypeface(mController.headingFont);
        share.setTypeface(mController.headingFont);
    }

    @Override
    public void restoreAds() {
        templateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeAds() {
        // INVISIBLE rather than GONE keeps the ad's space, so the layout does not shift while the
        // ad is hidden.
        templateView.setVisibility(View.INVISIBLE);
    }
}
