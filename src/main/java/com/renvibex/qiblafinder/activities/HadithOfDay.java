/*
 * Shows a hadith in Arabic and in translation, with a share button and a native ad. The text comes
 * from DialPref when both cached strings are non-empty. Otherwise it is read from DatabaseAccess,
 * shown, and cached for later visits. If the screen is started with the NOTIFICATION extra, the
 * share sheet opens at once with the MESSAGE extra. Through AppOpen, the app-open manager can hide
 * or show the native ad.
 */
package com.renvibex.qiblafinder.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.TemplateView;
import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.ads.AppOpen;
import com.renvibex.qiblafinder.ads.GoogleAds;
import com.renvibex.qiblafinder.database.DatabaseAccess;
import com.renvibex.qiblafinder.helper.Utils;
import com.renvibex.qiblafinder.model.HadithModel;
import com.renvibex.qiblafinder.prefrences.DialPref;

import java.util.ArrayList;

public class HadithOfDay extends AppCompatActivity implements AppOpen {
    private TemplateView templateView;
    private AppController mController;
    private Button share;
    private TextView arabicText,translatedText;
    private TextView bismillah;
    private DialPref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hadith_of_day_activity);
        // init sets mController, pref and the views, and all of them are used by the steps below.
        init();
        initNativeAd();
        mController.appOpenManager.setAppOpen(HadithOfDay.this);
        if(getIntent().getBooleanExtra("NOTIFICATION",false)){
            // This share uses the intent's message, not the screen text, and it is launched before
            // the text views are filled.
            Utils.share(HadithOfDay.this,  getIntent().getStringExtra("MESSAGE"));
        }
        // Both cached strings must be non-empty. If only one is stored, both are read again from
        // the database and overwritten.
        if(!pref.getHadith_Arabic().equals("") && !pref.getHadith_Eng().equals("") ){
            arabicText.setText(pref.getHadith_Arabic());
            translatedText.setText(pref.getHadith_Eng());
        }else{
            DatabaseAccess access           = DatabaseAccess.getInstance(this);
            access.open();
            // The list needs at least three entries. Entry 0 is shown as the Arabic text, entry 2
            // as the translation, and entry 1 is not used here.
            ArrayList<HadithModel> modelArrayList = access.getHadithofDay();
            arabicText.setText(modelArrayList.get(0).getHadithText());
            pref.setHADITH_Arabic(modelArrayList.get(0).getHadithText());
            translatedText.setText(modelArrayList.get(2).getHadithText());
            pref.setHADITH_Eng(modelArrayList.get(2).getHadithText());
            access.close();
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built at tap time from the current view text: bismillah, Arabic
                // and translation, joined with the system line separator.
                String message = bismillah.getText().toString()+
                        System.getProperty("line.separator")+
                        arabicText.getText().toString()+
                        System.getProperty("line.separator")+
                        translatedText.getText().toString();

                Utils.share(HadithOfDay.this,message);
            }
        });
    }
    private void initNativeAd() {
        GoogleAds.getInstance(this).initNativeAd(templateView);
    }

    private void init() {
        mController = (AppController) getApplicationContext();
        pref = new DialPref(this);
        templateView = findViewById(R.id.ad_container);
        arabicText = findViewById(R.id.arabic_text);
        translatedText = findViewById(R.id.translated_text);
        bismillah = findViewById(R.id.bismillah);
        share = findViewById(R.id.share);
        arabicText.setTypeface(mController.arabicFont);
        bismillah.setTypeface(mController.arabicFont);
        translatedText.setTypeface(mController.headingFont);
    }

    @Override
    public void restoreAds() {
        templateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeAds() {
        // INVISIBLE keeps the ad's space in the layout, so the hadith text does not shift while
        // the ad is hidden.
        templateView.setVisibility(View.INVISIBLE);

    }
}
