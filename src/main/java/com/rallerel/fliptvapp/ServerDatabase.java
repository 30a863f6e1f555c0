/*
 * Stores server settings, per-server channel lists and the last played channel in a SQLite file in
 * the app's private files directory. One shared instance is built by createInstance with a Context
 * and fetched later by getInstance, which returns null until createInstance has run. Every public
 * data method is synchronized and first calls openDatabase, which opens the file lazily and, when
 * the file is first created, builds the servers and channels tables and seeds one blank server
 * row. The last_channel table is created on demand by the two methods that use it, and getServers
 * also rebuilds the global Server registry from the stored rows.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

public class ServerDatabase {
    Context context;

    /**
     * Shared singleton; null until createInstance is first called.
     */
    static ServerDatabase instance;

    /**
     * The first call wins: later calls return the existing instance and ignore the Context they
     * pass.
     */
    public static ServerDatabase createInstance(Context context) {
        if(instance == null) {
            instance = new ServerDatabase(context);
        }

        return instance;
    }

    public static ServerDatabase getInstance() {
        return instance;
    }

    /**
     * Lazily opened handle shared by all methods; it stays open between calls, so each method
     * reuses it.
     */
    SQLiteDatabase db=null;

    public ServerDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the handle is usable. Existence is checked before opening because
     * openOrCreateDatabase would create the file, leaving no way to tell a fresh database from an
     * existing one.
     */
    private synchronized boolean openDatabase() {
        if(db!=null && db.isOpen()) return true;
        File databaseFile = new File(context.getFilesDir(), "bsmarttv2.db");
        if(!databaseFile.exists()) {
            db =  SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

            db.execSQL("CREATE  TABLE main.servers (pk_id INTEGER PRIMARY KEY NOT NULL , server VARCHAR(100) NOT NULL, mac VARCHAR(50), user VARCHAR(100), password VARCHAR(100), use_credential INTEGER, is_active INTEGER )");
            db.execSQL("CREATE  TABLE main.channels (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , server_id INTEGER NOT NULL, channel VARCHAR(100) NOT NULL )");
            // Seed row with pk_id 1 so that updateServer(1, ...) has a row to change; an UPDATE on
            // a missing row would change nothing.
            db.execSQL("INSERT INTO main.servers (pk_id, server, mac, user, password, use_credential, is_active) VALUES(1,'', '', '', '', 0, 0)");

        } else {
            db =  SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        }

        return db!=null&&db.isOpen();
    }
    /**
     * Clears the Server registry, then re-adds each row as it is read. Returns null, not an empty
     * vector, when the database cannot be opened.
     */
    synchronized public Vector<Server> getServers() {
        Vector<Server> vResult = new Vector<>();
        Server.clear();

        if(openDatabase()) {
            String sQuery = "SELECT * FROM main.servers";
            Cursor cur = db.rawQuery(sQuery, null);
            while(cur.moveToNext()) {
                int ID = cur.getInt(cur.getColumnIndex("pk_id"));
                String sServer = cur.getString(cur.getColumnIndex("server"));
                String sUser = cur.getString(cur.getColumnIndex("user"));
                String sPassword = cur.getString(cur.getColumnIndex("password"));
                int nUseCredential = cur.getInt(cur.getColumnIndex("use_credential"));
                int nIsActive = cur.getInt(cur.getColumnIndex("is_active"));
                String sMac = cur.getString(cur.getColumnIndex("mac"));
                Server server = new Server(ID, sServer, sMac);
                // Credentials are attached only when both user and password are non-empty, and
                // use_credential is honoured only then; for example user "a" with an empty
                // password gives no credential even if use_credential is 1.
                if(!sUser.isEmpty() && !sPassword.isEmpty()) {
                    server.setCredential(sUser, sPassword);
                    if(nUseCredential!=0)
                        server.useCredential(true);
                }
                if(nIsActive!=0)
                    server.setActive(true);
                vResult.add(server);
                Server.addServer(server);
            }

            cur.close();
            return vResult;
        }

        return null;
    }

    synchronized public void updateServer(int ID, String sServer, String sMac, String sUser, String sPassword, int nUseCredential, int nIsActive) {
        if(openDatabase()) {
            // The integer values go straight into the SQL text while the strings are bound;
            // String.valueOf stores a null argument as the text "null".
            String sQuery = "UPDATE main.servers SET server=?,mac=?,user=?,password=?,use_credential="+nUseCredential+",is_active="+nIsActive+"  WHERE pk_id="+ID;
            db.execSQL(sQuery, new Object[] {String.valueOf(sServer), String.valueOf(sMac), String.valueOf(sUser), String.valueOf(sPassword)});
        }
    }

    synchronized public void insertChannel(int nSeverID, String strChannelName) {
        if(openDatabase()) {
            // pk_id is filled by AUTOINCREMENT; only the server id and the bound name are
            // supplied.
            db.execSQL("INSERT INTO main.channels (server_id, channel) VALUES("+nSeverID+", ?)", new String[] {strChannelName});
        }
    }

    synchronized public void deleteChannels(int nServerID) {
        if(openDatabase()) {
            // Removes every channel of the given server in one statement.
            db.execSQL("DELETE FROM main.channels WHERE server_id="+nServerID);
        }
    }

    synchronized public void deleteChannel(int nChannelID) {
        if(openDatabase()) db.execSQL("DELETE FROM main.channels WHERE pk_id="+nChannelID);
    }

    /**
     * Creating the table here lets a first run return null instead of failing on a missing table;
     * only the row with pk_id 1 is read.
     */
    synchronized public String getLastPlayedChannel(){
        String sRet = null;

        if(openDatabase()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS main.last_channel (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,channel VARCHAR(100) NOT NULL )");
            String sQuery = "SELECT * FROM main.last_channel WHERE pk_id=1";
            Cursor cur = db.rawQuery(sQuery, null);
            if(cur.moveToNext()) {
                sRet = cur.getString(cur.getColumnIndex("channel"));
            }

            cur.close();
        }

        return sRet;
    }

    synchronized public void setLastPlayedChannel(String strChannelName) {
        if(openDatabase()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS main.last_channel (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,channel VARCHAR(100) NOT NULL )");
            String sQuery;
            // Reuses getLastPlayedChannel to choose insert or update; the nested call works
            // because synchronized locks are reentrant on the same instance.
            if(getLastPlayedChannel() == null) {
                sQuery = "INSERT INTO main.last_channel (pk_id, channel) VALUES(1, ?)";
            } else {
                sQuery = "UPDATE main.last_channel SET channel=? WHERE pk_id=1 ";
            }
            db.execSQL(sQuery, new Object[] {String.valueOf(strChannelName)});
        }
    }

    /**
     * Returns an empty vector, not null, when the database cannot be opened, unlike getServers.
     */
    synchronized public Vector<DbChannel> getChannels(int nServerID) {
        Vector<DbChannel> vResult = new Vector<>();
        if(openDatabase()) {
            String sQuery = "SELECT * FROM main.channels WHERE server_id="+nServerID;
            Cursor cur = db.rawQuery(sQuery, null);
            while(cur.moveToNext()) {
                int ID = cur.getInt(cur.getColumnIndex("pk_id"));
                int serverID = cur.getInt(cur.getColumnIndex("server_id"));
                String strChannelName = cur.getString(cur.getColumnIndex("channel"));
                DbChannel ch = new DbChannel();
                ch.id = ID;
                ch.serverId = serverID;
                ch.channel = strChannelName;
                vResult.add(ch);
            }

            cur.close();
        }

        return vResult;
    }

    /**
     * Non-static inner class, so each instance belongs to a ServerDatabase; getChannels creates
     * them through its own instance.
     */
    public class DbChannel {
        public int id;
        public int serverId;
        public String channel=null;
    }
}
