/*
 * Shows the About screen: it sets the app's heading typeface on the text views, fills in the
 * installed version name, and logs an analytics event for this screen. It can also lay an embedded
 * web page over the screen. openWebView shows that web layout and sets webViewVisibility.
 * onBackPressed reads the same flag, so the first Back hides the page and only the next Back
 * leaves the screen.
 */
package com.renvibex.qiblafinder.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvibex.qiblafinder.R;

public class AboutUs extends AppCompatActivity {
    boolean webViewVisibility = false;
    RelativeLayout webLayout;
    WebView browser;
    AppController controller ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        init();
        sendAnalyticsData();
    }
    private void sendAnalyticsData() {
        // The static analytics handle on AppController is replaced here, so afterwards it points
        // at the instance fetched by this screen.
        AppController.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "About Us Screen");
        AppController.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
    private void init() {
        // The cast only succeeds when the app's Application class is AppController, which loads
        // headingFont in its own onCreate.
        controller = (AppController) getApplicationContext();
        browser = findViewById(R.id.webview);
        webLayout = findViewById(R.id.web_layout);
        TextView header = findViewById(R.id.header);
        TextView appname = findViewById(R.id.appname);
        TextView description = findViewById(R.id.description);
        TextView version  = findViewById(R.id.version);
        TextView privacy = findViewById(R.id.privacy);
        header.setTypeface(controller.headingFont);
        appname.setTypeface(controller.headingFont);
        description.setTypeface(controller.headingFont);
        version.setTypeface(controller.headingFont);
        privacy.setTypeface(controller.headingFont);
        try {
            // The version comes from the package manager at runtime, not from a constant. If the
            // lookup fails, the trace is printed and the label keeps the text it has in the
            // layout.
            version.setText("Version : " +getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    public void openWebView(View v){
        webLayout.setVisibility(View.VISIBLE);
        browser.loadUrl("https://apps.example/2018/05/08/qibla-finder-android-app/");
        webViewVisibility = true;
        // bringToFront makes the overlay draw above its sibling views in the parent layout.
        webLayout.bringToFront();
    }

    @Override
    public void onBackPressed() {
        // The flag follows the overlay's visibility. It must be reset whenever the overlay is
        // hidden, or Back would keep hiding an overlay that is already gone.
        if(webViewVisibility){
            webLayout.setVisibility(View.GONE);
            webViewVisibility = false;
        }else{
            super.onBackPressed();
        }
    }
}
