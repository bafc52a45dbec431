/*
 * Handles the notification's Share action by starting HadithOfDay with NOTIFICATION set to true
 * and the hadith text, taken from the toastMessage extra, passed in MESSAGE. Any exception from
 * starting the activity is caught and logged.
 */
package com.renvibex.qiblafinder.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvibex.qiblafinder.activities.HadithOfDay;

public class ShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String message = intent.getStringExtra("toastMessage");
        try {
            Intent newIntent = new Intent(context, HadithOfDay.class);
            // NEW_TASK is required because a receiver's context is not an activity.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra("NOTIFICATION", true);
            newIntent.putExtra("MESSAGE", message);
            context.startActivity(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
