/*
 * Hosts the bottom navigation that swaps five tab fragments into the activity's R.id.flFragment
 * container. The fragments are created once per view creation and reused, so returning to a tab
 * reattaches the same instance. Each selection, including the initial qibla tab, replaces the
 * container and calls GoogleAds.showAdAtThree.
 */
package com.renvibex.qiblafinder.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.AppController;
import com.renvibex.qiblafinder.ads.GoogleAds;

public class HomeFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener {
    private View rootView;
    AppController mController;
    BottomNavigationView bottomNavigationView;
    Activity activity;
    QiblaFragment qiblaFragment;
    PrayerTimingFragment prayerTimingFragment;
    NBMFragment nbmFragment;
    HODFragment hodFragment;
    FragmentSettings settingsFragment;


    GoogleAds googleAds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        activity = getActivity();
        mController = (AppController) getActivity().getApplicationContext();
        googleAds = GoogleAds.getInstance(getActivity());
        bottomNavigationView = rootView.findViewById(R.id.bottomNavigationView);
        // A null tint lets the menu icons keep their own colors instead of the default selected
        // and unselected tint.
        bottomNavigationView.setItemIconTintList(null);

        qiblaFragment = new QiblaFragment();
        prayerTimingFragment = new PrayerTimingFragment();
        nbmFragment = new NBMFragment();
        hodFragment = new HODFragment();
        settingsFragment = new FragmentSettings();

        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // Must come after the listener is set: selecting the item here invokes
        // onNavigationItemSelected, which loads the qibla tab as the first screen.
        bottomNavigationView.setSelectedItemId(R.id.tab_qibla);

        return rootView;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tab_prayer_timings:
                // replace removes whatever fragment is in flFragment; commit is asynchronous, so
                // the new fragment appears once the transaction runs.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, prayerTimingFragment).commit();
                googleAds.showAdAtThree(getActivity());
                // Returning true marks the tapped item as selected.
                return true;
            case R.id.tab_qibla:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, qiblaFragment).commit();
                googleAds.showAdAtThree(getActivity());
                return true;
            case R.id.tab_nbm:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, nbmFragment).commit();
                googleAds.showAdAtThree(getActivity());
                return true;
            case R.id.tab_hod:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, hodFragment).commit();
                googleAds.showAdAtThree(getActivity());
                return true;
            case R.id.tab_settings:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, settingsFragment).commit();
                googleAds.showAdAtThree(getActivity());
                return true;
        }
        // An unrecognised item id leaves the selection and the container unchanged.
        return false;
    }
}
