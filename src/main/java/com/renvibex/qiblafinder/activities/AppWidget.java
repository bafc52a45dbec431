/*
 * Home-screen widget provider that shows the saved prayer times and city name. On each onUpdate it
 * collects every placed instance of this provider and reads the stored times map from
 * LocationPref. It copies that map into RemoteViews for each instance. It also attaches a
 * broadcast PendingIntent that targets this same provider with ACTION_APPWIDGET_UPDATE, so tapping
 * the prayer layout triggers another onUpdate and refreshes the times.
 */
package com.renvibex.qiblafinder.activities;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import java.util.HashMap;
import java.util.Random;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    private static final String ACTION_CLICK = "ACTION_CLICK";
    private AppController controller;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Get all ids
        //componentName is the name of the top-level class that is extended from appwidgetprovider
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget.class));
         controller = (AppController) context.getApplicationContext();

        // The loop runs over the ids fetched from the manager, not the appWidgetIds argument, so
        // every placed instance is refreshed even when the system asks for only some of them.
        for (int widgetId : allWidgetIds) {
            // get some (fake) random data
            Random rnd = new Random();
            int random = rnd.nextInt(100);

            // The preferences are re-read for each widget, and every instance gets the same map.
            LocationPref locationPref = new LocationPref(context);
            HashMap<String, String> map = locationPref.getNamazTimes();

            // These keys must match the ones LocationPref writes. HashMap.get returns null for any
            // key that is missing.
            String timefajr = map.get("timeFajar");
            String timezuhr = map.get("timeZuhar");
            String timeasr = map.get("timeAsar");
            String timemaghrib = map.get("timeMaghrib");
            String timeIsha = map.get("timeIsha");
            String timesunrise = map.get("timeSunrise");
            String citname = map.get("CityName");

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.app_widget);
            Log.w("WidgetExample", String.valueOf(random));
            // Set the text
            remoteViews.setTextViewText(R.id.time_fajr, timefajr);
            remoteViews.setTextViewText(R.id.time_zuhur, timezuhr);
            remoteViews.setTextViewText(R.id.time_asr, timeasr);
            remoteViews.setTextViewText(R.id.time_maghrib, timemaghrib);
            remoteViews.setTextViewText(R.id.time_isha, timeIsha);
            remoteViews.setTextViewText(R.id.time_sunrise, timesunrise);
            remoteViews.setTextViewText(R.id.tv_city, citname);


            Intent intent = new Intent(context, AppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The extras carry the appWidgetIds passed into this call, not allWidgetIds. A tap
            // therefore requests an update for those ids.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            PendingIntent pendingIntent = null;
            // FLAG_IMMUTABLE only exists from API 23 (M) onward, and Android 12 requires a
            // mutability flag, so the flag is added only where it is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 0 and an equal intent mean every widget shares one PendingIntent.
                // FLAG_UPDATE_CURRENT replaces its extras with the latest ids.
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Tapping anywhere in prayer_layout fires the update broadcast.
            remoteViews.setOnClickPendingIntent(R.id.prayer_layout, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

}
