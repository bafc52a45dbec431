/*
 * Runs the settings screen for prayer-time options and alert tones. init loads saved values from
 * LocationPref into fields and binds the views, onCreateView draws those values and attaches click
 * handlers, and onPause writes the values back. Tone choices are saved at once on each tap, and
 * tone previews play raw resources named azan_1 to azan_3 through the single MediaPlayer field mp.
 * The location radio group switches between current and manual location, and the manual choice
 * opens LocationDialog through an activity-result launcher. A banner ad wrapped by GoogleAds is
 * created here, and most taps also call showAdAtThree.
 */
package com.renvibex.qiblafinder.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.AdvanceHelp;
import com.renvibex.qiblafinder.activities.AppController;
import com.renvibex.qiblafinder.activities.LocationDialog;
import com.renvibex.qiblafinder.ads.AppOpen;
import com.renvibex.qiblafinder.ads.GoogleAds;
import com.renvibex.qiblafinder.interfaces.Review;
import com.renvibex.qiblafinder.prefrences.LocationPref;

/**
 * Is the click listener for the tone radio images and play buttons, the completion and error
 * listener for the preview player, and the AppOpen target that shows or hides the banner
 * container.
 */
public class FragmentSettings extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AppOpen {

    private RelativeLayout salatLayout, juristicLayout, calcMethLayout, adjustmentLayout, helpLayout;
    private RadioButton cur_loc, man_loc;
    private RadioGroup locationGroup;
    private ImageView im_dayLightSav, im_defaulSettings, radSilent, radTone1, radTone2, radTone3;
    private ImageButton tone1, tone2, tone3;
    /**
     * When defaulSettings is true the prayer-setting section is hidden, and onPause saves fixed
     * default values instead of the fields below.
     */
    private boolean defaulSettings, dayLightSav, isManual;
    /**
     * Indexes into the juristic labels, calcMethValues and adjValues, loaded in init. setCalcMeth
     * and setAdjustment index directly, so the stored values must stay inside those array bounds.
     */
    private int juristicNo, methNo, adjustment;
    private TextView valJuristic, valueCalMeth, valueAdjustment;
    /**
     * Holds whichever dialog showDialog built last, whatever its kind. Each item listener
     * dismisses through this field.
     */
    private AlertDialog juristicDialog = null;
    /**
     * Mirror the four tone radio images. Every tap keeps at most one of them true, and none is
     * true after a checked silent option is tapped again.
     */
    private boolean chkSilent = false, chktone1 = false, chktone2 = false, chktone3 = false;
    /**
     * Match the integer tags that onClick parses from the tapped view; the tags come from the
     * layout.
     */
    private static final int radioSilent = 1, radioTone1 = 2, radioTone2 = 3, radioTone3 = 4, btnPlay1 = 5, btnPlay2 = 6, btnPlay3 = 7;
    /**
     * Record which play button shows the stop image. The handlers keep at most one of them true.
     */
    private boolean chkPlay1 = false, chkPlay2 = false, chkPlay3 = false;
    /**
     * One player is shared by all previews. initializeAudios and onError replace it, and onDestroy
     * releases it and sets it to null.
     */
    private MediaPlayer mp = new MediaPlayer();
    private LocationPref pref;
    private AppController mController;
    private View rootView;
    /**
     * The position in this array is the saved calculation method number, so the default 2 written
     * by onPause shows "ISNA".
     */
    private final CharSequence[] calcMethValues = {"Jafri", "KARACHI", "ISNA", "MWL", " MAKKAH", "EGYPT", "TEHRAN"};
    /**
     * The position is the saved adjustment number, and the default 0 shows "None".
     */
    private final CharSequence[] adjValues = {"None", "Mid Night", "One Seventh", "Angle Based"};
    private ActivityResultLauncher<Intent> mStartForSettingResult;
    private FrameLayout frameLayout;
    private GoogleAds googleAds;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view must exist before init, because init looks up every view on rootView and
        // loads the preferences that the code below reads.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        init();
        checkAppReview();

        // Runs before any listener is attached, because the listeners use googleAds.
        initializeAds();

        // Draws the saved default-settings state before the user can change it.
        if (defaulSettings) {
            im_defaulSettings.setImageResource(R.drawable.img_on);
            salatLayout.setVisibility(View.GONE);
        } else {
            im_defaulSettings.setImageResource(R.drawable.img_off);
            salatLayout.setVisibility(View.VISIBLE);
        }

