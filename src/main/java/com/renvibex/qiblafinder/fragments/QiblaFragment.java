/*
 * Points a compass at the fixed coordinates 21.42251, 39.82616 and shows the bearing and distance
 * to them from the user's location. The location comes from saved manual preferences, from the
 * LocationDialog result, from a GPS lookup run off the main thread, or from LocationReceiver. Each
 * source writes the shared latitude, longitude, city, locChk and qiblaDegree fields. The fragment
 * hands itself to a MagAccelListener as its RotationUpdateDelegate, and onRotationUpdate picks a
 * rotation path by locChk. onCreateView must build views, preferences and sensors before onResume
 * registers the listener, and onPause unregisters it.
 */
package com.renvibex.qiblafinder.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.google.android.ads.nativetemplates.TemplateView;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.AppController;
import com.renvibex.qiblafinder.activities.LocationDialog;
import com.renvibex.qiblafinder.ads.AppOpen;
import com.renvibex.qiblafinder.ads.GoogleAds;
import com.renvibex.qiblafinder.helper.GPSTracker;
import com.renvibex.qiblafinder.interfaces.Review;
import com.renvibex.qiblafinder.listeners.MagAccelListener;
import com.renvibex.qiblafinder.listeners.RotationUpdateDelegate;
import com.renvibex.qiblafinder.prefrences.DialPref;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Acts as the sensor rotation callback, the click handler for the four dial-skin frames, and the
 * AppOpen target that hides or shows the native ad container.
 */
public class QiblaFragment extends Fragment implements RotationUpdateDelegate, View.OnClickListener, AppOpen {
    private RelativeLayout locLayout;
    LocationPref prefs;
    private View rootView;
    /**
     * Extra keys read by LocationReceiver; a missing latitude or longitude reads as 0, which
     * leaves locChk unchanged.
     */
    public static final String CITY_NAME = "city";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lng";
    private GoogleAds googleAds;
    private TemplateView templateView;
    private TextView tvCity, tvDegree, tvDistance;
    Animation animation;
    private LinearLayout frameLayout1, frameLayout2, frameLayout3, frameLayout4;
    private ImageView imageCompass;
    private ImageView imagePointer;
    private RelativeLayout layoutCompass;
    private DialPref dialPref;
    int dialValue;
    /**
     * locChk becomes true once coordinates pass the non-zero, non-minus-two check. Only the
     * GPS-failure branch resets it. chkBlankPin records that the pointer shows blank_pin, so the
     * dial pin must be restored when a located update arrives.
     */
    private boolean locChk = false, chkBlankPin = false;
    /**
     * Bearing in degrees from getBearing, from 0 up to 360, truncated to two decimals.
     */
    private float qiblaDegree = 0;

    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private MagAccelListener mMagAccel;
    private AppController mController;
    public boolean isActivityOpened;

    /**
     * Static, so the pin resource found by the last setDial is shared by every instance. It is 0
     * when the named drawable doesn't exist.
     */
    private static int imgPointerResrc;

