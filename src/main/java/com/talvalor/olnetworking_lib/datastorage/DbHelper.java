/*
 * SQLite helper for a database whose tables each hold one row with id 1. The account table stores
 * a token, a JWT and a device token as JSON; the passcode table stores a PIN. onCreate seeds both
 * rows, the setters update row 1, and the getters read row 1, returning "0" (or null for the
 * device token) when nothing is found. Every call opens the writable database and closes it before
 * returning. Version 2 added the jwt and device_tokens columns, and onUpgrade adds them to older
 * files.
 */
package com.talvalor.olnetworking_lib.datastorage;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.talvalor.olnetworking_lib.napps.OLDevice;

import timber.log.Timber;

public class DbHelper extends SQLiteOpenHelper {

    ProgressDialog progressDialog;
    Context _context;
    /**
     * Raising this runs onUpgrade with the old number, which needs a new case for each added
     * version.
     */
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "onelogin.db";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        _context = context;
    }

    /**
     * Runs only when the database file does not exist yet. It builds the full version 2 schema
     * directly, so no upgrade steps run on a fresh install. The device_tokens column is left at
     * its default of 0, which TEXT affinity stores as "0".
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create table account and put one member there on state go
        String CREATE_OLDATA_TABLE = "CREATE TABLE account (" +
                "id integer(1,0) NOT NULL DEFAULT 1," +
                "token TEXT NOT NULL DEFAULT 0," +
                "jwt TEXT NOT NULL DEFAULT 0," +
                "device_tokens TEXT NOT NULL DEFAULT 0" +
                ");";

        db.execSQL(CREATE_OLDATA_TABLE);

        // create table passcode
        String CREATE_USER_PASSCODE_TABLE = "CREATE TABLE passcode (id integer(1,0) NOT NULL DEFAULT 1,pin integer(4,0) NOT NULL DEFAULT 0);";
        db.execSQL(CREATE_USER_PASSCODE_TABLE);

        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("pin", 0);
        db.insert("passcode", null, cv);

        ContentValues dv = new ContentValues();
        dv.put("id", 1);
        dv.put("token", "0");
        dv.put("jwt", "0");
        db.insert("account", null, dv);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.d("DB VERSION: " + oldVersion + " NEW: " + newVersion);
        int currentVersion = oldVersion;
        // The post-increment compares first and then increments, so the switch sees oldVersion+1
        // through newVersion. For example, going from 1 to 2: 1<2, case 2 runs, then 2<2 ends the
        // loop.
        while (currentVersion++ < newVersion) {
            switch (currentVersion) {
                case 2:
                    Timber.d("UPDATE!!");
                    // SQLite allows adding a NOT NULL column only with a non-null default, which
                    // these DEFAULT clauses give.
                    db.execSQL("ALTER TABLE account ADD COLUMN jwt TEXT NOT NULL DEFAULT 0;");
                    db.execSQL("ALTER TABLE account ADD COLUMN device_tokens TEXT NOT NULL DEFAULT 0;");
            }
        }
        Timber.d("UPDATED!!");
    }

    public void setToken(String token) {
        ContentValues updateValues = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        updateValues.put("token", token);
        // If row 1 is missing, zero rows are updated and nothing is reported.
        db.update("account", updateValues, "id = 1", null);
        db.close();
    }

    public void setJWT(String jwt) {
        ContentValues updateValues = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        updateValues.put("jwt", jwt);
        db.update("account", updateValues, "id = 1", null);
        db.close();
    }

    public void setDeviceToken(OLDevice deviceToken) {
        ContentValues updateValues = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        Gson gson = new Gson();
        // Gson turns a null device into the text "null".
        updateValues.put("device_tokens", gson.toJson(deviceToken));
        db.update("account", updateValues, "id = 1", null);
        db.close();
    }

    public String getToken() {
        SQLiteDatabase db = this.getWritableDatabase();
        String token = "0";

        Cursor cursor = db.rawQuery("SELECT * FROM account WHERE id = 1", null);

        if (cursor.moveToFirst()) {

            int indexToken = cursor.getColumnIndex("token");

            // Keeps the value of the last matching row; the seeding in onCreate creates just one.
            do {

                token = cursor.getString(indexToken);

            } while (cursor.moveToNext());

        }
        cursor.close();

        db.close();
        return token;
    }

    public String getJWT() {
        SQLiteDatabase db = this.getWritableDatabase();
        String jwt = "0";

        Cursor cursor = db.rawQuery("SELECT * FROM account WHERE id = 1", null);

        if (cursor.moveToFirst()) {

            int indexName = cursor.getColumnIndex("jwt");

            do {

                jwt = cursor.getString(indexName);

            } while (cursor.moveToNext());

        }
        cursor.close();

        db.close();
        return jwt;
    }

    public OLDevice getDeviceToken() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deviceToken = "0";

        Cursor cursor = db.rawQuery("SELECT * FROM account WHERE id = 1", null);
        if (cursor.moveToFirst()) {
            int indexToken = cursor.getColumnIndex("device_tokens");
            do {
                deviceToken = cursor.getString(indexToken);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();
        Gson gson = new Gson();

        OLDevice devToken = null;

        try {
            // Neither the seeded "0" nor a stored "null" yields a device; Gson throws for "0" and
            // returns null for "null". Either way the catch logs it and the method returns null.
            devToken = gson.fromJson(deviceToken, OLDevice.class);
            // A device with no access token counts as absent.
            if (devToken.getAccessToken() == null) return null;
        } catch (Exception e) {
            e.printStackTrace();
            Timber.d(e);
            Timber.d("DEVICE TOKEN:%s", deviceToken);
        }
        return devToken;
    }
}
