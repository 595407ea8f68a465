/*
 * Keeps two SQLite tables on the device: data, with one row of prayer times per day plus a date
 * text, and kota, with city names and their ids. Rows are written one at a time or in bulk inside
 * a transaction. Daily times are read back by SQLite rowid, so the nth row inserted after clearing
 * the table answers day n. City search is a prefix LIKE match. Raw text resources can be parsed
 * line by line, one into city rows split on hyphens and one read as comma-separated fields through
 * a background task. Opening a writable database in the constructor creates both tables on first
 * run.
 */
package com.peltarel.prayer.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.peltarel.prayer.R;
import com.peltarel.prayer.model.CityListModel;
import com.peltarel.prayer.model.PrayerModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class PrayerDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "prayer.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Writable handle opened in the constructor and fetched again by the single-row save methods.
     * The clear and delete methods use it as is.
     */
    private SQLiteDatabase database;
    private Context context;

    //table data
    public static final String TANGGAL = "tanggal";
    public static final String IMSAK = "imsak";
    public static final String SUBUH = "subuh";
    public static final String TERBIT = "terbit";
    public static final String DUHA = "duha";
    public static final String ZUHUR = "zuhur";
    public static final String ASAR = "asar";
    public static final String MAGRIB = "magrib";
    public static final String ISYA = "isya";


    /**
     * Table name for the daily prayer times; the constants above are its column names.
     */
    public static final String DATA = "data";

    //table kota
    public static final String KOTA = "kota";
    public static final String ID_KOTA = "id";
    /**
     * Same string as KOTA: the table and its city-name column are both named kota, so the filter
     * on KOTA in searchCity targets this column.
     */
    public static final String NAMA_KOTA = "kota";



    //create table data
    private static final String CREATE_TABLE_DATA = "CREATE TABLE data (tanggal TEXT, " +
            "imsak TEXT," +
            "subuh TEXT," +
            "terbit TEXT, " +
            "duha TEXT," +
            "zuhur TEXT," +
            "asar TEXT, " +
            "magrib TEXT," +
            "isya TEXT);";

    //create table kota
    private static final String CREATE_TABLE_KOTA = "CREATE TABLE kota (kota TEXT, id TEXT);";



    public PrayerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d("dbx","constructor");
        // getWritableDatabase creates the file and runs onCreate on first launch, so both tables
        // exist once construction finishes. onCreate must not rely on the context field, which is
        // assigned only after this call.
        database = getWritableDatabase();
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("dbx","onCreate");


        //create table
        db.execSQL(CREATE_TABLE_DATA);
        db.execSQL(CREATE_TABLE_KOTA);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new rowid, or -1 when the insert fails. loadData checks for this to log lines
     * that could not be stored.
     */
    public long saveToKota(String id, String namakota) {
        ContentValues cv = new ContentValues();
        cv.put(KOTA,namakota);
        cv.put(ID_KOTA,id);
        database = getWritableDatabase();
        Log.d("dbx", "kota saved");
        return database.insert(KOTA, null, cv);
    }

    public void saveToKota(List<CityListModel> list) {
        SQLiteDatabase db = getWritableDatabase();
        // All inserts share one transaction, so the whole list is committed at once. If any step
        // throws before setTransactionSuccessful, endTransaction in the finally block rolls every
        // row back.
        db.beginTransaction();
        try {
            // One ContentValues is reused; each pass overwrites the same two keys, so every insert
            // carries only the current city.
            ContentValues values = new ContentValues();
            for (CityListModel city : list) {
                values.put(KOTA, city.getName());
                values.put(ID_KOTA, city.getId());
                db.insert(KOTA, null, values);
            }
            Log.d("dbx", "all kota saved");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveToData(String tanggal, String imsak, String subuh,
                           String terbit,String duha,String zuhur,String asar,
                           String magrib,String isya) {

        ContentValues cv = new ContentValues();
        cv.put(PrayerDatabase.TANGGAL,tanggal);
        cv.put(PrayerDatabase.IMSAK,imsak);
        cv.put(PrayerDatabase.SUBUH,subuh);
        cv.put(PrayerDatabase.TERBIT,terbit);
        cv.put(PrayerDatabase.DUHA,duha);
        cv.put(PrayerDatabase.ZUHUR,zuhur);
        cv.put(PrayerDatabase.ASAR,asar);
        cv.put(PrayerDatabase.MAGRIB,magrib);
        cv.put(PrayerDatabase.ISYA,isya);
        database = getWritableDatabase();

        database.insert(PrayerDatabase.DATA, null, cv);
        Log.d("dbx", "kota saved");

    }

    /**
     * Same pattern as the bulk city save: one transaction for the whole list, and one
     * ContentValues whose nine keys are overwritten for each day.
     */
    public void saveToData(List<PrayerModel> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (PrayerModel prayer : list) {
                cv.put(PrayerDatabase.TANGGAL,prayer.getTanggal());
                cv.put(PrayerDatabase.IMSAK,prayer.getImsak());
                cv.put(PrayerDatabase.SUBUH,prayer.getSubuh());
                cv.put(PrayerDatabase.TERBIT,prayer.getTerbit());
                cv.put(PrayerDatabase.DUHA,prayer.getDuha());
                cv.put(PrayerDatabase.ZUHUR,prayer.getZuhur());
                cv.put(PrayerDatabase.ASAR,prayer.getAsar());
                cv.put(PrayerDatabase.MAGRIB,prayer.getMagrib());
                cv.put(PrayerDatabase.ISYA,prayer.getIsya());
                database.insert(PrayerDatabase.DATA, null, cv);
            }
            Log.d("dbx", "all prayer time saved");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Cursor getPrayer(String dayOfMonth) {

        // rowid is SQLite's implicit row number, and once clearCurrentData empties the table new
        // inserts start again from 1. With a month inserted in date order, dayOfMonth "5"
        // therefore selects the fifth row. The value goes straight into the SQL text, so it must
        // be a plain number.
        String sql = "SELECT * FROM " + DATA +
                " WHERE rowid =" + dayOfMonth + ";";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // The returned cursor already sits on the first row, so callers can read columns at once.
        // An empty result has no row, so callers should check getCount first.
        if (cursor != null){
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor searchCity(String string) {

        String sql = "SELECT * FROM " + KOTA+ " WHERE " + KOTA + " LIKE ?;";

        SQLiteDatabase db = getReadableDatabase();
        // The pattern is the typed text plus %, a prefix match: "ban" finds both BANDUNG and
        // Banjar, since SQLite's LIKE ignores ASCII case by default. The argument is bound, so
        // quotes in the text are taken literally.
        Cursor cursor = db.rawQuery(sql, new String[]{string + "%"});
        if (cursor != null){
            cursor.moveToFirst();
        }
        Log.d("dbxx", "searchCity : "+string+" "+cursor.getCount());
        return cursor;
    }

    /**
     * Empties the day table so a fresh month can be written, with its rowids starting again at 1
     * for getPrayer.
     */
    public void clearCurrentData() {
        database.execSQL("DELETE FROM "+DATA);
        Log.d("dbxx", "clear current data");
    }

    public void deleteFirstRow() {
        // Removes only the city whose rowid is 1; the other cities keep their rowids.
        database.execSQL("DELETE FROM "+ KOTA+ " WHERE rowid = 1;");
        Log.d("dbxx", "delete 1st row");
    }


    /**
     * Runs loadKotaLatLng on a background thread so the raw file is read off the UI thread. An
     * IOException is only printed.
     */
    private class LoadData extends AsyncTask<Void,Void,Void>{

        private ProgressDialog progressDialog;
        Context context;

        LoadData(Context context){
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                loadKotaLatLng();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Reads the kotalatlng raw resource line by line and skips lines with fewer than three
     * comma-separated fields. It logs the first three trimmed fields of each remaining line and
     * stores nothing.
     */
    private void loadKotaLatLng() throws IOException {
        final Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.kotalatlng);

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line;

        try {
            while ((line = reader.readLine()) != null) {

                String[] strings = TextUtils.split(line, ",");
                if (strings.length < 3) continue;
                Log.e("dbx", strings[0].trim() +" "+strings[1].trim()+" "+strings[2].trim());
            }
        } finally {
            // Closing in finally releases the resource stream even when a read throws.
            reader.close();
        }
        Log.d("dbx", "DONE loading words.");
    }

    /**
     * Loads cities from the kotakab raw resource. Each line is split on hyphens, the first field
     * is stored as the id and the second as the name, and lines with fewer than two fields are
     * skipped. Only the first two fields are used, so a name containing a hyphen is cut at it.
     */
    private void loadData() throws IOException {
        final Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.kotakab);

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line;

        try {
            while ((line = reader.readLine()) != null) {

                String[] strings = TextUtils.split(line, "-");
                if (strings.length < 2) continue;
                long id = saveToKota(strings[0].trim(), strings[1].trim());
                if (id < 0) {
                    Log.e("dbx", "unable to add word: " + strings[0].trim());
                }
            }
        } finally {
            reader.close();
        }
        Log.d("dbx", "DONE loading words.");
    }
}
