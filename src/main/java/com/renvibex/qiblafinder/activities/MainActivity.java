/*
 * Main screen host: a navigation drawer with a toolbar toggle, whose items either swap a fragment
 * into the content container or open another activity and ask GoogleAds to maybe show an ad.
 * onCreate sets up preferences and ads, registers the notification-permission request, shows the
 * home fragment, logs an analytics event and re-arms the daily alarm. On the first launch it also
 * opens the intro screen once.
 */
package com.renvibex.qiblafinder.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.ads.GoogleAds;
import com.renvibex.qiblafinder.alarms.AlarmCalss;
import com.renvibex.qiblafinder.fragments.HomeFragment;
import com.renvibex.qiblafinder.interfaces.OnFragmentInteractionListener;
import com.renvibex.qiblafinder.prefrences.LocationPref;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnFragmentInteractionListener {

    private ActivityResultLauncher<String> requestPermissionLauncher;
    private LocationPref pref;
    private GoogleAds googleAds;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        // Must run during onCreate, because an activity-result launcher has to be registered
        // before the activity is started.
        setUpPermissions();
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button; syncState makes the icon match
        // whether the drawer is open.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        homeFragment();
        sendAnalyticsData();

        /** Add Alarm   */
        setDailyAlarm();

        // The first-run flag is cleared before the intro is launched, so the intro opens only on
        // the first launch.
        if(pref.getChkFirstTym())
        {
            pref.setChkFirstTym(false);
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    /**
     * The callback only shows a snackbar telling the user whether notification permission was
     * granted. The request is launched only while the permission is missing.
     */
    private void setUpPermissions(){
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean granted) {
                        if (granted) {
                            Snackbar.make(MainActivity.this.findViewById(android.R.id.content).getRootView(), "Notification permission Granted", Snackbar.LENGTH_SHORT)
                                    .show();
                        } else {
                            Snackbar.make(MainActivity.this.findViewById(android.R.id.content).getRootView(), "Please grant Notification permission from App Settings", Snackbar.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Cancels the alarm before setting it again, each time this activity is created.
     */
    private void setDailyAlarm(){

        AlarmCalss.cancelAlarm(this);
        AlarmCalss.setAlarmTime(this);
    }

    private void init() {
        pref = new LocationPref(this);
        googleAds = GoogleAds.getInstance(this);
    }


    private void sendAnalyticsData() {

        // Obtain the FirebaseAnalytics instance.
        AppController.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Main Activity Screen");
        AppController.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Only nav_1 sets fragmentClass and swaps a fragment in; nav_4, nav_5 and nav_6 open
     * activities and call showAdAtThree. Any other id only closes the drawer. Returning true marks
     * the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Fragment fragment = null;
        Class fragmentClass = null;
        Bundle bundle = new Bundle();
        if (id == R.id.nav_1) {
            fragmentClass = HomeFragment.class;
            bundle.putString("fragment_home", "Home");
        } else if (id == R.id.nav_4) {
            startActivity(new Intent(this, IntroActivity.class));
            googleAds.showAdAtThree(this);
        }  else if (id == R.id.nav_5) {
            startActivity(new Intent(this, AdvanceHelp.class));
            googleAds.showAdAtThree(this);
        } else if (id == R.id.nav_6) {
            startActivity(new Intent(this, AboutUs.class));

            googleAds.showAdAtThree(this);
        }

        try {
            if (fragmentClass != null) {
                // Reflective creation; any failure here is caught below and only printed, leaving
                // the current fragment in place.
                fragment = (Fragment) fragmentClass.newInstance();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout_for_activity_navigation, fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Replaces whatever is in the container with a new HomeFragment carrying the same
     * "fragment_home" argument that nav_1 uses, then closes the drawer.
     */
    public void homeFragment() {
        Fragment fragment;
        Class fragmentClass;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("fragment_home", "Home");
            fragmentClass = HomeFragment.class;
            fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout_for_activity_navigation, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onFragmentMessage(int TAG, String data) {

    }
}
