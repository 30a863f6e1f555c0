/*
 * Records restricted categories in a local SQLite table, one row per category holding a lowercase
 * key, and checks supplied keys against it through a lazily opened db field that every method
 * reuses. verifyCategory hashes a fixed prefix from Constants, the category and the candidate key
 * with SHA-1, then compares the lowercase hex digest to the stored key. For verification to
 * succeed, addCategory must therefore be given that hex digest rather than the plain key.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.security.MessageDigest;

public class RestrictCategoryDB {
	Context context;
	SQLiteDatabase db = null;
	
	public RestrictCategoryDB(Context ctx) {
		context = ctx;
	}
	// open database
	private boolean openDatabase() {

		if( db != null && db.isOpen()) {
			return true;
		}
		File dbFile = new File( context.getFilesDir(), Constants.restrictDatabaseFile);
		if(dbFile.exists() == false) {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
 			db.execSQL( "CREATE  TABLE main.restrict (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , category VARCHAR(100) NOT NULL  UNIQUE, key VARCHAR(100) NOT NULL )");		
		} else {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		}
		if( db == null || db.isOpen() != true)
			return false;
		else
			return true;
	}
	
	private final static String HEX = "0123456789abcdef";
    
	/**
	 * Produces two lowercase hex characters per byte, high nibble first, so a 20-byte SHA-1 digest
	 * becomes 40 characters. A null digest gives an empty string.
	 */
	private static String toHex(byte[] digest) {
		if( digest == null)
			return "";
		StringBuffer buffer = new StringBuffer(2 * digest.length);
		for(int i=0; i<digest.length; i++) {
			appendHex(buffer, digest[i]);
		}
		return buffer.toString();
	}
	
	private static void appendHex( StringBuffer sb, byte digest) {
		// The shift keeps the byte's sign, so the mask is needed. For byte -1 (0xFF), -1 >> 4 is
		// still -1, and & 0x0F gives 15, the index of 'f'.
		int code = (digest >> 4) & 0x0F;
		sb.append(HEX.charAt(code));
		code = digest & 0x0F;
		sb.append(HEX.charAt(code));
	}
	
	public boolean verifyCategory(String category, String key) {
		try {
			if(!openDatabase())
				return false;
			Cursor c = db.rawQuery("SELECT key FROM main.restrict WHERE category=?", new String[] { category });
			// category is UNIQUE, so this loop sees at most one row.
			while(c.moveToNext()) {
				String oldkey = c.getString(c.getColumnIndex("key"));
				String txt2hash = Constants.randomPassword + ":" + category + ":" + key;
				MessageDigest md = MessageDigest.getInstance("SHA1");
				// getBytes uses the platform default charset, so the hash of non-ASCII text
				// depends on it.
				byte[] sha1hash = md.digest(txt2hash.getBytes());
				String newkey = toHex(sha1hash);
				if( oldkey.compareTo(newkey) == 0) {
					c.close();
					// authenticated
					return true;
				}
			}
			c.close();
		} catch( Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean checkCategory(String category) {
		try {
			if(!openDatabase())
				return false;
			Cursor c = db.rawQuery("SELECT key FROM main.restrict WHERE category=?", new String[] { category });
			if(c.moveToNext()) {
				c.close();
				// restricted
				return true;
			}
			c.close();
		} catch( Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public void addCategory(String category, String key) {
		
		if(!openDatabase())
			return;
		
		// A second insert for the same category breaks the UNIQUE constraint and throws, since
		// nothing here catches it.
		db.execSQL("INSERT INTO main.restrict (category, key) VALUES(?,?)",
				new Object[] { String.valueOf(category), key.toLowerCase() });
		return;
	}
	public void removeCategory(String category) {
		if(!openDatabase())
			return;

		// Because category is unique, this deletes at most one row.
		db.execSQL("DELETE FROM main.restrict WHERE category=?", new Object[] { category });
		return;
	}
}
