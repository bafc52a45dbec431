/*
 * Ships a prebuilt SQLite hadith database from the app assets into the app's database folder and
 * reads random hadith from it. createDataBase copies the asset when the file is missing or when
 * the version stored in LocationPref is at most DATABASE_VERSION, then records a higher version so
 * the copy is not repeated. open and close manage one SQLiteDatabase handle, which getHadithofDay
 * also reopens. getInstance hands out a single cached instance, and DatabaseHelper supplies only
 * the file name and version, since the schema comes from the copied file.
 */
package com.renvibex.qiblafinder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvibex.qiblafinder.model.HadithModel;
import com.renvibex.qiblafinder.prefrences.LocationPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class DatabaseAccess {

    private SQLiteDatabase database;
    private DatabaseHelper openHelper;
    Context mContext;
    private static DatabaseAccess instance;


    public DatabaseAccess(Context context) {
        this.openHelper = new DatabaseHelper(context);
        this.mContext = context;
    }

    /**
     * Creates the shared instance lazily; the context from the first call is kept, and contexts
     * passed in later calls are ignored.
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * Open the database connection.
     */
    public void open() {
        this.database = this.openHelper.getWritableDatabase();
    }

    /**
     * Close the database connection.
     */
    public void close() {
        if (database != null) {
            this.database.close();
        }
    }

    //create database if does't exit or copy update database

    private static final String DATABASE_NAME = "Hadith.db";
    private static final int DATABASE_VERSION = 3;


    public void createDataBase() throws IOException {
        LocationPref pref = new LocationPref(mContext);

        boolean dbExist = checkDataBase();
        int oldVersion = pref.chkDbVersionHadith();


        if (dbExist) {
            // With DATABASE_VERSION 3, a stored version of 3 or lower overwrites the file from
            // assets and stores 4. On the next launch 4 exceeds 3, so no copy happens until
            // DATABASE_VERSION is raised to at least the stored value.
            if (oldVersion <= DATABASE_VERSION) {
                copyDataBase();
                pref.setDbVersionHadith(4);
            } else {
                if (DATABASE_VERSION > oldVersion) {
                    pref.setDbVersionHadith(4);
                }


            }
        } else {
            // Opening through the helper creates the database file and its folder, so the
            // FileOutputStream in copyDataBase has a directory to write into. Closing it first
            // releases the file before it is overwritten.
            this.openHelper.getReadableDatabase();
            this.openHelper.close();
            try {
                copyDataBase();
                pref.setDbVersionHadith(4);

            } catch (IOException e) {
                // A failed first copy is rethrown as an Error rather than an IOException, so
                // callers that catch IOException will not stop it.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Returns true only if the file exists, is not a directory and opens read-only without an
     * SQLiteException; the probe handle is closed before returning.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = mContext.getDatabasePath(DATABASE_NAME).getPath();
            File dbFile = new File(myPath);
            if (dbFile.exists() && !dbFile.isDirectory()) {
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);
            }
        } catch (SQLiteException ignored) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return (checkDB != null);
    }

    public void copyDataBase() throws IOException {
        InputStream myInput = mContext.getAssets()
                .open(DATABASE_NAME);
        String outputFileName = mContext.getDatabasePath(

                DATABASE_NAME).getPath();
        OutputStream myOutput = new FileOutputStream(outputFileName);
        // Streams the asset in 1024-byte chunks, replacing any existing file at the target path.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }


    /**
     * The hooks are empty because the tables and rows come from the copied asset; the helper only
     * opens the file under DATABASE_NAME and DATABASE_VERSION.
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

    public ArrayList<HadithModel> getHadithofDay() {
        database = openHelper.getWritableDatabase();
        ArrayList<HadithModel> list = new ArrayList<>();
        Random rand = new Random();
        // nextInt(606) yields 0 to 605, so the id ranges from 1 to 606; for example, 41 selects
        // every row whose hadithId is 41.
        int randomNum = rand.nextInt(606) + 1;
        Cursor cursor = database.query("HadithText ", null, "hadithId=?", new String[]{randomNum + ""}, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Columns are read by position, so the table's column order must be id, hadith number,
            // language number, text.
            int id = cursor.getInt(0);
            int hadithNo = cursor.getInt(1);
            int languageNo = cursor.getInt(2);
            String hadithText = cursor.getString(3);
            list.add(new HadithModel(id, hadithNo, languageNo, hadithText));
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }


}
