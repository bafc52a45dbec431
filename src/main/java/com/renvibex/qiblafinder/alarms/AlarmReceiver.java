/*
 * Shows a prayer-time notification when an alarm broadcast arrives. onReceive reads the entry
 * number from the string extra "ID" and the Fajr flag "CHKFAJAR", and loads the tone and
 * silent-mode settings from LocationPref. It then calls showNamazNotification, which picks a raw
 * sound and a channel for that sound, and posts a notification that opens MainActivity.
 * showNamazNotification relies on the fields that onReceive sets, so onReceive must run first.
 */
package com.renvibex.qiblafinder.alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renvibex.qiblafinder.R;
import com.renvibex.qiblafinder.activities.MainActivity;
import com.renvibex.qiblafinder.prefrences.LocationPref;

public class AlarmReceiver extends BroadcastReceiver {

    Context context;
    int entryId, tone;
    Boolean chkFajar, silent;
    LocationPref alarmObj;

    private NotificationManager notifManager;
    /**
     * Titles are read at entryId - 1, so the ID must be between 1 and 6: ID 1 gives the Fajar
     * title and ID 6 gives the Sunrise title.
     */
    String[] message = {"Fajar Prayer Time", "Duhur Prayer Time", "Asar Prayer Time", "Maghrib Prayer Time",
            "Isha Prayer Time", "Sunrise Time"};

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        // The ID arrives as a string and must parse as an int; the number then serves as the
        // notification id, the request code and the title index.
        entryId = Integer.parseInt(intent.getStringExtra("ID"));
        chkFajar = intent.getBooleanExtra("CHKFAJAR", false);

        alarmObj = new LocationPref(context);
        tone = alarmObj.getTone();
        silent = alarmObj.getSilentMode();

        showNamazNotification();

    }

    public void showNamazNotification() {

        // Silent mode leaves TONE empty, which means no sound. Tone 3 always gives azan_3; other
        // tones give azan_4 for the Fajr alarm and azan_<tone> otherwise. For example, tone 1
        // gives azan_4 at Fajr and azan_1 at Duhur.
        String TONE = "";
        if (!silent) {
            if (tone != 3) {
                if (chkFajar)
                    TONE = "azan_4";
                else
                    TONE = "azan_" + tone;
            } else
                TONE = "azan_" + tone;
        }

        // Only azan_1 to azan_4 map to a raw resource, so any other value, including the empty
        // silent one, leaves uri null.
        Uri uri = null;
        if (TONE.equals("azan_4")) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/"+ R.raw.azan_4);
        } else if (TONE.equals("azan_3")) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/"+ R.raw.azan_3);
        } else if (TONE.equals("azan_2")) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.azan_2);
        } else if (TONE.equals("azan_1")) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.azan_1);
        }

        // A channel's sound can't change once it exists, so each sound has its own channel.
        String CHANNEL_ID = "com.renvibex.qiblafinder.namaz_notification" + (uri == null ? "_silent" : "_" + TONE);
        // On Android 8 and later the sound comes from the channel, not the notification; a null
        // uri makes the channel silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = "Qibla Finder_ALARM";
            String description = "Alarm Channel for Qibla Finder";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);

            mChannel.setSound(uri, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)

                    .build());

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notifManager = context.getSystemService(NotificationManager.class);
            notifManager.createNotificationChannel(mChannel);
        }
        // Below Android 8 no channel is created, so the manager is fetched here and the builder's
        // setSound decides the sound.
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notificationID", entryId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using entryId as the request code keeps each prayer's PendingIntent separate, so one
        // prayer's notificationID extra is not reused for another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, entryId, intent, PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.azan_img);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(message[entryId - 1])
                .setContentText("حَيّ عَلَي الفَلاح")
                .setTicker("حَيّ عَلَي الفَلاح")
                .setSound(uri)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Posting under entryId replaces an earlier notification for the same prayer instead of
        // stacking a second one.
        notifManager.notify(entryId, notification);
    }
}