    /**
     * End angles of the previous dial, pointer and layout animations; each new animation starts
     * from them so rotation doesn't jump back to 0.
     */
    private float currentDegree = 0f;
    private float currentDegree2 = 0f;
    private float currentDegree3 = 0f;
    /**
     * Stays false through the first onResume, which follows onCreateView, where the location was
     * just loaded, so the load isn't repeated.
     */
    boolean onResume = false;
    /**
     * Geocoder work runs on this single thread, one lookup at a time in submission order, and its
     * results are posted back through the main-looper handler.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by getCurrentLocation on the executor thread and read in the runnable posted to the main
     * thread.
     */
    private boolean isGps;
    GPSTracker gps;
    private double latitude, longitude;
    String city;
    ProgressBar pbar;
    /**
     * Order matters: init sets prefs, mController and every view field that the later steps use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qibla, container, false);
        init();
        checkAppReview();
        initNativeAd();
        // Registers this fragment so the app-open ad manager can call closeAds and restoreAds.
        mController.appOpenManager.setAppOpen(this);
        dialPref = new DialPref(getActivity());
        mMagAccel = new MagAccelListener(this);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        imageCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialClick(view);
                googleAds.showAdAtThree(getActivity());

            }
        });
        // Manual coordinates are stored as strings; a missing or non-numeric value makes
        // parseDouble throw here. A 0 or -2 in either coordinate keeps locChk from being set, but
        // any earlier true value stays.
        if (prefs.getManualLocation()) {
            HashMap<String, String> location = prefs.getLocation();
            city = location.get("CityName");
            latitude = Double.parseDouble(location.get("Latitude"));
            longitude = Double.parseDouble(location.get("Longitude"));
            if (latitude != 0 && latitude != -2 && longitude != 0 && longitude != -2)
                locChk = true;
            // getBearing also rewrites the distance label, so it needs the attached activity.
            qiblaDegree = getBearing();
            tvCity.setText(city);
        } else {
            // The GPS path hides pbar only when the posted UI runnable runs.
            gps = new GPSTracker(getActivity());
            getCurrentLocationInBackground();
        }

        locLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), LocationDialog.class);
                i.putExtra("ISMANUAL", prefs.getManualLocation());
                mStartForResultQibla.launch(i);
            }
        });
        // The launcher is assigned after the location click listener but before any click can
        // reach it, since clicks arrive only once the view is shown.
        mStartForResultQibla = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    // The picker must return OK as true; otherwise the location is kept, and
                    // coordinates missing from the result read as 0.0, which fails the check.
                    boolean isSelected = intent.getBooleanExtra("OK", false);
                    if (isSelected) {
                        latitude = intent.getDoubleExtra("LAT", 0.0);
                        longitude = intent.getDoubleExtra("LON", 0.0);
                        city = intent.getStringExtra("CITY");
                        if (latitude != 0 && latitude != -2 && longitude != 0 && longitude != -2)
                            locChk = true;

                        qiblaDegree = getBearing();
                        tvCity.setText(city);
                    }

                }
                // Runs for every return from the picker, including a cancel.
                googleAds.showAdAtThree(getActivity());

            }
        });

        return rootView;
    }

    private ActivityResultLauncher<Intent> mStartForResultQibla;

    /**
     * Counts fragment view creations in preferences; the counts 1 to 4 do nothing, and the fifth
     * resets the counter to 0 and opens the review prompt.
     */
    private void checkAppReview() {
        LocationPref pref = new LocationPref(getActivity());
        int count = pref.getRatingCounterAppReview();
        count++;
        pref.setRatingCounterAppReview(count);
        if (count >= 5) {
            pref.setRatingCounterAppReview(0);
            new Review(getActivity());
        }

    }

    private void initNativeAd() {
        GoogleAds.getInstance(getActivity()).initNativeAd(templateView);
    }

