/*
 * Takes one snapshot of the location when it is built and listens for no updates, so a newer fix
 * needs a new object. canGetLocation only reports whether a provider is switched on, so it can be
 * true while the coordinates still read 0. showSettingsAlert is how callers send the user to
 * switch location on.
 */
package com.renvibex.qiblafinder.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Reads the device's last known location from the GPS provider, else the network provider. It asks
 * for no permission: without one, or without a fix, the coordinates read 0.
 */
public class GPSTracker {

    private final Context mContext;
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        this.mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is on, even if neither has a stored fix.
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        try {
            if (isGPSEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The network fix is read only when GPS gave none, so a GPS fix is used when both
            // exist.
            if (location == null && isNetworkEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // Without location permission the read throws; the getters then return 0, 0.
            location = null;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Offers the location settings. Callers may be on a background thread, so the dialog is built
     * on the main thread.
     */
    public void showSettingsAlert() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle("Location settings")
                        .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system screen where location sources are switched on;
                                // mContext starts it.
                                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }
}
