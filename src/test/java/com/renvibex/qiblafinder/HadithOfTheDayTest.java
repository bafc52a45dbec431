/*
 * Each test runs the app's code on the Robolectric application and checks the result against the
 * Hadith.db copy on disk. The Arabic and English texts must be the language 1 and language 3 rows
 * of one hadithId, and the tab, the share text, the notification and the DialPref cache must all
 * agree. Helpers drain the queue of started activities so later checks see only the intents a step
 * produced. copiedDatabase opens the copied file directly, so tests can inspect it or damage it
 * between runs of the app's code.
 */
package com.renvibex.qiblafinder;

import static com.renvibex.qiblafinder.fragments.PrayerSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.renvibex.qiblafinder.activities.AppController;
import com.renvibex.qiblafinder.activities.HadithOfDay;
import com.renvibex.qiblafinder.activities.MainActivity;
import com.renvibex.qiblafinder.alarms.AlarmReceiverHOD;
import com.renvibex.qiblafinder.database.DatabaseAccess;
import com.renvibex.qiblafinder.prefrences.DialPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** Hadith tab (HODFragment), daily notification (AlarmReceiverHOD, ShareReceiver, HadithOfDay), Hadith.db. */
@RunWith(RobolectricTestRunner.class)
public class HadithOfTheDayTest extends AppTest {

    /**
     * The application under test; the DialPref store below is the same cache the app reads and
     * writes.
     */
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();
    private final DialPref cache = new DialPref(app);

    private MainActivity openHadithTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.tab_hod);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return main;
    }

    private static List<String> shown(Activity screen) {
        return Arrays.asList(((TextView) screen.findViewById(R.id.arabic_text)).getText().toString(),
                ((TextView) screen.findViewById(R.id.translated_text)).getText().toString());
    }

    /** The Hadith.db that createDataBase copied from the assets. */
    private SQLiteDatabase copiedDatabase() {
        // Opened read-write because some tests delete rows or drop the table.
        return SQLiteDatabase.openDatabase(app.getDatabasePath("Hadith.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Whether the texts are the Arabic (language 1) and English (language 3) rows of one hadithId. */
    private boolean oneHadith(List<String> arabicAndEnglish) {
        try (SQLiteDatabase db = copiedDatabase()) {
            // The self-join pairs rows only within one hadithId, so a count of exactly 1 rules out
            // texts from two different hadiths or a missing half.
            return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM HadithText a JOIN HadithText e ON a.hadithId = e.hadithId"
                    + " WHERE a.language = 1 AND e.language = 3 AND a.text = ? AND e.text = ?", arabicAndEnglish.toArray(new String[0])) == 1;
        }
    }

    private String message(List<String> arabicAndEnglish) {
        // Expected share and notification text: bismillah, Arabic, English, one per line.
        return app.getString(R.string.bismillah) + "\n" + arabicAndEnglish.get(0) + "\n" + arabicAndEnglish.get(1);
    }

    private List<String> cached() {
        return Arrays.asList(cache.getHadith_Arabic(), cache.getHadith_Eng());
    }

    private static String sharedText(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent, which carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private Notification posted() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification must exist, so a second one posted would fail the test.
        assertEquals(1, all.size());
        assertEquals("Hadith of the Day", all.get(0).extras.getString(Notification.EXTRA_TITLE));
        return all.get(0);
    }

    @Test
    public void hadithTabShowsOneHadithSharesItAndShowsTheSameOneLater() {
        MainActivity main = openHadithTab();
        List<String> hadith = shown(main);
        assertTrue(hadith.toString(), oneHadith(hadith));
        main.findViewById(R.id.share).performClick();
        assertEquals(message(hadith), sharedText(main));

        // Leaving and re-entering the tab must show the same hadith, and so must a new
        // MainActivity, because the day's hadith is cached.
        tab(main, R.id.tab_qibla);
        tab(main, R.id.tab_hod);
        assertEquals(hadith, shown(main));
        assertEquals(hadith, shown(openHadithTab()));
    }

    @Test
    public void aHalfEmptyCacheIsReplacedByAHadithFromTheDatabase() {
        // Only the Arabic half is cached; an empty English half must count as no cache.
        cache.setHADITH_Arabic("cached Arabic");
        cache.setHADITH_Eng("");

        List<String> hadith = shown(openHadithTab());

        assertNotEquals("cached Arabic", hadith.get(0));
        assertTrue(oneHadith(hadith));
        // The replacement is written back to the cache, both halves.
        assertEquals(hadith, cached());
    }

    @Test
    public void hadithDatabaseIsCopiedAtTheFirstStartAndKeptAtALaterOne() throws Exception {
        try (SQLiteDatabase db = copiedDatabase()) {
            // 606 hadiths with 3 language rows each is 1818 rows; keeping only hadithId 1 leaves
            // 3.
            assertEquals(606 * 3, DatabaseUtils.queryNumEntries(db, "HadithText"));
            db.delete("HadithText", "hadithId > 1", null);
        }

        // The version is already stored, so this call must not copy again; a new copy would bring
        // the count back to 1818.
        DatabaseAccess.getInstance(app).createDataBase();

        try (SQLiteDatabase db = copiedDatabase()) {
            assertEquals(3, DatabaseUtils.queryNumEntries(db, "HadithText"));
        }
    }

    @Test
    public void dailyAlarmPostsTheHadithWhoseTapAndShareOpenHadithOfDay() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // Fires the scheduled alarm's PendingIntent directly; idling the main looper lets the
        // broadcast run.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();

        Notification notification = posted();
        String body = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(oneHadith(cached()));
        assertEquals(message(cached()), body);

        // The content intent of the notification opens HadithOfDay, which must show the cached
        // pair.
        HadithOfDay tapped = Robolectric.buildActivity(HadithOfDay.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals(cached(), shown(tapped));

        assertEquals("Share", notification.actions[0].title.toString());
        // The Share action must start HadithOfDay, and that screen must offer the notification
        // body for sharing.
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        Intent fromShare = shadowOf(app).getNextStartedActivity();
        assertEquals(HadithOfDay.class.getName(), fromShare.getComponent().getClassName());
        assertEquals(body, sharedText(Robolectric.buildActivity(HadithOfDay.class, fromShare).setup().get()));
    }

    @Test
    public void tooFewOrUnreadableRowsPostAndStoreTheFallbackHadith() {
        // An empty table and a missing table are each tried; both must lead to the fallback
        // hadith.
        for (String damage : new String[]{"DELETE FROM HadithText", "DROP TABLE HadithText"}) {
            try (SQLiteDatabase db = copiedDatabase()) {
                db.execSQL(damage);
            }

            // Sends the broadcast straight to AlarmReceiverHOD, in place of the alarm.
            app.sendBroadcast(new Intent(app, AlarmReceiverHOD.class).putExtra("ID", "1000"));
            ShadowLooper.idleMainLooper();

            assertTrue(damage, cache.getHadith_Eng().contains("injustice is more prevalent than good"));
            // The posted text must match the fallback that was stored.
            assertEquals(message(cached()), posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }
}
