/*
 * Shows today's prayer times for either a saved manual location or a GPS fix, and lets the user
 * turn a daily alarm on or off for each prayer. When the view is created, init loads the views,
 * fonts and saved alarm toggles. Times are then computed right away for a manual location, or
 * after a background GPS and geocoder lookup whose result is applied on the main thread. A
 * location chosen in LocationDialog comes back through the result launcher and recomputes the
 * times. Taps only flip in-memory flags; setAlarm, run from onPause, compares them with the saved
 * states, then schedules or cancels a repeating AlarmManager broadcast to AlarmReceiver for each
 * changed prayer and saves the change through LocationPref.
 */
package com.renvibex.qiblafinder.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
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
import android.widget.Button;
import android.widget.ImageButton;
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
import com.renvibex.qiblafinder.alarms.AlarmReceiver;
import com.renvibex.qiblafinder.helper.CalculatePrayerTime;
import com.renvibex.qiblafinder.helper.GPSTracker;
import com.renvibex.qiblafinder.interfaces.Review;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PrayerTimingFragment extends Fragment implements View.OnClickListener, AppOpen
{
    /**
     * Result of CalculatePrayerTime.NamazTimings; setTimings reads only indices 1 to 4, 6 and 7,
     * so the list must hold at least eight entries.
     */
    private ArrayList<String> dataArray = new ArrayList<>();
    private View rootView;
    private ImageButton btnFajar, btnSunrise, btnZuhar, btnAsar, btnMaghrib, btnIsha;
    private TextView tvCity, tvFajar, tvSunrise, tvZuhur, tvAsar, tvIsha, tvMaghrib;
    private RelativeLayout tvChangeLoc;
    /**
     * View tag values compared in onClick, in on-screen order. They differ from the AlarmManager
     * request codes used for the same prayers, so a tag must never be passed straight to
     * breakTimeSetAlarm or cancelAlarm.
     */
    private static final int btn_Fajar = 1, btn_Sunrise = 2, btn_Zuhar = 3, btn_Asar = 4, btn_Maghrib = 5, btn_Isha = 6;
    /**
     * Live toggle states that onClick flips. They are seeded from prefs in init and only reach
     * AlarmManager and prefs when setAlarm runs.
     */
    private Boolean chkFajar = false, chkSunrise = false, chkZuhar = false, chkAsar = false, chkMaghrib = false, chkIsha = false;
    /**
     * These hold the states read from prefs in init, and setAlarm updates them as it saves. It
     * compares them with the current toggles to decide which alarms need to change.
     */
    private Boolean chkSavedFajar = false, chkSavedSunrise = false, chkSavedZuhar = false, chkSavedAsar = false, chkSavedMaghrib = false, chkSavedIsha = false;
    double latitude, longitude;
    LocationPref prefs;
    private AppController mController;
    private CalculatePrayerTime mCalculatePrayerTime;
    private Calendar mCalender;
    GPSTracker gps;
    private boolean isGps;
    String cityName, countryName;
    Boolean isAutoLocation;
    /**
     * False until the first onResume has run, so that resume does not redo the location work
     * onCreateView has just started.
     */
    boolean onResume = false;
    HashMap<String, Boolean> namazTimings;
    private Animation animation;
    private GoogleAds googleAds;

    private TemplateView templateView;

    private Button btnTransprnt;
    private ProgressBar progressBar;
    /**
     * Opens LocationDialog and receives the chosen location; it is registered in onCreateView,
     * before the fragment is started.
     */
    private ActivityResultLauncher<Intent> mStartForResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_prayer_timings, container, false);

        // init must run first, because everything below uses the views, prefs, mController and
        // isAutoLocation that it sets.
        init();
        checkAppReview();
        initNativeAd();
        // Registers this fragment so the app-open ad manager can call closeAds and restoreAds on
        // it.
        mController.appOpenManager.setAppOpen(this);

        // A manual location is read from prefs and used at once, with no background work and no
        // progress overlay.
        if(!isAutoLocation)
        {
            HashMap<String, String> hashMap = prefs.getLocation();
            cityName = hashMap.get("CityName");
            // Latitude and Longitude are stored as strings; a missing or non-numeric value makes
            // parseDouble throw here.
            latitude = Double.parseDouble(hashMap.get("Latitude"));
            longitude =  Double.parseDouble(hashMap.get("Longitude"));
            countryName = hashMap.get("Country_Name");
            timeZone = hashMap.get("TimeZoneValue");

            setTimings();
        }
        else
        {
            // A new GPSTracker is built before each background lookup, and getCurrentLocation
            // reads from it on the executor thread.
            gps = new GPSTracker(getActivity());
            getCurrentLocationInBackGround();
        }

        // Passes the current manual flag and city name to the dialog so it can show the current
        // choice; the reply arrives in the callback below.
        tvChangeLoc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), LocationDialog.class);
                intent.putExtra("ISMANUAL",prefs.getManualLocation());
                intent.putExtra("CITYNAME",cityName);
                mStartForResult.launch(intent);
            }
        });

        // The times are recomputed only when the dialog returns RESULT_OK and its OK extra is
        // true; LAT and LON default to 0.0 if they are absent.
        mStartForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
        {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                if(result.getResultCode()==Activity.RESULT_OK)
                {
                    Intent data = result.getData();
                    boolean isOk = data.getBooleanExtra("OK",false);

                    if(isOk)
                    {
                        latitude = data.getDoubleExtra("LAT", 0.0);
                        longitude = data.getDoubleExtra("LON", 0.0);
                        cityName = data.getStringExtra("CITY");
                        setTimings();
                    }
                }
                // Runs whatever the dialog returned, including a cancel.
                googleAds.showAdAtThree(getActivity());
            }
        });

        return rootView;
    }
    /**
     * Counts how many times this view has been created and persists the count in LocationPref. For
     * example, starting from a stored 0, the first four creations store 1 to 4; the fifth reaches
     * 5, stores 0 again and constructs a Review with the activity.
     */
    private void checkAppReview()
    {
        LocationPref pref = new LocationPref(getActivity());
        int ratingCounter = pref.getRatingCounterAppReview();
        ratingCounter ++;
        pref.setRatingCounterAppReview(ratingCounter);
        if (ratingCounter>=5)
        {
            pref.setRatingCounterAppReview(0);
            new Review(getActivity());
        }
    }

    /**
     * Fills the native ad slot found in init through the shared GoogleAds instance.
     */
    private void initNativeAd()
    {
        GoogleAds.getInstance(getActivity()).initNativeAd(templateView);
    }

    /**
     * Finds every view, applies the heading font and the fade-in animation, reads the saved alarm
     * toggles and attaches this fragment as the click listener for the six alarm buttons. The
     * saved toggles are copied into both the live and the saved flags, so the two match until the
     * user taps a button.
     */
    private void init()
    {
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        googleAds = GoogleAds.getInstance(getActivity());

        prefs = new LocationPref(getActivity());
        // Stored as a manual flag, so auto location is its negation.
        isAutoLocation = !prefs.getManualLocation();

        mCalculatePrayerTime = new CalculatePrayerTime(getActivity());

        progressBar = rootView.findViewById(R.id.progressBar);
        btnTransprnt = rootView.findViewById(R.id.btn_transparent);

        // The application object is cast to AppController for the shared fonts and the app-open
        // manager, so the app must be started through that class.
        mController = (AppController) getActivity().getApplicationContext();
        templateView = rootView.findViewById(R.id.ad_container);

        btnFajar = rootView.findViewById(R.id.btn_fajar);
        btnSunrise = rootView.findViewById(R.id.btn_sunrise);
        btnZuhar = rootView.findViewById(R.id.btn_zuhar);
        btnAsar = rootView.findViewById(R.id.btn_asar);
        btnMaghrib = rootView.findViewById(R.id.btn_maghrib);
        btnIsha = rootView.findViewById(R.id.btn_isha);

        tvChangeLoc = rootView.findViewById(R.id.change_location);
        tvCity = rootView.findViewById(R.id.tv_city);

        tvFajar = rootView.findViewById(R.id.txt_fajar_edit);
        tvSunrise = rootView.findViewById(R.id.txt_sunrise_edit);
        tvZuhur = rootView.findViewById(R.id.txt_zuhar_edit);
        tvAsar = rootView.findViewById(R.id.txt_asar_edit);
        tvMaghrib = rootView.findViewById(R.id.txt_maghrib_edit);
        tvIsha = rootView.findViewById(R.id.txt_isha_edit);

        tvCity.setText("--------");

        tvCity.setTypeface(mController.headingFont);
        tvFajar.setTypeface(mController.headingFont);
        tvZuhur.setTypeface(mController.headingFont);
        tvSunrise.setTypeface(mController.headingFont);
        tvAsar.setTypeface(mController.headingFont);
        tvMaghrib.setTypeface(mController.headingFont);
        tvIsha.setTypeface(mController.headingFont);

        tvCity.startAnimation(animation);
        tvFajar.startAnimation(animation);
        tvSunrise.startAnimation(animation);
        tvZuhur.startAnimation(animation);
        tvAsar.startAnimation(animation);
        tvMaghrib.startAnimation(animation);
        tvIsha.startAnimation(animation);

        // The six prayer label views are only styled and animated here; nothing else uses them.
        TextView[] tvSalah = new TextView[6];
        tvSalah[0] = rootView.findViewById(R.id.tvSalah1);
        tvSalah[1] = rootView.findViewById(R.id.tvSalah2);
        tvSalah[2] = rootView.findViewById(R.id.tvSalah3);
        tvSalah[3] = rootView.findViewById(R.id.tvSalah4);
        tvSalah[4] = rootView.findViewById(R.id.tvSalah5);
        tvSalah[5] = rootView.findViewById(R.id.tvSalah6);

        tvSalah[0].setTypeface(mController.headingFont);
        tvSalah[1].setTypeface(mController.headingFont);
        tvSalah[2].setTypeface(mController.headingFont);
        tvSalah[3].setTypeface(mController.headingFont);
        tvSalah[4].setTypeface(mController.headingFont);
        tvSalah[5].setTypeface(mController.headingFont);

        tvSalah[0].startAnimation(animation);
        tvSalah[1].startAnimation(animation);
        tvSalah[2].startAnimation(animation);
        tvSalah[3].startAnimation(animation);
        tvSalah[4].startAnimation(animation);
        tvSalah[5].startAnimation(animation);

        // The map is unboxed into the Boolean fields; a missing key leaves a null, and
        // setAlarmImages would then throw when it unboxes it.
        namazTimings = prefs.getNamazAlarms();
        chkFajar = namazTimings.get("chk_fajar");
        chkSavedFajar = chkFajar;
        chkSunrise = namazTimings.get("chk_sunrise");
        chkSavedSunrise = chkSunrise;
        chkZuhar = namazTimings.get("chk_zuhur");
        chkSavedZuhar = chkZuhar;
        chkAsar = namazTimings.get("chk_asr");
        chkSavedAsar = chkAsar;
        chkMaghrib = namazTimings.get("chk_maghrib");
        chkSavedMaghrib = chkMaghrib;
        chkIsha = namazTimings.get("chk_isha");
        chkSavedIsha = chkIsha;

        // Only toggles that are on change the button image; a button that is off keeps the image
        // from the layout.
        setAlarmImages();

        btnFajar.setOnClickListener(this);
        btnSunrise.setOnClickListener(this);
        btnZuhar.setOnClickListener(this);
        btnAsar.setOnClickListener(this);
        btnMaghrib.setOnClickListener(this);
        btnIsha.setOnClickListener(this);
    }

    // Alarm ids: 1 Fajar, 6 Sunrise, 2 Zuhar, 3 Asar, 4 Maghrib, 5 Isha
    private void setAlarmForFirstTime()
    {
        // Runs once, when setTimings sees the first-time flag, and turns on an alarm for every
        // prayer whose time text is filled and is not a dashed placeholder, saving each one as on
        // together with its time. The third argument is true for Fajar and Sunrise and false for
        // the rest.
        if(tvFajar.getText().toString().length() > 0 && !tvFajar.getText().toString().contains("-----"))
        {
            breakTimeSetAlarm(1, tvFajar.getText().toString(),true);
            prefs.saveAlarm("chk_fajar", true, "timeFajar", tvFajar.getText().toString());
        }

        if(tvSunrise.getText().toString().length() > 0 && !tvSunrise.getText().toString().contains("-----"))
        {
            breakTimeSetAlarm(6, tvSunrise.getText().toString(),true);
            prefs.saveAlarm("chk_sunrise", true, "timeSunrise", tvSunrise.getText().toString());
            // Sunrise alone defaults to off, so the state read in init is brought in step.
            chkSunrise = chkSavedSunrise = true;
            btnSunrise.setImageResource(R.drawable.clk_on);
        }

        if(tvZuhur.getText().toString().length() > 0 && !tvZuhur.getText().toString().contains("-----")) {
            // Same as above but with the flag passed as false; the live and saved toggles are left
            // as init read them.
            breakTimeSetAlarm(2, tvZuhur.getText().toString(), false);
            prefs.saveAlarm("chk_zuhur", true, "timeZuhar", tvZuhur.getText().toString());
        }

        if(tvAsar.getText().toString().length() > 0 && !tvAsar.getText().toString().contains("-----"))
        {
            breakTimeSetAlarm(3, tvAsar.getText().toString(),false);
            prefs.saveAlarm("chk_asr", true, "timeAsar", tvAsar.getText().toString());
        }

        if(tvMaghrib.getText().toString().length() > 0 && !tvMaghrib.getText().toString().contains("-----"))
        {
            breakTimeSetAlarm(4, tvMaghrib.getText().toString(),false);
            prefs.saveAlarm("chk_maghrib", true, "timeMaghrib", tvMaghrib.getText().toString());
        }

        if(tvIsha.getText().toString().length() > 0 && !tvIsha.getText().toString().contains("-----"))
        {
            breakTimeSetAlarm(5, tvIsha.getText().toString(),false);
            prefs.saveAlarm("chk_isha", true, "timeIsha", tvIsha.getText().toString());
        }
    }

    /**
     * Sets the button image only for toggles that are on.
     */
    private void setAlarmImages()
    {
        if (chkFajar)
            btnFajar.setImageResource(R.drawable.clk_on);
        if (chkSunrise)
            btnSunrise.setImageResource(R.drawable.clk_on);
        if (chkZuhar)
            btnZuhar.setImageResource(R.drawable.clk_on);
        if (chkAsar)
            btnAsar.setImageResource(R.drawable.clk_on);
        if (chkMaghrib)
            btnMaghrib.setImageResource(R.drawable.clk_on);
        if (chkIsha)
            btnIsha.setImageResource(R.drawable.clk_on);
    }

    /**
     * Recomputes today's times for the current latitude and longitude and writes them into the
     * labels and prefs. It is called for manual locations, after a successful GPS lookup and after
     * a dialog result, each time on the main thread.
     */
    private void setTimings()
    {
        Date dt = new Date();
        // Uses the current date in the default time zone, so the times always apply to the day the
        // screen is shown.
        mCalender = Calendar.getInstance();
        mCalender.setTime(dt);

        isAutoLocation = !prefs.getManualLocation();
        // The manual flag is read again because the location dialog or another screen may have
        // changed it since init.
        dataArray = mCalculatePrayerTime.NamazTimings(mCalender, latitude, longitude, isAutoLocation);

        tvCity.setText(cityName);
        // Index 5 and index 0 are skipped, so Maghrib comes from index 6 and Isha from index 7.
        tvFajar.setText(dataArray.get(1));
        tvSunrise.setText(dataArray.get(2));
        tvZuhur.setText(dataArray.get(3));
        tvAsar.setText(dataArray.get(4));
        tvMaghrib.setText(dataArray.get(6));
        tvIsha.setText(dataArray.get(7));
        // Kept for the home-screen widget.
        prefs.setNamazTimings(cityName, dataArray.get(1), dataArray.get(2), dataArray.get(3), dataArray.get(4), dataArray.get(6), dataArray.get(7));

        // The first-time flag is cleared only after the alarms are set, so it runs once for the
        // first set of valid times.
        if(prefs.getChkFirstTymAlarm()) {
            setAlarmForFirstTime();
            prefs.setChkFirstTymAlarm(false);
        }
    }

    /**
     * Runs on the executor thread and stores its results in fields for the main-thread callback to
     * read. isGps records whether the tracker could give a position; latitude and longitude are
     * taken from the tracker even when the geocoder later fails.
     */
    private void getCurrentLocation()
    {
        if(gps.canGetLocation())
        {
            isGps = true;
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            // Uses the application context, which stays valid after the fragment's activity has
            // gone.
            Geocoder geocoder = new Geocoder(mController, Locale.getDefault());
            List<Address> addresses  = null;

            try
            {
                // Asks for one address at most; the call blocks, which is why this method runs off
                // the main thread.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                // With no address or no locality the previous cityName stays, so a failed reverse
                // lookup still shows the old city label.
                if (addresses != null && addresses.size() > 0)
                {
                    cityName = addresses.get(0).getLocality();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            isGps = false;
        }
    }

    /**
     * Shows a centred short toast and cancels it after duration milliseconds, so onClick's 400 ms
     * ends it earlier than the short length would. The Handler uses the calling thread's looper,
     * here the main thread from onClick.
     */
    private void showShortToast(String msg, int duration)
    {
        final Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                toast.cancel();
            }
        }, duration);
    }

    /**
     * On later resumes, such as a return from another screen, the location and times are reloaded
     * because the manual setting may have changed.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The first resume follows onCreateView, which has already loaded the location, so it only
        // sets the flag.
        if(onResume)
        {
            prefs = new LocationPref(getActivity());

            if(prefs.getManualLocation())
            {
                HashMap<String, String> hashMap = prefs.getLocation();
                cityName = hashMap.get("CityName");
                latitude = Double.parseDouble(hashMap.get("Latitude"));
                longitude = Double.parseDouble(hashMap.get("Longitude"));
                countryName = hashMap.get("Country_Name");
                timeZone = hashMap.get("TimeZoneValue");

                setTimings();
            }
            else
            {
                gps = new GPSTracker(getActivity());
                getCurrentLocationInBackGround();
            }
        }
        // Set after the check so the skip happens only on the first resume.
        onResume = true;
    }

    /**
     * Leaving the screen is when pending toggle changes are turned into real alarms.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        setAlarm();
    }

    /**
     * Applies the toggle changes made since the last save. A prayer is handled only when its time
     * text is filled and not dashed and its live toggle differs from the saved one. Turning on
     * cancels any old alarm for the request code, schedules a new one from the shown time and
     * saves the time; turning off saves an empty time and cancels. For example, Fajar saved on and
     * tapped off gives saveAlarm with false and an empty time, then cancelAlarm(1).
     */
    public void setAlarm()
    {
        if(tvFajar.getText().toString().length() > 0 && !tvFajar.getText().toString().contains("-----"))
        {
            // Alarms are only touched when the toggle differs from the state last saved. Untouched
            // prayers keep their existing schedule and saved time.
            if(chkSavedFajar != chkFajar)
            {
                // The saved state is updated first, so a second pause with no new tap does
                // nothing.
                chkSavedFajar = chkFajar;
                if (chkFajar)
                {
                    // Cancelling before scheduling clears any older alarm that uses the same
                    // request code.
                    cancelAlarm(1);
                    breakTimeSetAlarm(1, tvFajar.getText().toString(), true);
                    prefs.saveAlarm("chk_fajar", true, "timeFajar", tvFajar.getText().toString());
                }
                else
                {
                    // Prefs are written before the cancel, so a failure in cancelAlarm still
                    // leaves the off state saved.
                    prefs.saveAlarm("chk_fajar", false, "timeFajar", "");
                    cancelAlarm(1);
                }
            }
        }

        if(tvSunrise.getText().toString().length() > 0 && !tvSunrise.getText().toString().contains("-----"))
        {
            if(chkSavedSunrise != chkSunrise)
            {
                chkSavedSunrise = chkSunrise;
                if(chkSunrise)
                {
                    cancelAlarm(6);
                    breakTimeSetAlarm(6, tvSunrise.getText().toString(), true);
                    prefs.saveAlarm("chk_sunrise", true, "timeSunrise", tvSunrise.getText().toString());
                }
                else
                {
                    prefs.saveAlarm("chk_sunrise", false, "timeSunrise", "");
                    cancelAlarm(6);
                }
            }
        }

        if(tvZuhur.getText().toString().length() > 0 && !tvZuhur.getText().toString().contains("-----"))
        {
            if(chkSavedZuhar != chkZuhar)
            {
                chkSavedZuhar = chkZuhar;
                if(chkZuhar)
                {
                    cancelAlarm(2);
                    breakTimeSetAlarm(2, tvZuhur.getText().toString(), false);
                    prefs.saveAlarm("chk_zuhur", true, "timeZuhar", tvZuhur.getText().toString());
                }
                else
                {
                    prefs.saveAlarm("chk_zuhur", false, "timeZuhar", "");
                    cancelAlarm(2);
                }
            }
        }

        if(tvAsar.getText().toString().length() > 0 && !tvAsar.getText().toString().contains("-----"))
        {
            if(chkSavedAsar != chkAsar)
            {
                chkSavedAsar = chkAsar;
                if(chkAsar)
                {
                    cancelAlarm(3);
                    breakTimeSetAlarm(3, tvAsar.getText().toString(), false);
                    prefs.saveAlarm("chk_asr", true, "timeAsar", tvAsar.getText().toString());
                }
                else
                {
                    prefs.saveAlarm("chk_asr", false, "timeAsar", "");
                    cancelAlarm(3);
                }
            }
        }

        if(tvMaghrib.getText().toString().length() > 0 && !tvMaghrib.getText().toString().contains("-----"))
        {
            if(chkSavedMaghrib != chkMaghrib)
            {
                chkSavedMaghrib = chkMaghrib;
                if(chkMaghrib)
                {
                    cancelAlarm(4);
                    breakTimeSetAlarm(4, tvMaghrib.getText().toString(), false);
                    prefs.saveAlarm("chk_maghrib", true, "timeMaghrib", tvMaghrib.getText().toString());
                }
                else
                {
                    prefs.saveAlarm("chk_maghrib", false, "timeMaghrib", "");
                    cancelAlarm(4);
                }
            }
        }

        if(tvIsha.getText().toString().length() > 0 && !tvIsha.getText().toString().contains("-----"))
        {
            if(chkSavedIsha != chkIsha)
            {
                chkSavedIsha = chkIsha;
                if(chkIsha)
                {
                    cancelAlarm(5);
                    breakTimeSetAlarm(5, tvIsha.getText().toString(), false);
                    prefs.saveAlarm("chk_isha", true, "timeIsha", tvIsha.getText().toString());
                }
                else
                {
                    prefs.saveAlarm("chk_isha", false, "timeIsha", "");
                    cancelAlarm(5);
                }
            }
        }
    }

    /**
     * Splits a time such as "05:12 am" on whitespace or a colon into "05", "12" and "am", then
     * turns it into the next trigger time. Text with fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric hour or minute throws
     * NumberFormatException. The boolean parameter shadows the chkFajar field and is passed on
     * unchanged as the CHKFAJAR extra.
     */
    public void breakTimeSetAlarm(int ID, String namazTime, boolean chkFajar)
    {
        String[] arrTime = namazTime.split("\\s|:");
        String hour = arrTime[0];
        String min = arrTime[1];
        String am_pm = arrTime[2];
        Log.v("Alarm Time " + ID,hour + ":" + min + " " + am_pm);
        // parseInt does not accept spaces, so the hour and minute parts are trimmed first.
        Calendar calendar = setAlarmTime(Integer.parseInt(hour.trim()), Integer.parseInt(min.trim()), am_pm);
        setAlarmEveryDay(calendar, ID,chkFajar);
    }


    /**
     * Read from prefs along with a manual location; none of the time code in this class uses it.
     */
    String timeZone;
    /**
     * Builds a Calendar for today at the given 12-hour time and moves it one day ahead if that
     * moment has already passed. For example, at 14:00 a "5:12 am" input first gives today 05:12,
     * which has passed, so it becomes tomorrow 05:12; "12:30 pm" sets HOUR to 0 with PM and gives
     * 12:30 midday.
     */
    public Calendar setAlarmTime(int hour, int minute, String am_pm)
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so a 12 o'clock time is stored as 0 and the AM_PM field
        // then picks midnight or noon.
        if(hour == 12)
            calendar.set(Calendar.HOUR, 0);
        else
            calendar.set(Calendar.HOUR, hour);

        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Only a lower-case "am" counts as morning; any other marker, including "AM", is treated
        // as PM.
        if(am_pm.equals("am"))
            calendar.set(Calendar.AM_PM, Calendar.AM);
        else
            calendar.set(Calendar.AM_PM, Calendar.PM);

        // A time equal to the current millisecond is kept for today; only one that is strictly
        // past is moved ahead.
        if (System.currentTimeMillis() > calendar.getTimeInMillis())
            calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);

        return calendar;
    }

    /**
     * Schedules a daily repeating broadcast to AlarmReceiver that first fires at calendarTime. ID
     * is both the request code and an extra, so each prayer has its own PendingIntent slot and a
     * new call for the same ID replaces that slot's extras. Any failure is logged and swallowed,
     * so the caller cannot tell that nothing was scheduled.
     */
    public void setAlarmEveryDay(Calendar calendarTime, int ID, boolean chkFajar)
    {
        try
        {
            Intent intent = new Intent(getActivity(), AlarmReceiver.class);
            intent.putExtra("ID", String.valueOf(ID));
            intent.putExtra("CHKFAJAR",chkFajar);

            // FLAG_IMMUTABLE is added from API 23, the level where that flag first exists; older
            // versions use only FLAG_UPDATE_CURRENT.
            PendingIntent p;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                p = PendingIntent.getBroadcast(getActivity(), ID, intent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else
            {
                p = PendingIntent.getBroadcast(getActivity(), ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The returned service is cast to AlarmManager; getActivity() here must not be null,
            // or the NullPointerException is caught and logged below.
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // The alarm repeats every day, starting at the computed first trigger time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, p);
        }
        catch (Exception e)
        {
            // e.getMessage() can be null, and Log.e with a null message throws a
            // NullPointerException of its own.
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Cancels the alarm for a request code by building an intent that matches the one used to
     * schedule it. PendingIntent matching ignores extras, so this one needs no CHKFAJAR extra to
     * find the scheduled broadcast.
     */
    public void cancelAlarm(int ID)
    {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("ID", String.valueOf(ID));
        PendingIntent pd;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            pd = PendingIntent.getBroadcast(getActivity(), ID, intent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
        {
            pd = PendingIntent.getBroadcast(getActivity(), ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Removes the scheduled repeating alarm from AlarmManager.
        alarm.cancel(pd);
        // Also cancels the PendingIntent itself, so this request code has no live PendingIntent
        // until setAlarmEveryDay creates a new one.
        pd.cancel();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Flips the live toggle for the tapped prayer, updates its image and shows a brief toast;
     * nothing is scheduled until setAlarm runs on pause.
     */
    @Override
    public void onClick(View v)
    {
        // Each button's tag must be an integer string matching a btn_ constant; a non-numeric tag
        // makes parseInt throw, and an unknown number returns early without the ad call.
        int ID = Integer.parseInt(v.getTag().toString().trim());

        switch (ID)
        {
            case btn_Fajar:
                // The toggle only changes when the time label is not empty; a label with text,
                // even a placeholder, still lets it flip.
                if(!tvFajar.getText().toString().equals(""))
                {
                    if(!chkFajar)
                    {
                        chkFajar = true;
                        showShortToast("Fajar Alarm " + getResources().getString(R.string.on), 400);
                        btnFajar.setImageResource(R.drawable.clk_on);
                    }
                    else
                    {
                        chkFajar = false;
                        showShortToast("Fajar Alarm " + getResources().getString(R.string.off), 400);
                        btnFajar.setImageResource(R.drawable.clk_off);
                    }
                }
                break;
            case btn_Sunrise:
                if(!tvSunrise.getText().toString().equals(""))
                {
                    if(!chkSunrise)
                    {
                        chkSunrise = true;
                        showShortToast("Sunrise Alarm " + getResources().getString(R.string.on), 400);
                        btnSunrise.setImageResource(R.drawable.clk_on);
                    }
                    else
                    {
                        chkSunrise = false;
                        showShortToast("Sun Rise Alarm " + getResources().getString(R.string.off), 400);
                        btnSunrise.setImageResource(R.drawable.clk_off);
                    }
                }
                break;
            case btn_Zuhar:
                if(!tvZuhur.getText().toString().equals(""))
                {
                    if(!chkZuhar)
                    {
                        chkZuhar = true;
                        showShortToast("Zuhar Alarm " + getResources().getString(R.string.on), 400);
                        btnZuhar.setImageResource(R.drawable.clk_on);
                    }
                    else
                    {
                        chkZuhar = false;
                        showShortToast("Zuhar Alarm " + getResources().getString(R.string.off), 400);
                        btnZuhar.setImageResource(R.drawable.clk_off);
                    }
                }
                break;
            case btn_Asar:
                if(!tvAsar.getText().toString().equals(""))
                {
                    if(!chkAsar)
                    {
                        chkAsar = true;
                        showShortToast("Asar Alarm " + getResources().getString(R.string.on), 400);
                        btnAsar.setImageResource(R.drawable.clk_on);
                    }
                    else
                    {
                        chkAsar = false;
                        showShortToast("Asar Alarm " + getResources().getString(R.string.off), 400);
                        btnAsar.setImageResource(R.drawable.clk_off);
                    }
                }
                break;
            case btn_Maghrib:
                if(!tvMaghrib.getText().toString().equals(""))
                {
                    if(!chkMaghrib)
                    {
                        chkMaghrib = true;
                        showShortToast("Maghrib Alarm " + getResources().getString(R.string.on), 400);
                        btnMaghrib.setImageResource(R.drawable.clk_on);
                    }
                    else
                    {
                        chkMaghrib = false;
                        showShortToast("Maghrib Alarm " + getResources().getString(R.string.off), 400);
                        btnMaghrib.setImageResource(R.drawable.clk_off);
                    }
                }
                break;
            case btn_Isha:
                if(!tvIsha.getText().toString().equals(""))
                {
                    if(!chkIsha)
                    {
                        chkIsha = true;
                        showShortToast("Isha Alarm " + getResources().getString(R.string.on), 400);
                        btnIsha.setImageResource(R.drawable.clk_on);
                    }
                    else
                    {
                        chkIsha = false;
                        showShortToast("Isha Alarm " + getResources().getString(R.string.off), 400);
                        btnIsha.setImageResource(R.drawable.clk_off);
                    }
                }
                break;
            default:
                return;
        }

        // Reached after any known button, whether or not its toggle changed.
        googleAds.showAdAtThree(getActivity());
    }

    /**
     * AppOpen callback that shows the native ad slot again.
     */
    @Override
    public void restoreAds()
    {
        templateView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE hides the native ad but keeps its space in the layout, so the screen does not
     * shift.
     */
    @Override
    public void closeAds()
    {
        templateView.setVisibility(View.INVISIBLE);
    }

    /// Background Location Update Code

    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Posts the lookup results back to the main thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the transparent overlay and progress bar, runs getCurrentLocation on the single-thread
     * executor and then posts the rest to the main thread. With a single thread, lookups started
     * by onCreateView and a later onResume run one after another and never overlap.
     */
    private void getCurrentLocationInBackGround()
    {
        // Both views are hidden again only in the success branch below.
        btnTransprnt.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        executor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                // Blocks this worker thread on the GPS and geocoder calls.
                getCurrentLocation();

                // Fields set on the worker thread are read inside this posted runnable.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A screen left before the lookup ended has nothing left to show.
                        if(getActivity() == null)
                            return;
                        // With a position, times are computed from it; cityName may still hold the
                        // earlier value if the geocoder found no locality.
                        if(isGps)
                        {
                            setTimings();
                            btnTransprnt.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                        else
                        {
                            // Without a position, the tracker's settings alert is shown and no
                            // times are computed.
                            gps.showSettingsAlert();
                        }
                    }
                });
            }
        });
    }
}
