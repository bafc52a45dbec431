package com.renvibex.qiblafinder.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvibex.qiblafinder.prefrences.LocationPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives access to the cities.db file bundled in the app assets and copied into the app's database
 * folder. Queries read from that copied file.
 */
public class DBManager {

    private static final String DATABASE_NAME = "cities.db";
    // Matches the asset's user_version. Raise both when cities.db changes, so it is copied again.
    private static final int DATABASE_VERSION = 3;

    private final Context mContext;
    private final DatabaseHelper openHelper;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.mContext = context;
        this.openHelper = new DatabaseHelper(context);
    }

    /**
     * Copies the asset if needed, then opens the database connection.
     */
    public void open() {
        createDataBase();
        this.database = this.openHelper.getWritableDatabase();
    }

    /**
     * Close the database connection.
     */
    public void close() {
        if (database != null) {
            this.database.close();
            this.database = null;
        }
    }

    /**
     * Columns city and country of every row, ordered by city.
     */
    public Cursor getAllCities() {
        return database.query("cities", new String[]{"city", "country"},
                null, null, null, null, "city, country");
    }

    /**
     * The row for this country and city. Apostrophes are ignored on both sides, since callers
     * strip them from the names they pass.
     */
    public Cursor getCityInfo(String country, String city) {
        return database.rawQuery("SELECT city, country, latitude, longitude, time_zone FROM cities"
                        + " WHERE replace(country, '''', '') = ? AND replace(city, '''', '') = ?"
                        + " LIMIT 1",
                new String[]{country.replace("'", ""), city.replace("'", "")});
    }

    /**
     * Copies the asset when the file is missing or the stored version is older than
     * DATABASE_VERSION, then stores DATABASE_VERSION.
     */
    private void createDataBase() {
        LocationPref pref = new LocationPref(mContext);
        File dbFile = mContext.getDatabasePath(DATABASE_NAME);
        if (dbFile.exists() && pref.chkDbVersion() >= DATABASE_VERSION) {
            return;
        }
        try {
            copyDataBase(dbFile);
        } catch (IOException e) {
            SQLiteDatabase.deleteDatabase(dbFile);
            throw new IllegalStateException("Error copying database", e);
        }
        pref.setDbVersion(DATABASE_VERSION);
    }

    /**
     * Overwrites the database file with the asset. Old journal files are removed first so they
     * are not applied to the new copy.
     */
    private void copyDataBase(File dbFile) throws IOException {
        SQLiteDatabase.deleteDatabase(dbFile);
        File dir = dbFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (InputStream myInput = mContext.getAssets().open(DATABASE_NAME);
             OutputStream myOutput = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
    }

    /**
     * onCreate and onUpgrade are empty because the whole schema and its data come from the copied
     * asset.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
