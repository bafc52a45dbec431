/*
 * Builds the Hadith of the Day notification when the daily alarm set by AlarmCalss fires.
 * onReceive stores the context and the parsed "ID" extra, then calls showNotification. That method
 * reads hadith rows through DatabaseAccess, takes the Arabic and English texts, saves them to
 * DialPref, and posts a notification that opens HadithOfDay. The notification also has a Share
 * action, which goes through ShareReceiver. If the query throws or returns too few rows, built-in
 * fallback text is used, so a notification is still posted.
 */
package com.renvibex.qiblafinder.alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.HadithOfDay;
import com.renvibex.qiblafinder.database.DatabaseAccess;
import com.renvibex.qiblafinder.model.HadithModel;
import com.renvibex.qiblafinder.prefrences.DialPref;

import java.util.ArrayList;

public class AlarmReceiverHOD extends BroadcastReceiver {

    Context context;
    int entryId;


    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        // The ID must be a numeric string; it becomes both the notification id and the request
        // code of both PendingIntents.
        entryId = Integer.parseInt(intent.getStringExtra("ID"));

    showNotification();
    }

    public void showNotification() {
        ArrayList<HadithModel> hadith = new ArrayList<>();

        // The database is opened only around the single query; a SQLiteException is logged and
        // leaves hadith as the empty list, which then leads into the fallback below.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        try {
            hadith = databaseAccess.getHadithofDay();

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        databaseAccess.close();

        String contentArabic, contentEnglish, bodyStr;
        DialPref dialObj = new DialPref(context);

        try {
            // Row 0 is read as the Arabic text and row 2 as the English text, so at least three
            // rows are needed; with fewer rows, get throws and the catch supplies the fallback.
            contentArabic = hadith.get(0).getHadithText();
            contentEnglish = hadith.get(2).getHadithText();
            bodyStr = context.getResources().getString(R.string.bismillah) + "\n"
                    + contentArabic
                    + "\n"
                    + contentEnglish;

            // Both paths write DialPref, so it ends up holding the texts of the hadith this
            // notification shows.
            dialObj.setHADITH_Arabic(contentArabic);
            dialObj.setHADITH_Eng(contentEnglish);
        } catch (IndexOutOfBoundsException e) {
            // Fallback hadith when the database returned too few entries
            bodyStr = context.getResources().getString(R.string.bismillah) + "\n" +
                    "\u0625\u0650\u0630\u064e\u0627 \u0643\u064e\u0627\u0646\u064e \u0627\u0644\u0652\u062c\u064e\u0648\u0652\u0631\u064f \u0623\u064e\u063a\u0652\u0644\u064e\u0628\u064e \u0645\u0650\u0646\u064e \u0627\u0644\u0652\u062d\u064e\u0642\u0651\u0650 \u0644\u064e\u0645\u0652 \u064a\u064e\u062d\u0650\u0644\u0651\u064e \u0644\u0650\u0623\u064e\u062d\u064e\u062f\u064d \u0623\u064e\u0646\u0652 \u064a\u064e\u0638\u064f\u0646\u0651\u064e \u0628\u0650\u0623\u064e\u062d\u064e\u062f\u064d \u062e\u064e\u064a\u0652\u0631\u0627\u064b \u062d\u064e\u062a\u0651\u064e\u0649 \u064a\u064e\u0639\u0652\u0631\u0650\u0641\u064e \u0630\u064e\u0644\u0650\u0643\u064e \u0645\u0650\u0646\u0652\u0647\u064f.\n At a time when injustice is more prevalent than good it is not permitted for anyone to entertain good opinions about another unless he knows him to be such. ";

            // These two fields repeat the text already embedded in bodyStr, so the collapsed text,
            // the expanded text and DialPref all agree.
            contentArabic = "\u0625\u0650\u0630\u064e\u0627 \u0643\u064e\u0627\u0646\u064e \u0627\u0644\u0652\u062c\u064e\u0648\u0652\u0631\u064f \u0623\u064e\u063a\u0652\u0644\u064e\u0628\u064e \u0645\u0650\u0646\u064e \u0627\u0644\u0652\u062d\u064e\u0642\u0651\u0650 \u0644\u064e\u0645\u0652 \u064a\u064e\u062d\u0650\u0644\u0651\u064e \u0644\u0650\u0623\u064e\u062d\u064e\u062f\u064d \u0623\u064e\u0646\u0652 \u064a\u064e\u0638\u064f\u0646\u0651\u064e \u0628\u0650\u0623\u064e\u062d\u064e\u062f\u064d \u062e\u064e\u064a\u0652\u0631\u0627\u064b \u062d\u064e\u062a\u0651\u064e\u0649 \u064a\u064e\u0639\u0652\u0631\u0650\u0641\u064e \u0630\u064e\u0644\u0650\u0643\u064e \u0645\u0650\u0646\u0652\u0647\u064f.";
            contentEnglish = " At a time when injustice is more prevalent than good it is not permitted for anyone to entertain good opinions about another unless he knows him to be such. ";

            dialObj.setHADITH_Arabic(contentArabic);
            dialObj.setHADITH_Eng(contentEnglish);
        }

        NotificationManager notifManager = null;

        // Android 8 and later need a channel before posting; calling createNotificationChannel
        // again with the same id on each alarm does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the id passed to the builder below, or the notification
            // has no channel.
            String CHANNEL_ID = "com.renvibex.qiblafinder";

            CharSequence name = "Qibla Finder";
            String description = "Notification Channel for Qibla Finder";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);

            notifManager = context.getSystemService(NotificationManager.class);
            notifManager.createNotificationChannel(mChannel);
        }
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Intent intent = new Intent(context, HadithOfDay.class);
        intent.putExtra("HOD", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With FLAG_IMMUTABLE alone, an existing PendingIntent for this code keeps its first
        // extras, which is harmless here because the HOD extra never changes.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, entryId, intent, PendingIntent.FLAG_IMMUTABLE);
        // The Share action hands the text to ShareReceiver, which opens HadithOfDay to share it.
        Intent shareIntent = new Intent(context, ShareReceiver.class).putExtra("toastMessage", bodyStr);
        // FLAG_UPDATE_CURRENT replaces the stored extra, so Share carries today's bodyStr rather
        // than an earlier day's text; it shares entryId with the activity intent without clashing
        // because one is a broadcast and the other an activity.
        PendingIntent sharePendingIntent = PendingIntent.getBroadcast(context, entryId, shareIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, "com.renvibex.qiblafinder")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Hadith of the Day")
                .setContentText(bodyStr)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentEnglish + "\n" + contentArabic))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.icon, "Share", sharePendingIntent)
                .setAutoCancel(true)
                .build();
        // The same id is used every day, so the new hadith replaces yesterday's notification if it
        // is still showing.
        notifManager.notify(entryId, notification);
    }
}
