/*
 * Lets the user pick a location either from the device's position or by typing a city from the
 * bundled cities table, and returns the choice to the caller as a result intent. onCreate builds
 * the city autocomplete list from the database and opens the tab named by the ISMANUAL extra. The
 * current-location tab looks up coordinates and a locality on a single background thread, then
 * updates the views on the main thread. On the manual tab, OK splits the typed text into city and
 * country and looks that pair up in the database. A match is saved to LocationPref and put into
 * the shared returnIntent, which openOKay must create before the lookup runs.
 */
package com.renvibex.qiblafinder.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.helper.DBManager;
import com.renvibex.qiblafinder.helper.GPSTracker;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LocationDialog extends AppCompatActivity {

    /**
     * Set by the background lookup; until it finishes, or if GPS is off, both stay 0.0 and that is
     * what the current-location tab returns.
     */
    private double latitude;
    private double longitude;
    private String currentCity = "";
    private GPSTracker gps;
    private TextView cur_loc;
    private ImageView locImg;
    private AutoCompleteTextView ac_man_loc;
    private Intent returnIntent;
    private TextView lbl_curr_loc, lbl_man_loc;
    private Button transparent;
    private AppController mController;
    /**
     * Boxed flags set in onCreate before any click handler can read them; after that, exactly one
     * of the two is true and it names the visible tab.
     */
    private Boolean manTabClicked;
    private Boolean curTabCLicked;
    private Boolean isManual;
    private LocationPref locPref;
    private ProgressBar pBar;
    private ArrayAdapter<String> cityNamesAdapter = null;

    /**
     * One worker thread, so repeated location lookups run one after another rather than at the
     * same time.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Posts back to the main thread, the only thread allowed to touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_dialog);
        // Views must be bound before the adapter is attached and before the tab styling below uses
        // them.
        init();

        getManualLocations();
        Intent i= getIntent();
        // Defaults to the current-location tab when the caller passes no ISMANUAL extra.
        isManual=i.getBooleanExtra("ISMANUAL",false);
        if(isManual)
        {
            manTabClicked=true;
            curTabCLicked=false;
            lbl_man_loc.setBackgroundResource(R.color.colorPrimary);
            lbl_curr_loc.setBackgroundResource(R.color.white);
            lbl_curr_loc.setTextColor(Color.parseColor("#797979"));
            lbl_man_loc.setTextColor(Color.parseColor("#FFFFFF"));
            ac_man_loc.setVisibility(View.VISIBLE);
            cur_loc.setVisibility(View.GONE);
            locImg.setVisibility(View.GONE);
        }
        else
        {
            manTabClicked=false;
            curTabCLicked=true;
            lbl_man_loc.setBackgroundResource(R.color.white);
            lbl_curr_loc.setBackgroundResource(R.color.colorPrimary);
            lbl_curr_loc.setTextColor(Color.parseColor("#FFFFFF"));
            lbl_man_loc.setTextColor(Color.parseColor("#797979"));
            ac_man_loc.setVisibility(View.GONE);
            cur_loc.setVisibility(View.VISIBLE);
            locImg.setVisibility(View.VISIBLE);

            // An empty currentCity means no locality has been found yet, so a fresh GPS lookup
            // starts.
            if(currentCity.equals("")){
                gps = new GPSTracker(LocationDialog.this);
                getCurrentLocationInBackground();
            }
            else{
                cur_loc.setText(currentCity);
            }
        }
    }

    /**
     * Loads the city list only once; if the table has no rows, getdata leaves the adapter null and
     * the field shows no suggestions.
     */
    private void getManualLocations(){
        if (cityNamesAdapter == null) {
            getdata();
        }
        if (cityNamesAdapter == null) {
            return;
        }
        // Suggestions appear after a single typed character.
        ac_man_loc.setThreshold(1);
        ac_man_loc.setAdapter(cityNamesAdapter);
    }

    private void init()
    {
        mController=((AppController) getApplicationContext());
        lbl_curr_loc=findViewById(R.id.lbl_cur_loc);
        lbl_man_loc=findViewById(R.id.lbl_man_loc);
        ac_man_loc=findViewById(R.id.ac_loc);
        cur_loc=findViewById(R.id.curr_loc);
        transparent=findViewById(R.id.btn_transparent);
        pBar=findViewById(R.id.progressBar);
        locPref=new LocationPref(this);
        locImg=findViewById(R.id.img_curr_loc);
    }

    /**
     * Still reports RESULT_OK, so callers must read the OK extra (false here) to tell a cancel
     * from a choice. The keyboard is hidden only when the manual field could have had focus.
     */
    public void openCancel(View v)
    {
        if(manTabClicked)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ac_man_loc.getWindowToken(), 0);
        }

        returnIntent=new Intent();
        returnIntent.putExtra("OK", false);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    /**
     * The result always carries OK; LAT, LON and CITY are added only when a location was resolved.
     */
    public void openOKay(View v)
    {
        returnIntent=new Intent();
        // Uses the tab state rather than which view has text, so typed text on a hidden manual tab
        // is ignored.
        if(manTabClicked)
        {
            String city=ac_man_loc.getText().toString().trim();
            if(city.trim().length()==0)
            {
                showToast("Please Enter your City Name");
            }
            else
            {
                // Fills returnIntent via checkInfo, which is why returnIntent is created at the
                // top of this method.
                updateCityName(city);
                // A name with no row in the cities table leaves the picker open with its toast.
                if(!returnIntent.hasExtra("LAT"))
                    return;
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ac_man_loc.getWindowToken(), 0);
                returnIntent.putExtra("OK", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        }
        else
        {
            // Both branches send LAT and LON as doubles.
            returnIntent.putExtra("OK", true);
            returnIntent.putExtra("LAT", latitude);
            returnIntent.putExtra("LON", longitude);
            returnIntent.putExtra("CITY", currentCity);
            // Records that the saved location now comes from the device rather than a typed city;
            // checkInfo sets the opposite flag.
            locPref.setManualLocation(false);
            returnIntent.putExtra("OK", true);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Does nothing when this tab is already shown. A city found earlier is reused instead of
     * starting another lookup.
     */
    public void openCurrentLocation(View v)
    {
        if(!curTabCLicked)
        {
            manTabClicked=false;
            curTabCLicked=true;
            lbl_man_loc.setBackgroundResource(R.color.white);
            lbl_curr_loc.setBackgroundResource(R.color.colorPrimary);
            lbl_curr_loc.setTextColor(Color.parseColor("#FFFFFF"));
            lbl_man_loc.setTextColor(Color.parseColor("#797979"));
            ac_man_loc.setVisibility(View.GONE);
            cur_loc.setVisibility(View.VISIBLE);
            locImg.setVisibility(View.VISIBLE);

            if(currentCity.equals("")){
                gps = new GPSTracker(LocationDialog.this);
                getCurrentLocationInBackground();
            }
            else{
                cur_loc.setText(currentCity);
            }
        }
    }
    public void openManualLocation(View v)
    {
        if(!manTabClicked)
        {
            manTabClicked=true;
            curTabCLicked=false;
            lbl_man_loc.setBackgroundResource(R.color.colorPrimary);
            lbl_curr_loc.setBackgroundResource(R.color.white);
            lbl_curr_loc.setTextColor(Color.parseColor("#797979"));
            lbl_man_loc.setTextColor(Color.parseColor("#FFFFFF"));
            ac_man_loc.setVisibility(View.VISIBLE);
            cur_loc.setVisibility(View.GONE);
            locImg.setVisibility(View.GONE);
        }
    }

    /**
     * This runs on the executor thread, so it must not touch views. Geocoder.getFromLocation
     * blocks on I/O. If it fails, or finds no address or no locality, currentCity keeps its
     * previous value.
     */
    private void getCurrentLocation()
    {
        // check if GPS enabled
        if(gps.canGetLocation()){
            // Coordinates are stored even when reverse geocoding later fails, so LAT and LON can
            // be set while CITY stays empty.
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            Geocoder gcd = new Geocoder(LocationDialog.this, Locale.getDefault());
            List<Address> addresses;
            try {
                // Asks for at most one address. Only its locality is used.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                    currentCity = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                gps.showSettingsAlert();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the progress bar and the transparent button over the dialog while the lookup runs. The
     * main-thread callback hides both again whether or not a city was found.
     */
    private void getCurrentLocationInBackground(){

        transparent.setVisibility(View.VISIBLE);
        pBar.setVisibility(View.VISIBLE);

        this.executor.execute(new Runnable() {
            @Override
            public void run() {

                getCurrentLocation();

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        cur_loc.setText(currentCity);
                        transparent.setVisibility(View.GONE);
                        pBar.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Builds one "city, country" entry per row, in cursor order; updateCityName later splits this
     * same format. An empty table leaves cityNamesAdapter null.
     */
    private void getdata() {
        DBManager dbManager = new DBManager(LocationDialog.this);
        dbManager.open();
        Cursor cursor = dbManager.getAllCities();

        String names[] = null;
        if(cursor.getCount() > 0){
            names = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                String city = cursor.getString(cursor.getColumnIndex("city"));
                String country = cursor.getString(cursor.getColumnIndex("country"));
                String name = city + ", " + country;
                names[i] = name;
                i++;
            }

            cityNamesAdapter = new ArrayAdapter<>(LocationDialog.this, android.R.layout.simple_dropdown_item_1line, names);
        }
        cursor.close();
        dbManager.close();

    }

    private void showToast(String msg){
        Toast toast = Toast.makeText(LocationDialog.this,msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Splits on commas so that a city name holding one comma still parses. For example,
     * "Springfield, IL, USA" gives city "Springfield, IL" and country "USA", and "Paris, France"
     * gives "Paris" and "France". One part, or four or more, keeps only the first part as the
     * city, with an empty country.
     */
    private void updateCityName(String selectedItem)
    {
        if(selectedItem.length()>0)
        {
            String arr[]=selectedItem.split(",");
            String cityName = "";
            String countryName = "";
            if(arr.length==3)
            {
                cityName=arr[0].trim()+", "+arr[1].trim();
                countryName=arr[2].trim();
            }
            else if(arr.length==2)
            {
                cityName=arr[0].trim();
                countryName=arr[1].trim();
            }
            else
            {
                cityName=arr[0].trim();
                countryName="";
            }

            checkInfo(cityName, countryName);
        }
        else
        {
            showToast("Please Enter City Name");
        }
    }
    /**
     * Looks up the row for this pair and, on a match, parses its time zone, saves the location to
     * LocationPref and adds LAT, LON and CITY to returnIntent.
     */
    private void checkInfo(String cityName,String countryName)
    {
        DBManager dbManager = new DBManager(LocationDialog.this);
        dbManager.open();

        String city="";
        String country="";
        String latitude="";
        String longitude="";
        double timeZone=0.0;
        // Apostrophes are stripped from both names before the query; the country is passed first.
        Cursor cursor = dbManager.getCityInfo(countryName.replace("'", ""), cityName.replace("'", ""));
        if(cursor.moveToFirst())
        {
            city=cursor.getString(cursor.getColumnIndex("city"));
            country=cursor.getString(cursor.getColumnIndex("country"));
            latitude=cursor.getString(cursor.getColumnIndex("latitude"));
            longitude=cursor.getString(cursor.getColumnIndex("longitude"));
            String timeZoneStr=cursor.getString(cursor.getColumnIndex("time_zone"));
            // Keeps the text between the first character and the first ")". For "(GMT+05:30) ..."
            // this gives "GMT+05:30".
            String tz=timeZoneStr.substring(1,timeZoneStr.indexOf(")"));

            Log.e("Time Zone", timeZoneStr);

            // Hours and minutes are joined with a dot and parsed as a number: "+05:30" gives
            // "05.30", which is 5.3, and "-03:00" gives -3.0. A value with neither sign leaves
            // timeZone at 0.0.
            if(tz.contains("+"))
            {
                String arrTime[]=tz.split("\\+");
                String timeZoneLable=arrTime[1];
                String arrTimeZone[]=timeZoneLable.split(":");
                String tzStr=arrTimeZone[0]+"."+arrTimeZone[1];
                timeZone= Double.parseDouble(tzStr);
            }
            else if(tz.contains("-"))
            {
                String arrTime[]=tz.split("-");
                String timeZoneLable=arrTime[1];
                String arrTimeZone[]=timeZoneLable.split(":");
                String tzStr="-"+arrTimeZone[0]+"."+arrTimeZone[1];
                timeZone= Double.parseDouble(tzStr);
            }
            returnIntent.putExtra("LAT", Double.parseDouble(latitude));
            returnIntent.putExtra("LON", Double.parseDouble(longitude));
            returnIntent.putExtra("CITY", city);
            // Latitude and longitude are saved as the strings read from the database, and the time
            // zone as the text of the parsed double.
            locPref.setLoaction(city, country, latitude, longitude, String.valueOf(timeZone));
            locPref.setManualLocation(true);
            cursor.close();
        }
        else
        {
            // When no row matches, nothing is saved and the result intent gets no location extras,
            // so openOKay keeps the picker open.
            showToast("Please Enter you City Name");
            cursor.close();
        }
        dbManager.close();
    }
}
