/*
 * Schedules and cancels a daily 6 AM wake-up alarm that broadcasts to AlarmReceiverHOD.
 * setAlarmTime works out the next 6 AM and passes it to setAlarmEveryDay, which registers the
 * repeating alarm. cancelAlarm rebuilds an equal PendingIntent, with the same receiver and request
 * code, so AlarmManager can match it and drop it. All three methods share the static alarmId,
 * which also travels as the string extra "ID" that the receiver parses back to an int.
 */
package com.renvibex.qiblafinder.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmCalss {

    /**
     * Serves as the PendingIntent request code for both scheduling and cancelling, so changing it
     * between the two calls would leave the old alarm unmatched.
     */
    static int alarmId = 1000;

	public static void setAlarmTime(Context context) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 06);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 00);
        calendar.set(Calendar.AM_PM, Calendar.AM);

        // If 6 AM today has already passed, the trigger moves forward one day; for example, at 9
        // AM it becomes 6 AM tomorrow, so setRepeating is not given a past start time, which it
        // would fire at once.
        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            long newTime = calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
            calendar.setTimeInMillis(newTime);
        }

        setAlarmEveryDay(context,calendar);
	}

    private static void setAlarmEveryDay(Context context,Calendar calendar){
        Intent intent = new Intent(context, AlarmReceiverHOD.class);
        intent.putExtra("ID",String.valueOf(alarmId));
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * PendingIntent matching ignores extras, so the receiver class and request code alarmId are
     * what identify the alarm to cancel.
     */
    public static void cancelAlarm(Context context) {

        Intent intent = new Intent(context, AlarmReceiverHOD.class);
        intent.putExtra("ID", String.valueOf(alarmId));

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        pendingIntent.cancel();

    }
}