        // Flips only the in-memory flag and the section's visibility. The value is saved in
        // onPause.
        im_defaulSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (defaulSettings) {
                    defaulSettings = false;
                    im_defaulSettings.setImageResource(R.drawable.img_off);
                    salatLayout.setVisibility(View.VISIBLE);
                } else {
                    defaulSettings = true;
                    im_defaulSettings.setImageResource(R.drawable.img_on);
                    salatLayout.setVisibility(View.GONE);
                }

              googleAds.showAdAtThree(getActivity());
            }
        });

        // Shows the saved daylight-saving state. The toggle below changes only the field, and
        // onPause saves it unless default settings are on.
        if (dayLightSav)
            im_dayLightSav.setImageResource(R.drawable.img_on);
        else
            im_dayLightSav.setImageResource(R.drawable.img_off);

        im_dayLightSav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dayLightSav) {
                    dayLightSav = false;
                    im_dayLightSav.setImageResource(R.drawable.img_off);
                } else {
                    dayLightSav = true;
                    im_dayLightSav.setImageResource(R.drawable.img_on);
                }

               googleAds.showAdAtThree(getActivity());
            }
        });

        // A juristicNo of 0 shows the first label, and any other value shows "Hanafi".
        if (juristicNo == 0) valJuristic.setText("Shafi/Maliki/Hanbali");
        else valJuristic.setText("Hanafi");

        juristicLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog("JURISTIC");
            }
        });

        // Shows the saved method label; for example, methNo 3 shows "MWL".
        setCalcMeth(methNo);
        calcMethLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog("CALC_METHOD");
            }
        });

        setAdjustment(adjustment);
        adjustmentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog("ADJUSTMENT");
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AdvanceHelp.class));

               googleAds.showAdAtThree(getActivity());
            }
        });

        // Changes only isManual in memory. onPause then writes false for the manual-location
        // preference.
        cur_loc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                locationGroup.check(R.id.rad_curr_loc);
                isManual = false;

               googleAds.showAdAtThree(getActivity());
            }
        });
        // Opens LocationDialog with ISMANUAL set to true. The result comes back through the
        // callback registered below, not here.
        man_loc.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isManual = true;
                Intent i = new Intent(getActivity(), LocationDialog.class);
                i.putExtra("ISMANUAL", true);

                mStartForSettingResult.launch(i);

            }
        });

        // Restores the radio selection from the flag that init read from preferences.
        if (isManual)
            locationGroup.check(R.id.rad_man_loc);
        else
            locationGroup.check(R.id.rad_curr_loc);


        // On RESULT_OK with the extra "OK" set to true, the stored manual flag is read again, and
        // if it is false the current-location radio is checked. Every result, cancelled or not,
        // still calls showAdAtThree.
        mStartForSettingResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData().getBooleanExtra("OK", false)) {
                    if (!pref.getManualLocation()) locationGroup.check(R.id.rad_curr_loc);
                }

               googleAds.showAdAtThree(getActivity());

            }
        });

        return rootView;
    }

    /**
     * Builds the banner in code, adds it to the ad container while it is still hidden, and hands
     * it to GoogleAds, which the lifecycle methods then start, stop and destroy.
     */
    private void initializeAds() {
        frameLayout = rootView.findViewById(R.id.adViewMainActivity);
        AdView mAdView = new AdView(getActivity());
        mAdView.setAdUnitId(getString(R.string.admob_id));
        frameLayout.addView(mAdView);
        mAdView.setVisibility(View.GONE);
        mAdView.setAdSize(AdSize.FULL_BANNER);

        googleAds = new GoogleAds(getActivity(), mAdView);

    }

    /**
     * Counts every creation of this view in preferences. For example, a stored count of 4 becomes
     * 5, which resets the counter to 0 and constructs a Review for the activity.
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

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopAdsCall in onPause and destroyAds in onDestroy.
        googleAds.startAdsCall();
    }

    /**
     * Expects a value from 0 to 3, matching the four entries of adjValues.
     */
    private void setAdjustment(int value) {
        valueAdjustment.setText(adjValues[value]);
    }

    private void setCalcMeth(int value) {
        valueCalMeth.setText(calcMethValues[value]);
    }

    /**
     * Builds one single-choice dialog. "JURISTIC" and "ADJUSTMENT" pick their own lists, and any
     * other string gets the calculation-method list. Picking an item stores its index in the
     * matching field, updates the label and closes the dialog. The choice is saved only in
     * onPause.
     */
    private void showDialog(String feature) {
        final CharSequence[] juristicValues = {"Shafi/Maliki/Hanbali", "Hanafi"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        if (feature.equals("JURISTIC")) {
            builder.setTitle("Juristic");
            // The current juristicNo is the preselected item, so the dialog opens on the saved
            // choice.
            builder.setSingleChoiceItems(juristicValues, juristicNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    juristicNo = item;
                    valJuristic.setText(juristicValues[juristicNo]);
                    juristicDialog.dismiss();

                   googleAds.showAdAtThree(getActivity());
                }
            });

        } else if (feature.equals("ADJUSTMENT")) {
            builder.setTitle("Latitude Adjustment");
            builder.setSingleChoiceItems(adjValues, adjustment, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    adjustment = item;
                    valueAdjustment.setText(adjValues[adjustment]);
                    juristicDialog.dismiss();

                   googleAds.showAdAtThree(getActivity());
                }
            });
        } else {
            builder.setTitle("Calculation Method");
            builder.setSingleChoiceItems(calcMethValues, methNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    methNo = item;
                    valueCalMeth.setText(calcMethValues[methNo]);
                    juristicDialog.dismiss();

                   googleAds.showAdAtThree(getActivity());
                }
            });
        }

        // The dialog is stored in juristicDialog before it is shown, so the item listeners above
        // can dismiss it.
        juristicDialog = builder.create();
        juristicDialog.show();
    }


    /**
     * Reads the manual-location flag, registers this fragment with the application's
     * appOpenManager, binds the views, styles and fades in the labels, and loads the remaining
     * settings at the end.
     */
    private void init() {
        pref = new LocationPref(getActivity());
        isManual = pref.getManualLocation();
        // One fade-in animation is loaded here and started on every label below.
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // Requires the application context to be an AppController, which supplies the heading font
        // and appOpenManager.
        mController = (AppController) getActivity().getApplicationContext();
        mController.appOpenManager.setAppOpen(this);
        // Data Ends

        // UI Starts
        locationGroup = rootView.findViewById(R.id.loc_group);
        cur_loc = rootView.findViewById(R.id.rad_curr_loc);
        man_loc = rootView.findViewById(R.id.rad_man_loc);
        salatLayout = rootView.findViewById(R.id.salat_setting);
        juristicLayout = rootView.findViewById(R.id.layout_juristic);
        calcMethLayout = rootView.findViewById(R.id.layout_calc_meth);
        adjustmentLayout = rootView.findViewById(R.id.layout_adjustment);
        helpLayout = rootView.findViewById(R.id.layout_help);
        TextView lblJuristic = rootView.findViewById(R.id.lbl_juristic);
        valJuristic = rootView.findViewById(R.id.value_juristic);
        TextView lblCalcMeth = rootView.findViewById(R.id.lbl_calc_meth);
        valueCalMeth = rootView.findViewById(R.id.value_calc_meth);
        TextView lblAdjustment = rootView.findViewById(R.id.lbl_adjustment);
        valueAdjustment = rootView.findViewById(R.id.value_adjustment);
        TextView lblLocation = rootView.findViewById(R.id.loc_lbl);
        TextView lblPrayerTime = rootView.findViewById(R.id.prayer_time_lbl);
        TextView lblAutoSetting = rootView.findViewById(R.id.lbl_auto_setting);
        TextView lblDayLightSaving = rootView.findViewById(R.id.lbl_day_light_saving);
        TextView lblToneSetting = rootView.findViewById(R.id.tone_setting_lbl);
        TextView lblSilent = rootView.findViewById(R.id.tv_silent);
        TextView lblTone1 = rootView.findViewById(R.id.tv_tone_1);
        TextView lblTone2 = rootView.findViewById(R.id.tv_tone_2);
        TextView lblTone3 = rootView.findViewById(R.id.tv_tone_3);

        // setting typeface
        lblJuristic.setTypeface(mController.headingFont);
        valueCalMeth.setTypeface(mController.headingFont);
        valueAdjustment.setTypeface(mController.headingFont);
        valueCalMeth.setTypeface(mController.headingFont);
        valJuristic.setTypeface(mController.headingFont);
        lblCalcMeth.setTypeface(mController.headingFont);
        lblLocation.setTypeface(mController.headingFont);
        lblPrayerTime.setTypeface(mController.headingFont);
        lblAutoSetting.setTypeface(mController.headingFont);
        lblDayLightSaving.setTypeface(mController.headingFont);
        lblToneSetting.setTypeface(mController.headingFont);
        lblSilent.setTypeface(mController.headingFont);
        lblTone1.setTypeface(mController.headingFont);
        lblTone2.setTypeface(mController.headingFont);
        lblTone3.setTypeface(mController.headingFont);
        cur_loc.setTypeface(mController.headingFont);
        man_loc.setTypeface(mController.headingFont);

        // Setting Animation
        lblJuristic.startAnimation(fadeIn);
        lblCalcMeth.startAnimation(fadeIn);
        valJuristic.startAnimation(fadeIn);
        valueCalMeth.startAnimation(fadeIn);
        lblAdjustment.startAnimation(fadeIn);
        valueAdjustment.startAnimation(fadeIn);
        lblLocation.startAnimation(fadeIn);
        lblPrayerTime.startAnimation(fadeIn);
        lblAutoSetting.startAnimation(fadeIn);
        lblDayLightSaving.startAnimation(fadeIn);
        lblToneSetting.startAnimation(fadeIn);
        lblSilent.startAnimation(fadeIn);
        lblTone1.startAnimation(fadeIn);
        lblTone2.startAnimation(fadeIn);
        lblTone3.startAnimation(fadeIn);
        cur_loc.startAnimation(fadeIn);
        man_loc.startAnimation(fadeIn);



        im_defaulSettings = rootView.findViewById(R.id.default_setting_onoff);
        im_dayLightSav = rootView.findViewById(R.id.day_saving_onoff);

        tone1 = rootView.findViewById(R.id.img_play_tone_1);
        tone2 = rootView.findViewById(R.id.img_play_tone_2);
        tone3 = rootView.findViewById(R.id.img_play_tone_3);

        radSilent = rootView.findViewById(R.id.rad_silent);
        radTone1 = rootView.findViewById(R.id.rad_tone1);
        radTone2 = rootView.findViewById(R.id.rad_tone2);
        radTone3 = rootView.findViewById(R.id.rad_tone3);
        // All seven views send their taps to onClick(View), which tells them apart by their tags.
        tone1.setOnClickListener(this);
        tone2.setOnClickListener(this);
        tone3.setOnClickListener(this);
        radSilent.setOnClickListener(this);
        radTone1.setOnClickListener(this);
        radTone2.setOnClickListener(this);
        radTone3.setOnClickListener(this);
        // UI Ends

        // Data Access Gets
        setTone(pref.getTone());
        defaulSettings = pref.getDefSet();
        dayLightSav = pref.getDayLightSaving();
        juristicNo = pref.getJuristicNo();
        methNo = pref.getCalcMethod();
        adjustment = pref.getAdjusment();
        // Data Access Gets
    }

    /**
     * Checks the radio for the saved tone and sets its flag. A value outside 0 to 3 leaves every
     * radio unchecked.
     */
    private void setTone(int tone) {

        switch (tone) {
            case 0:
                radSilent.setImageResource(R.drawable.radio_chk);
                chkSilent = true;
                break;
            case 1:
                radTone1.setImageResource(R.drawable.radio_chk);
                chktone1 = true;
                break;
            case 2:
                radTone2.setImageResource(R.drawable.radio_chk);
                chktone2 = true;
                break;
            case 3:
                radTone3.setImageResource(R.drawable.radio_chk);
                chktone3 = true;
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the banner is torn down as the fragment goes away.
        googleAds.destroyAds();
        // A tone preview stops with the screen; the next one makes a new player.
        playVlaue = -1;
        // With playVlaue at -1, resetAudios pauses any playing preview and restores all play
        // buttons before the player is released.
        resetAudios();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the banner work started in onResume.
        googleAds.stopAdsCall();

        // Only the false case is written here. This fragment never stores a true value itself.
        if (!isManual)
            pref.setManualLocation(false);

        // With default settings on, the saved values are no daylight saving, juristic 0, method 2
        // and adjustment 0, whatever the fields hold. The fields keep their values, so turning
        // defaults off again in the same session saves them.
        if (defaulSettings) {
            pref.setDayLightSaving(false);
            pref.setJuristicNo(0);
            pref.setCalcMethNo(2);
            pref.setAdjustment(0);
        } else {
            pref.setDayLightSaving(dayLightSav);
            pref.setJuristicNo(juristicNo);
            pref.setCalcMethNo(methNo);
            pref.setAdjustment(adjustment);
        }
        pref.setDefSet(defaulSettings);
    }

    public void onClick(View v) {
        // Each tapped view must carry a numeric tag. A tag matching no constant is ignored, and a
        // non-numeric tag makes parseInt throw NumberFormatException.
        int btnClick = Integer.parseInt(v.getTag().toString().trim());
        switch (btnClick) {
            case radioSilent:
                // Tapping an unchecked silent option checks it, clears the tone radios and saves
                // silent mode with tone 0. Tapping it while checked only clears silent mode and
                // leaves the saved tone unchanged.
                if (!chkSilent) {
                    chkSilent = true;
                    radSilent.setImageResource(R.drawable.radio_chk);
                    if (chktone1) {
                        chktone1 = false;
                        radTone1.setImageResource(R.drawable.radio_unchk);
                    }
                    if (chktone2) {
                        chktone2 = false;
                        radTone2.setImageResource(R.drawable.radio_unchk);
                    }
                    if (chktone3) {
                        chktone3 = false;
                        radTone3.setImageResource(R.drawable.radio_unchk);
                    }
                    pref.setSilentMode(true);
                    pref.setTone(0);
                } else {
                    chkSilent = false;
                    radSilent.setImageResource(R.drawable.radio_unchk);
                    pref.setSilentMode(false);
                }

               googleAds.showAdAtThree(getActivity());
                break;
            case radioTone1:
                // A tone radio acts only when it is unchecked. Tapping the one already checked
                // changes nothing except the ad call.
                if (!chktone1) {
                    chktone1 = true;
                    radTone1.setImageResource(R.drawable.radio_chk);
                    pref.setTone(1);
                    if (chkSilent) {
                        chkSilent = false;
                        radSilent.setImageResource(R.drawable.radio_unchk);
                        pref.setSilentMode(false);
                    }
                    if (chktone2) {
                        chktone2 = false;
                        radTone2.setImageResource(R.drawable.radio_unchk);
                    }
                    if (chktone3) {
                        chktone3 = false;
                        radTone3.setImageResource(R.drawable.radio_unchk);
                    }
                }

               googleAds.showAdAtThree(getActivity());
                break;
            case radioTone2:
                if (!chktone2) {
                    chktone2 = true;
                    radTone2.setImageResource(R.drawable.radio_chk);
                    pref.setTone(2);
                    if (chkSilent) {
                        chkSilent = false;
                        radSilent.setImageResource(R.drawable.radio_unchk);
                        pref.setSilentMode(false);
                    }
                    if (chktone1) {
                        chktone1 = false;
                        radTone1.setImageResource(R.drawable.radio_unchk);
                    }
                    if (chktone3) {
                        chktone3 = false;
                        radTone3.setImageResource(R.drawable.radio_unchk);
                    }
                }

               googleAds.showAdAtThree(getActivity());
                break;
            case radioTone3:
                if (!chktone3) {
                    chktone3 = true;
                    radTone3.setImageResource(R.drawable.radio_chk);
                    pref.setTone(3);
                    if (chkSilent) {
                        chkSilent = false;
                        radSilent.setImageResource(R.drawable.radio_unchk);
                        pref.setSilentMode(false);
                    }
                    if (chktone2) {
                        chktone2 = false;
                        radTone2.setImageResource(R.drawable.radio_unchk);
                    }
                    if (chktone1) {
                        chktone1 = false;
                        radTone1.setImageResource(R.drawable.radio_unchk);
                    }
                }

               googleAds.showAdAtThree(getActivity());
                break;
            // Each play button first resets the other two, then either starts its own preview or
            // stops it. playVlaue 0 selects the resource azan_1.
            case btnPlay1:
                if (chkPlay2) {
                    chkPlay2 = false;
                    tone2.setImageResource(R.drawable.btn_play);
                }
                if (chkPlay3) {
                    chkPlay3 = false;
                    tone3.setImageResource(R.drawable.btn_play);
                }
                if (!chkPlay1) {
                    chkPlay1 = true;
                    tone1.setImageResource(R.drawable.btn_stop);

                    // playVlaue must be set before resetAudios, because resetAudios reads it to
                    // choose the resource.
                    playVlaue = 0;
                    resetAudios();
                } else {
                    // Setting -1 makes resetAudios reset all three play buttons as well, so the
                    // two lines after it repeat that reset for this button.
                    playVlaue = -1;
                    resetAudios();

                    chkPlay1 = false;
                    tone1.setImageResource(R.drawable.btn_play);
                }

                break;
            case btnPlay2:
                if (chkPlay1) {
                    chkPlay1 = false;
                    tone1.setImageResource(R.drawable.btn_play);
                }
                if (chkPlay3) {
                    chkPlay3 = false;
                    tone3.setImageResource(R.drawable.btn_play);
                }
                if (!chkPlay2) {

                    // The order differs from the first button, but the result is the same, because
                    // resetAudios leaves the play flags alone when playVlaue is not -1.
                    playVlaue = 1;
                    resetAudios();
                    chkPlay2 = true;
                    tone2.setImageResource(R.drawable.btn_stop);
                } else {
                    playVlaue = -1;
                    resetAudios();
                    chkPlay2 = false;
                    tone2.setImageResource(R.drawable.btn_play);
                }
                break;
            case btnPlay3:
                if (chkPlay1) {
                    chkPlay1 = false;
                    tone1.setImageResource(R.drawable.btn_play);
                }
                if (chkPlay2) {
                    chkPlay2 = false;
                    tone2.setImageResource(R.drawable.btn_play);
                }
                if (!chkPlay3) {
                    playVlaue = 2;
                    resetAudios();
                    chkPlay3 = true;
                    tone3.setImageResource(R.drawable.btn_stop);
                } else {
                    playVlaue = -1;
                    resetAudios();

                    chkPlay3 = false;
                    tone3.setImageResource(R.drawable.btn_play);
                }
                break;
        }
    }


    /**
     * Pauses a playing preview and rewinds it. Then it either builds and starts a new player for
     * the current playVlaue, or at -1 sets every play button back to the play image. An
     * IllegalStateException from the player is caught and only printed.
     */
    private void resetAudios() {
        try {
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                mp.seekTo(0);
            }

            if (playVlaue != -1) {
                // Changes the zero-based playVlaue to the one-based resource suffix; for example,
                // 2 selects azan_3.
                int val = playVlaue + 1;
                initializeAudios(val);
                mp.start();
            } else {
                chkPlay1 = false;
                tone1.setImageResource(R.drawable.btn_play);
                chkPlay2 = false;
                tone2.setImageResource(R.drawable.btn_play);
                chkPlay3 = false;
                tone3.setImageResource(R.drawable.btn_play);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
    }

    /**
     * Called when a preview ends, and puts every play button back to the play image. playVlaue
     * keeps its value, so a later onError rebuilds the same resource.
     */
    public void onCompletion(MediaPlayer player) {
        if (chkPlay1) {
            chkPlay1 = false;
            tone1.setImageResource(R.drawable.btn_play);
        }
        if (chkPlay2) {
            chkPlay2 = false;
            tone2.setImageResource(R.drawable.btn_play);
        }
        if (chkPlay3) {
            chkPlay3 = false;
            tone3.setImageResource(R.drawable.btn_play);
        }
    }

    /**
     * Stops, resets and releases the player, then recreates it for the same azan_ resource and
     * plays it again. Returning true marks the error as handled, so onCompletion is not called. It
     * returns false when the resource is not found or an exception is swallowed.
     */
    public boolean onError(MediaPlayer player, int what, int extra) {
        boolean retval = false;
        try {
            if (mp != null) {
                mp.stop();
                mp.reset();
                mp.release();
            }

            // Builds the name from playVlaue the same way resetAudios does.
            String str = "azan_" + (playVlaue + 1);
            int id = getResources().getIdentifier(str, "raw", getActivity().getPackageName());
            if (id > 0) {
                mp = MediaPlayer.create(getActivity(), id);
                mp.setOnCompletionListener(this);
                mp.setOnErrorListener(this);
                mp.start();
                retval = true;
            }
        } catch (Exception e) {
        }
        return retval;
    }

    /**
     * Looks up the raw resource by name. getIdentifier returns 0 when the name is not found, so no
     * new player is made in that case. The old player is reset and released before it is replaced,
     * and the new one reports completion and errors back to this fragment.
     */
    public void initializeAudios(int idx) {
        String str = "azan_" + idx;
        int id = getResources().getIdentifier(str, "raw", getActivity().getPackageName());

        if (mp != null) {
            mp.reset();
            mp.release();
        }
        if (id > 0) {
            mp = MediaPlayer.create(getActivity(), id);
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
        }
    }

    /**
     * A value of -1 means no preview, and 0 to 2 select azan_1 to azan_3. It starts at 0 until a
     * play button, resetAudios or onDestroy sets it.
     */
    private int playVlaue;

    @Override
    public void restoreAds() {
        // Controls the container, not the AdView inside it, so it shows or hides the banner slot
        // as a whole.
        frameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeAds() {
        // Hides the whole ad container that restoreAds makes visible again.
        frameLayout.setVisibility(View.GONE);
    }
}
