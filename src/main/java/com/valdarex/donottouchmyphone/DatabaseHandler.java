/*
 * Creates and manages the SQLite database, which holds a settings table seeded with one row and a
 * history table of timestamps. onCreate builds both tables and inserts the settings row from
 * my_as, or from App_Settings defaults when my_as is null. onUpgrade reads row 1 into my_as, drops
 * both tables and calls onCreate, so the settings are written back while history starts empty. The
 * other methods open the database through the helper on each call, for reading settings, listing
 * and adding history rows, and running update, delete or raw SQL.
 */
package com.valdarex.donottouchmyphone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "donottouchmyphoneDB";
    //app_settings table
    public static final String TABLE_APP_SETTINGS = "app_settings";
    public static final String KEY_AS_ID= "as_id";
    public static final String KEY_AS_DELAY= "as_delay";
    public static final String KEY_AS_SENSIBILITY= "as_sensibility";
    public static final String KEY_AS_VOLUME= "as_volume";
    public static final String KEY_AS_SOUND= "as_sound";
    public static final String KEY_AS_DURATION= "as_duration";
    public static final String KEY_AS_IS_INFINITY= "as_is_infinity";
//History table

    public static final String TABLE_APP_HISTORY = "history";
    public static final String KEY_H_ID= "h_id";
    public static final String KEY_H_DATETIME= "h_datetime";

    SQLiteDatabase global_db;
    /**
     * Carries settings from onUpgrade into onCreate. When it is null, onCreate seeds the init
     * defaults instead.
     */
    App_Settings my_as;

    private Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        global_db=db;
        String CREATE_APP_SETTINGS_TABLE = "CREATE TABLE "+TABLE_APP_SETTINGS+"("
                +KEY_AS_ID + " INTEGER PRIMARY KEY,"
                + KEY_AS_DELAY + " INTEGER,"
                + KEY_AS_SENSIBILITY + " INTEGER,"
                + KEY_AS_VOLUME + " INTEGER,"
                + KEY_AS_SOUND + " TEXT,"
                + KEY_AS_DURATION + " INTEGER,"
                + KEY_AS_IS_INFINITY + " INTEGER)";
        db.execSQL(CREATE_APP_SETTINGS_TABLE);

        // On a fresh install my_as is null, so the defaults are used. After onUpgrade it holds the
        // preserved row, or null if that row's id was below 1.
        if(my_as==null){
        my_as=new App_Settings();
        my_as.init();
        }

        // The numbers are concatenated straight into the SQL, while the sound name is bound to the
        // ? placeholder, so a name containing quotes still goes in as text.
        String insertStetment="INSERT INTO "+ TABLE_APP_SETTINGS +" ("
                +KEY_AS_ID+","
                +KEY_AS_DELAY+","
                +KEY_AS_SENSIBILITY+","
                +KEY_AS_VOLUME+","
                +KEY_AS_SOUND+","
                +KEY_AS_DURATION+","
                +KEY_AS_IS_INFINITY+") "
                +"VALUES("
                +my_as.getAs_id()+","
                +my_as.getAs_delay()+","
                +my_as.getAs_sensibility()+","
                +my_as.getAs_volume()+","
                +"?,"
                +my_as.getAs_duration()+","
                +my_as.getAs_is_infinity()+")";
        db.execSQL(insertStetment, new Object[]{my_as.getAs_sound()});

        String CREATE_APP_HISTORY_TABLE = "CREATE TABLE "+TABLE_APP_HISTORY+"("
                +KEY_H_ID + " INTEGER PRIMARY KEY,"
                + KEY_H_DATETIME +" DATETIME DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(CREATE_APP_HISTORY_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //First is store data in variable
       my_as=onUpgradeGetTempDate(db, 1);
        // A row with an id below 1 is discarded, so onCreate falls back to the init defaults.
        if(my_as.getAs_id()<1){my_as=null; }
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_SETTINGS);
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_APP_HISTORY);
        onCreate(db);
    }

    /**
     * Reads from the db handed in rather than through getReadableDatabase, so it can run inside
     * onUpgrade while the helper is opening that database.
     */
    public App_Settings onUpgradeGetTempDate(SQLiteDatabase db,int  idRef){
        Cursor cursor = db.query(TABLE_APP_SETTINGS, new String[] { KEY_AS_ID,
                        KEY_AS_DELAY,  KEY_AS_SENSIBILITY,KEY_AS_VOLUME,KEY_AS_SOUND,KEY_AS_DURATION,KEY_AS_IS_INFINITY}, KEY_AS_ID + "=?",
                new String[] { String.valueOf(idRef) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // The column indexes follow the projection order above (index 4 is as_sound), so
        // reordering one means reordering the other.
        App_Settings my_as = new App_Settings(Integer.parseInt(cursor.getString(0)),
                Integer.parseInt(cursor.getString(1)),
                Integer.parseInt(cursor.getString(2)),
                Integer.parseInt(cursor.getString(3)),
                cursor.getString(4),
                Integer.parseInt(cursor.getString(5)),
                Integer.parseInt(cursor.getString(6)));
        cursor.close();
        return my_as;
    }

    /**
     * Does the same read as onUpgradeGetTempDate, but through the helper's readable database. The
     * cursor is closed and the database is left open.
     */
    public App_Settings getApp_Settings(int id){
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_APP_SETTINGS, new String[] { KEY_AS_ID,
                        KEY_AS_DELAY,  KEY_AS_SENSIBILITY,KEY_AS_VOLUME,KEY_AS_SOUND,KEY_AS_DURATION,KEY_AS_IS_INFINITY}, KEY_AS_ID + "=?",
                        new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        App_Settings my_as = new App_Settings(Integer.parseInt(cursor.getString(0)),
                Integer.parseInt(cursor.getString(1)),
                Integer.parseInt(cursor.getString(2)),
                Integer.parseInt(cursor.getString(3)),
                cursor.getString(4),
                Integer.parseInt(cursor.getString(5)),
                Integer.parseInt(cursor.getString(6)));
        cursor.close();
        return my_as;
    }

/****Get All Histories, newest first*/
    public ArrayList<History> getAllhistories() {
        ArrayList<History> histories = new ArrayList<History>();
        // Select All Query

        String selectQuery = "SELECT  * FROM "+TABLE_APP_HISTORY+" ORDER BY "+KEY_H_ID+" DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Because the query selects *, column 0 is h_id and column 1 is h_datetime,
                // following the CREATE order. GernalClass turns the stored text into a Date.
                History history = new History(Integer.parseInt(cursor.getString(0)),
                        new GernalClass().getDateTimeFromString(cursor.getString(1)));

                // Adding history to list
                histories.add(history);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return histories;
    }
    public void exec_sql_stetment(String query){
        SQLiteDatabase mydb     = this.getWritableDatabase();
        mydb.execSQL(query);
    }
    /**
     * Runs the statements in list order and returns how many ran, not how many rows changed. No
     * transaction is used, so if one throws, the earlier ones stay applied.
     */
    public int execMultiStatuements(ArrayList<String> arrayList) {
        SQLiteDatabase mydb     = this.getWritableDatabase();
        int counter=0;
        for (String sql : arrayList) {
            mydb.execSQL(sql);
            counter++;
        }

        return counter;

    }
    /**
     * SQLite assigns h_id. Returns the new row id, or -1 if the insert fails.
     */
    public long insertHistory() {
        SQLiteDatabase mydb     = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_H_DATETIME, new GernalClass().getDateTime());
        // insert row
        return mydb.insert(TABLE_APP_HISTORY, null, values);
    }
    /**
     * condCol is the whole WHERE clause, so it carries its own ? placeholders to match condValue.
     * Returns the number of rows updated.
     */
    public int update_cond(String tablename, ContentValues data, String condCol, String[] condValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        // update row
        return db.update(tablename, data, condCol, condValue);
    }

    /**
     * Binds param to the single placeholder, returns the deleted count, and closes the database
     * afterwards, so the next call reopens it through the helper.
     */
    public  int customeDelete(String table, String if_column,String[] param){
        SQLiteDatabase mydb = this.getWritableDatabase();
        int countdeleted= mydb.delete(table, if_column + " = ?",
                param);
        mydb.close();


        return countdeleted;
    }

}
