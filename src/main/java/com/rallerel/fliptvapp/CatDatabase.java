/*
 * Stores category names in SQLite, one row per name with an auto-numbered id and a text column.
 * Each method opens its own connection and closes it before returning. The table name comes from
 * the caller, but only TABLE_CAT is created here.
 */
package com.rallerel.fliptvapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

public class CatDatabase extends SQLiteOpenHelper {

    public static final String TABLE_CAT = "cattable";
    private static final String TAG = "CatDatabase";
    private static final String KEY_ID = "id";
    private static final String KEY_TV_CAT = "tvcategory";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "categories";

    public CatDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_MUSIC_TABLE = "CREATE TABLE " + TABLE_CAT + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+KEY_TV_CAT+" TEXT" + ")";

        db.execSQL(CREATE_MUSIC_TABLE);
    }

    /**
     * Any version change drops the table and rebuilds it empty, so stored categories are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAT);

        // Create tables again
        onCreate(db);
    }


    /**
     * There is no duplicate check, so inserting "Sports" twice stores two rows.
     */
    public void insertCatData(String cat,String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TV_CAT, cat);
        // Inserting Row
        db.insert(table, null, values);
        db.close(); // Closing database connection
    }


    /**
     * Returns names in the order the plain SELECT yields them, duplicates included; an empty table
     * gives an empty vector.
     */
    public Vector<String> getCategoryData(String table) {
        Vector<String> itemList = new Vector<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        itemList.clear();
        // The table name is joined into the SQL text, so it must name an existing table.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table, new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(KEY_TV_CAT));
                    Log.d(TAG, "getCategoryData: "+name);
                    itemList.add(name);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return itemList;
    }


    /**
     * Deletes every row whose name equals the argument, so both "Sports" rows from a double insert
     * go at once.
     */
    public void deleteCategory(String name, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, KEY_TV_CAT + " = ?",
                new String[]{String.valueOf(name)});
        db.close();
    }

}
