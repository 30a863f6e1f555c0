/*
 * Keeps a time string per name in a local SQLite table named recent. The db field is opened lazily
 * by openDatabase and then reused; every public method calls it first and does nothing, or returns
 * a default, when it fails.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

public class PlayerDB {
	Context context;
	SQLiteDatabase db = null;
	
	public PlayerDB(Context ctx) {
		context = ctx;
	}
	// open database
	private boolean openDatabase() {

		if( db != null && db.isOpen()) {
			return true;
		}
		File dbFile = new File( context.getFilesDir(), Constants.playerDatabaseFile);
		// The table is created only when the database file is missing, so an existing file is
		// assumed to already hold it.
		if(dbFile.exists() == false) {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
 			db.execSQL( "CREATE TABLE " + "recent" + " (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
					"" + "NAME" + "        \tTEXT, " +
					"" + "TIME" + "        \tTEXT)");	
		} else {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		}
		if( db == null || db.isOpen() != true)
			return false;
		else
			return true;
	}
	
	public void addChannel(String name, String time) {
		try {
			if(!openDatabase())
				return;
			name = name.replaceAll("'", "''").replaceAll("''", "'");
			// NAME is not unique, so adding the same name twice leaves two rows.
			db.execSQL("INSERT INTO recent (NAME,TIME) " +
					"VALUES(?,?)", new Object[] { name, time });

		} catch( Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
	public void updateChannel(String name, String time) {
		try {
			if(!openDatabase())
				return;
			name = name.replaceAll("'", "''").replaceAll("''", "'");
			// Changes every row with this name and inserts nothing when no row matches, so new
			// names need addChannel first.
			db.execSQL("UPDATE recent SET TIME=?"
					+ " WHERE NAME=?", new Object[] { time, name });

		} catch( Exception e) {
			e.printStackTrace();
		}
		return;
	}

	public String getChannelTime(String name) {
		// Returned when the database can't open or no row matches.
		String time = "60000";
		try {
			if(!openDatabase())
				return time;
			name = name.replaceAll("'", "''").replaceAll("''", "'");
			Cursor c = db.rawQuery("SELECT TIME FROM recent WHERE NAME=?", new String[] { name });
			if( c != null) {
				// When a name has duplicate rows, only the first row returned is read.
				if (c.moveToFirst())
					time = c.getString(0);
				c.close();
			}
		} catch( Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * Returns every stored name, duplicates included. Unlike the other readers it has no try
	 * block, so a query failure reaches the caller.
	 */
	public Vector<String> checkExist() {
		Vector<String> vc = new Vector<String>();
		
		if( !openDatabase())
			return vc;
		Cursor cu = db.rawQuery("SELECT NAME FROM recent", null);
		while(cu.moveToNext()) {
			vc.add(cu.getString(cu.getColumnIndex("NAME")));
		}
		cu.close();
		
		return vc;
	}
	
	public void removeChannel(String name) {
		if( !openDatabase())
			return;
		name = name.replaceAll("'", "''").replaceAll("''", "'");
		// Removes all rows sharing this name.
		db.execSQL("DELETE FROM recent WHERE NAME=?", new Object[] { name });
		return;
	}
	

}