    /**
     * Must run before anything else in onCreateView, since the later steps use prefs, mController,
     * googleAds and the views it sets.
     */
    private void init() {
        prefs = new LocationPref(getActivity());
        mController = (AppController) getActivity().getApplicationContext();
        templateView = rootView.findViewById(R.id.ad_container);
        googleAds = GoogleAds.getInstance(getActivity());

        pbar = rootView.findViewById(R.id.progressBar);
        locLayout = rootView.findViewById(R.id.loc_layout);
        frameLayout1 = rootView.findViewById(R.id.frame_1_layout);
        frameLayout2 = rootView.findViewById(R.id.frame_2_layout);
        frameLayout3 = rootView.findViewById(R.id.frame_3_layout);
        frameLayout4 = rootView.findViewById(R.id.frame_4_layout);
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        frameLayout1.setOnClickListener(this);
        frameLayout2.setOnClickListener(this);
        frameLayout3.setOnClickListener(this);
        frameLayout4.setOnClickListener(this);

        tvCity = rootView.findViewById(R.id.tv_city);
        tvDegree = rootView.findViewById(R.id.tv_Degree);
        tvDistance = rootView.findViewById(R.id.tv_Distance);
        tvCity.startAnimation(animation);
        tvDistance.startAnimation(animation);
        tvDegree.startAnimation(animation);
        tvDegree.setVisibility(View.VISIBLE);
        tvDistance.setVisibility(View.VISIBLE);
        tvCity.setVisibility(View.VISIBLE);
        tvCity.setTypeface(mController.headingFont);
        tvDegree.setTypeface(mController.headingFont);
        tvDistance.setTypeface(mController.headingFont);
        imageCompass = rootView.findViewById(R.id.imageViewCompass);
        imagePointer = rootView.findViewById(R.id.imageViewPointer);
        layoutCompass = rootView.findViewById(R.id.image_layout);
        imageCompass.setDrawingCacheEnabled(true);
        imagePointer.setDrawingCacheEnabled(true);
        layoutCompass.setDrawingCacheEnabled(true);
    }

    /**
     * Reapplies the saved dial and starts sensor updates. If either sensor is absent, a toast is
     * shown and the pointer shows blank_pin, and no listener is registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "CompassFragment");
        tvCity.startAnimation(animation);
        tvDistance.startAnimation(animation);
        tvDegree.startAnimation(animation);
        isActivityOpened = false;
        dialValue = dialPref.getDialValue();
        // setDial may put blank_pin back on the pointer if no location is known yet.
        setDial(dialValue);
        if (accelerometer == null && magnetometer == null) {
            showToastSensor(getResources().getString(R.string.toast_no_sensor));
            chkBlankPin = true;
            imagePointer.setImageResource(R.drawable.blank_pin);
        } else if (accelerometer == null) {
            showToastSensor(getResources().getString(R.string.toast_no_accelerometer));
            chkBlankPin = true;
            imagePointer.setImageResource(R.drawable.blank_pin);
        } else if (magnetometer == null) {
            showToastSensor(getResources().getString(R.string.toast_no_magnetometer));
            chkBlankPin = true;
            imagePointer.setImageResource(R.drawable.blank_pin);
        } else {
            // Unregistering first keeps the listener from being registered twice per sensor when
            // it is still registered.
            mSensorManager.unregisterListener(mMagAccel);
            mSensorManager.registerListener(mMagAccel, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(mMagAccel, magnetometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }

        // On later resumes the location is read again, so a manual location saved while away is
        // picked up, or a new GPS lookup starts.
        if(onResume){
            prefs = new LocationPref(getActivity());
            if (prefs.getManualLocation()) {
                HashMap<String, String> location = prefs.getLocation();
                city = location.get("CityName");
                latitude = Double.parseDouble(location.get("Latitude"));
                longitude = Double.parseDouble(location.get("Longitude"));
                if (latitude != 0 && latitude != -2 && longitude != 0 && longitude != -2)
                    locChk = true;
                qiblaDegree = getBearing();
                tvCity.setText(city);
            } else {
                gps = new GPSTracker(getActivity());
                getCurrentLocationInBackground();
            }
        }
        onResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause", "CompassFragment");

        mSensorManager.unregisterListener(mMagAccel);
    }

    /**
     * Computes the great-circle distance and initial bearing from the current latitude and
     * longitude, writes both labels, and returns the bearing truncated to two decimals.
     */
    public Float getBearing() {
        double pi = Math.PI;
        //Converts parameters into Degree and Radians
        double Degree2Radians = pi / 180.0;
        double Radians2Degree = 180.0 / pi;
        //Current location and Kaaba position in radians
        double lat1 = latitude * Degree2Radians;
        double lat2 = 21.42251 * Degree2Radians;
        double lng1 = longitude * Degree2Radians;
        double cosLatDiff = Math.cos(lat1 - lat2);
        //Difference in longtitude
        double diffLon = lng1 - Degree2Radians * 39.82616;
        //Great-circle angle between the location and the Kaaba
        double centralAngle = Math.acos(cosLatDiff - (1.0 - Math.cos(diffLon)) * Math.cos(lat1) * Math.cos(lat2));

        //Distance: one degree of arc is 60 nautical miles, 1.852 km each
        double distanceKm = 60.0 * centralAngle * 1.852 * Radians2Degree;

        // With a central angle of 0.5 rad the arc is 28.648 degrees, so 28.648 × 60 × 1.852 gives
        // about 3183.35 km.
        // This cuts instead of rounding, keeping two decimals: 3183.3512 becomes "3183.35", 0 becomes
        // "0.00".
        String mDistance = String.format(Locale.US, "%.2f", Math.floor(distanceKm * 100) / 100);

        // The check is in metres: 0.8 km gives 800, under 1000, so the near_qibla text replaces
        // the distance.
        if (distanceKm * 1000 < 1000) {
            tvDistance.setText(getActivity().getResources().getString(R.string.near_qibla));
        } else {
            tvDistance.setText(getActivity().getResources().getString(R.string.distance_from_qibla) + " " + mDistance + " KM");
        }

        //Qibla azimuth from the spherical law of cosines
        double qiblaAngle = Math.acos((Math.sin(lat2) - Math.cos(centralAngle + lat1 - pi / 2.0)) / (Math.cos(lat1) * Math.sin(centralAngle)) + 1.0);
        // acos only returns 0 to π, so when the location lies east of the Kaaba (the sine of the
        // longitude difference is positive) the angle is reflected to 2π minus it, giving a full 0
        // to 360 bearing. A raw angle of 1.0 rad becomes 5.283 rad, shown as "302.70".
        // Cut to two decimals as the distance is. At the Kaaba itself no direction exists and the
        // label reads "NaN".
        String alpha2D = String.format(Locale.US, "%.2f", Math.floor((Math.sin(diffLon) > 0.0 ? pi * 2.0 - qiblaAngle : qiblaAngle) * Radians2Degree * 100) / 100);
        tvDegree.setText(alpha2D + '°');
        // Returning the parsed label text makes the compass rotate by exactly the shown value; the
        // "NaN" case parses to Float NaN.
        return Float.parseFloat(alpha2D);
    }

