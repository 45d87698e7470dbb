/*
 * Keeps a one-row SQLite table that mirrors AppConfig.aboutItem. saveAbout writes the static value
 * into the about table and loadAbout rebuilds it from there. Both go through COLUMNS, whose order
 * matches AboutItem's constructor and getters, so each column lands in the same field in both
 * directions.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import models.AboutItem;

/**
 * Local copy of the app details (AppConfig.aboutItem), for the about screen when offline.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The order must match the table, AboutItem's constructor arguments and the getter array in
     * saveAbout: index i means the same field everywhere.
     */
    private static final String[] COLUMNS = {"app_name", "app_logo", "app_description", "app_version", "company",
            "contact", "email", "website", "privacy", "terms"};

    public DBHelper(Context context) {
        // Database file app_data.db at schema version 1; raising the version makes
        // SQLiteOpenHelper call onUpgrade.
        super(context, "app_data.db", null, 1);
    }

    /**
     * Also called by hand on every launch (MyApplication), hence IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS about (app_name TEXT, app_logo TEXT, app_description TEXT, "
                + "app_version TEXT, company TEXT, contact TEXT, email TEXT, website TEXT, privacy TEXT, terms TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only reruns CREATE TABLE IF NOT EXISTS, so an upgrade leaves an existing table as it is
        // and adds no columns.
        onCreate(db);
    }

    /**
     * Fills AppConfig.aboutItem from the saved copy; false if there is none.
     */
    public boolean loadAbout() {
        // The limit "1" reads at most one row, and the query lists COLUMNS, so cursor index i
        // holds COLUMNS[i].
        try (Cursor cursor = getReadableDatabase().query("about", COLUMNS, null, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return false;
            }
            String[] v = new String[COLUMNS.length];
            for (int i = 0; i < v.length; i++) {
                // A NULL column becomes an empty string, so an item loaded here holds no null
                // values.
                v[i] = cursor.isNull(i) ? "" : cursor.getString(i);
            }
            AppConfig.aboutItem = new AboutItem(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
            return true;
        }
    }

    /**
     * Replaces the saved copy with AppConfig.aboutItem.
     */
    public void saveAbout() {
        AboutItem a = AppConfig.aboutItem;
        // With nothing to save, the stored copy stays as it was rather than being cleared.
        if (a == null) {
            return;
        }
        String[] v = {a.getAppName(), a.getAppLogo(), a.getAppDescription(), a.getAppVersion(), a.getCompany(),
                a.getContact(), a.getEmail(), a.getWebsite(), a.getPrivacy(), a.getTerms()};
        ContentValues values = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            values.put(COLUMNS[i], v[i]);
        }
        SQLiteDatabase db = getWritableDatabase();
        // Delete and insert are committed together only if no exception is thrown before
        // setTransactionSuccessful; otherwise endTransaction rolls both back. The delete keeps the
        // table at one row.
        db.beginTransaction();
        try {
            db.delete("about", null, null);
            db.insert("about", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
