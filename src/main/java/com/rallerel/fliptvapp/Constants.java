package com.rallerel.fliptvapp;

import android.view.KeyEvent;

/**
 * Shared settings and session values. Every service address is derived from ServerName, which
 * points at the portal stand-in on this machine (stubs/); setServer moves them all together.
 */
public class Constants {

    public static String ServerName;
    public static String loginURL;
    public static String loginOrgURL;
    public static String vodInfoURL;
    public static String seriesCatDataURL;
    public static String updateURL;
    public static String fetchPublicIpFromFirstSource;
    public static String fetchPublicIpFromSecondSource;
    public static String fetchLogLatUrl;
    public static String weatherURL;
    public static String sendUserInfo;

    static {
        // Runs before any field is read, so no address starts out null; a later setServer call
        // replaces all of them together.
        setServer("http://127.0.0.1:8080");
    }

    /**
     * Points ServerName and every address derived from it at base, e.g. "http://127.0.0.1:8080".
     */
    public static void setServer(String base) {
        ServerName = base;
        loginURL = base + "/api/activation";
        loginOrgURL = base + "/player_api.php";
        // VOD info and series categories use the same player_api.php address as loginOrgURL.
        vodInfoURL = loginOrgURL;
        seriesCatDataURL = loginOrgURL;
        updateURL = base + "/update/";
        // Both public IP sources get the same address, so falling back from one to the other
        // reaches the same server.
        fetchPublicIpFromFirstSource = base + "/ip";
        fetchPublicIpFromSecondSource = base + "/ip";
        fetchLogLatUrl = base + "/iplocation/";
        // Ends with "?" so query parameters are appended straight after it.
        weatherURL = base + "/weather?";
        sendUserInfo = base + "/userinfo";
    }

    /** Credentials of this app at the activation API. */
    public static String apiUserName = "fliptv";
    public static String apiPassword = "fliptv-activation";
    /** Key of the weather service. */
    public static String APPID = "fliptv-weather";

    /** Portal account of the activated device, set at login. */
    public static String ServerUserName;
    public static String ServerPassword;
    public static String devExpiryDate = "";
    public static String softwareVersion = "1.0";

    public static String latitude;
    public static String longitude;
    public static String weatherObj;
    public static boolean checkServerAdded;

    /** Parental PIN; SettingActivity reloads the stored one. */
    public static String parentPasswordIs = "0000";
    /** Adult categories are listed last, behind the parental PIN. */
    public static boolean isPasswordLocked = true;

    /** Remote OK keys that some boxes send instead of DPAD_CENTER. */
    public static int OKButtonKey = KeyEvent.KEYCODE_ENTER;
    public static int OKBtnKey = KeyEvent.KEYCODE_NUMPAD_ENTER;

    public static String playerDatabaseFile = "player.db";
    public static String restrictDatabaseFile = "restrict.db";
    public static String randomPassword = "fliptv-restrict";
}