    /**
     * getOrientation puts the azimuth, in radians from -π to π, into orientation[0]. It is
     * converted to whole degrees: 1.0 rad gives 57.2958, rounded to 57.
     */
    @Override
    public void onRotationUpdate(float[] rotation) {

        float[] orientation = new float[3];

        SensorManager.getOrientation(rotation, orientation);

        // Have to convert radians to degrees
        float angle = Math.round(orientation[0] * 360.0 / (2 * 3.14159f));
        if (locChk)
            setComapsswithLocation(angle);
        else
            setComapsswithoutLocation(angle);

    }

    /**
     * Turns the dial to -qiblaDegree and the whole compass layout to qiblaDegree minus the
     * heading. Each animation is linear, lasts 1000 ms and keeps its end position. The angle
     * parameter is the device heading in degrees.
     */
    public void setComapsswithLocation(float angle) {
        // The dial pin comes back only when setDial found a pin drawable; otherwise blank_pin
        // stays and the check repeats on every update.
        if (chkBlankPin) {
            if (imgPointerResrc > 0) {
                chkBlankPin = false;
                imagePointer.setImageResource(imgPointerResrc);
            }
        }
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -qiblaDegree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        currentDegree = -qiblaDegree;
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(1000);
        ra.setFillAfter(true);
        this.imageCompass.startAnimation(ra);

        // currentDegree was just set to -qiblaDegree, so this sum is 0 and the pointer's target
        // angle is 0.
        float degrees = currentDegree + qiblaDegree;

        RotateAnimation ra2 = new RotateAnimation(
                currentDegree2,
                -(float) (degrees * 0.017444444444444446),
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        currentDegree2 = -(float) (degrees * 0.017444444444444446);
        ra2.setInterpolator(new LinearInterpolator());
        ra2.setDuration(1000);
        ra2.setFillAfter(true);
        this.imagePointer.startAnimation(ra2);

        // Heading 57 and bearing 302.70 give -245.70, so the layout turns to 245.70 degrees.
        float degrees3 = angle - qiblaDegree;

        RotateAnimation ra3 = new RotateAnimation(
                currentDegree3,
                -degrees3,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        currentDegree3 = -degrees3;
        ra3.setInterpolator(new LinearInterpolator());
        ra3.setDuration(1000);
        ra3.setFillAfter(true);
        this.layoutCompass.startAnimation(ra3);
    }

    /**
     * Runs on each sensor update while no location is known, rewriting the three labels with
     * dashes and turning only the dial against the heading in a 210 ms animation.
     */
    public void setComapsswithoutLocation(float degrees) {
        tvCity.setText("--------");
        tvDegree.setText("--------");
        tvDistance.setText(getResources().getString(R.string.distance_from_qibla) + " ------ KM");
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        currentDegree = -degrees;
        ra.setDuration(210);
        ra.setFillAfter(true);
        this.imageCompass.startAnimation(ra);

    }

    /**
     * Cycles the dial 1 to 5 and back to 1: 4 becomes 5, and 5 becomes 1. At 5 no frame is
     * highlighted, as setSelection handles 1 to 4 only.
     */
    public void onDialClick(View view) {
        // increment the dial pref
        if (dialValue < 5)
            dialValue++;
        else
            dialValue = 1;

        setDial(dialValue);
        // Stoire updated dial pref to prefs file
        dialPref.setDialValue(dialValue);
    }

    /**
     * Method: setDial
     * call to change skin for compass
     *
     * @param dialNumber NUmber of dial loaded
     */
    public void setDial(int dialNumber) {
        setSelection(dialNumber);
        String dialName = "drawable/dial_" + dialNumber + "_l";
        String dialPinName = "drawable/dial_pin_" + dialNumber + "_l";
        int dialResource = getResources().getIdentifier(dialName, null, getActivity().getPackageName());
        imgPointerResrc = getResources().getIdentifier(dialPinName, null, getActivity().getPackageName());
        if (dialResource > 0 && imgPointerResrc > 0) {
            this.imageCompass.setImageResource(dialResource);
            this.imagePointer.setImageResource(this.imgPointerResrc);
        }
        if (!locChk && accelerometer != null && magnetometer != null) {
            chkBlankPin = true;
            imagePointer.setImageResource(R.drawable.blank_pin);
        } else if (accelerometer == null && magnetometer == null) {
            chkBlankPin = true;
            imagePointer.setImageResource(R.drawable.blank_pin);
        } else if (accelerometer == null) {
            chkBlankPin = true;
            imagePointer.setImageResource(R.drawable.blank_pin);
        } else if (magnetometer == null) {
            chkBlankPin = true;
            imagePointer.setImageResource(R.drawable.blank_pin);
        }
    }

    /**
     * Short, centered toast; LocationReceiver uses it for the city lookup error.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same as showToast but long, for the missing-sensor messages.
     */
    public void showToastSensor(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    /**
     * Each dial frame's tag holds its dial number; a tag that is not a number makes parseInt
     * throw. The choice is highlighted, applied, saved to DialPref, and passed to the ad counter.
     */
    @Override
    public void onClick(View view) {
        dialValue = Integer.parseInt(view.getTag().toString());
        setSelection(dialValue);
        setDial(dialValue);
        dialPref.setDialValue(dialValue);
        googleAds.showAdAtThree(getActivity());


    }

    /**
     * Gives the chosen frame a translucent highlight and the other three white; any value outside
     * 1 to 4 leaves the backgrounds as they were.
     */
    private void setSelection(int selectedValue) {

        switch (selectedValue) {
            case 1:
                frameLayout1.setBackgroundColor(Color.parseColor("#70D3E4E4"));
                frameLayout2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                frameLayout3.setBackgroundColor(Color.parseColor("#FFFFFF"));
                frameLayout4.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case 2:
                frameLayout1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                frameLayout2.setBackgroundColor(Color.parseColor("#70D3E4E4"));
                frameLayout3.setBackgroundColor(Color.parseColor("#FFFFFF"));
                frameLayout4.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case 3:
                frameLayout1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                frameLayout2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                frameLayout3.setBackgroundColor(Color.parseColor("#70D3E4E4"));
                frameLayout4.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case 4:
                frameLayout1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                frameLayout2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                frameLayout3.setBackgroundColor(Color.parseColor("#FFFFFF"));
                frameLayout4.setBackgroundColor(Color.parseColor("#70D3E4E4"));
                break;
            default:
                break;
        }
    }

    /**
     * AppOpen callback that shows the native ad container again.
     */
    @Override
    public void restoreAds() {
    templateView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the ad's space stays in the layout while hidden.
     */
    @Override
    public void closeAds() {
    templateView.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies a broadcast location the same way the picker result is applied. A missing city extra
     * makes equals throw; the catch prints it after locChk may already have been set.
     */
    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String city = intent.getStringExtra(CITY_NAME);
                double latitude = intent.getDoubleExtra(LATITUDE, 0);
                double longitude = intent.getDoubleExtra(LONGITUDE, 0);
                if (latitude != 0 && latitude != -2 && longitude != 0 && longitude != -2)
                    locChk = true;
                if (city.equals("--------"))
                    showToast(context.getResources().getString(R.string.toast_get_city_error));
                QiblaFragment.this.latitude = latitude;
                QiblaFragment.this.longitude = longitude;
                qiblaDegree = getBearing();
                tvCity.setText(city);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Runs the geocoder lookup on the executor, then updates the UI on the main thread. The
     * latitude, longitude, city and isGps fields written in the background are read in the posted
     * runnable.
     */
    private void getCurrentLocationInBackground() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Do background work here
                getCurrentLocation();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Do UI update on completion here; a screen left before the lookup ended
                        // has nothing left to show.
                        if (getActivity() == null)
                            return;
                        pbar.setVisibility(View.GONE);
                        if (isGps) {
                            // Coordinates of exactly 0, 0 also get a toast asking for location
                            // permission.
                            if (latitude != 0 && latitude != -2 && longitude != 0 && longitude != -2)
                                locChk = true;
                            if (latitude == 0 && longitude == 0){
                                Toast.makeText(getActivity(), "Turn On Location Permission from Application Manager", Toast.LENGTH_SHORT).show();
                            }
                            // getBearing reads the activity and the labels, so an exception here
                            // is printed and the bearing keeps its previous value.
                            try {
                                qiblaDegree = getBearing();
                                tvCity.setText(city);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        } else
                            // GPS or/and network is not enabled. Ask user to enable GPS/network in settings
                        {
                            // With locChk false, the next sensor update takes the no-location
                            // path, which replaces this city text with dashes.
                            gps.showSettingsAlert();

                            tvCity.setText("Turn ON Loction");
                            imagePointer.setImageResource(R.drawable.blank_pin);
                            locChk = false;

                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the executor thread. The city changes only when the geocoder returns at least one
     * address, so otherwise the previous city, or null at first, stays. A geocoder failure or a
     * null result list is caught and printed, leaving the coordinates set.
     */
    private void getCurrentLocation() {
        if (gps.canGetLocation()) {
            isGps = true;
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            Geocoder geocoder = new Geocoder(mController, Locale.getDefault());
            List<Address> addresses;
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 = max number of results
                if (addresses.size() > 0) {
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException | IndexOutOfBoundsException | NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            isGps = false;
        }
    }
}
