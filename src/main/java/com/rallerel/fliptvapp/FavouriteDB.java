/*
 * Stores favourite channel names in one SQLite table whose autoincrement id records insertion
 * order. addChannel inserts a row, removeChannel deletes rows by name, and allChannels reads the
 * names back sorted by that id. Each call opens the helper's database itself, so callers only need
 * to construct the helper with a context.
 */
package com.rallerel.fliptvapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * Favourite channel names, kept in SQLite in the order they were added.
 */
public class FavouriteDB extends SQLiteOpenHelper {

    private static final String TABLE = "favourites";

    public FavouriteDB(Context context) {
        super(context, "favourites", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The name column has no unique constraint, so adding the same name twice stores two rows
        // and allChannels lists both.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addChannel(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void removeChannel(String name) {
        // Deletes every row with a matching name, duplicates included.
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{name});
    }

    public Vector<String> allChannels() {
        Vector<String> names = new Vector<String>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
