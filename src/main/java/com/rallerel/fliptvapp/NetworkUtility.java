/*
 * Static helpers for checking connectivity, reading interface hardware addresses and opening the
 * system Wi-Fi picker. getMacAddresses tries a value cached in SharedPreferences first, then eth0
 * and wlan0 through getMacAddr on API 23 and later, then a scan of eth0 plus the WifiManager
 * address. Whenever it finds an address, it stores the first one under the key held in
 * sharedPrefrenceName, so later calls return that cached value. The preferences and editor fields
 * are static and are reassigned on each use.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class NetworkUtility {

    static boolean firstTimeFlag;
    /**
     * Preference key under which the first address found is cached.
     */
    static String sharedPrefrenceName = "uniquemacidis";
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;

    /**
     * True if Wi-Fi, mobile or Ethernet reports connected; a device may lack any of them, and any
     * exception yields false.
     */
    public static boolean isNetworkConnected(Context context) {

        boolean val = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo mEth = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

            // Wi-Fi is checked first, then mobile, then Ethernet; the mobile-null branch avoids
            // calling isConnected on a missing network type.
            if (mWifi != null && mWifi.isConnected())
                val = true;
            else if (mMobile == null){
                if (mEth != null && mEth.isConnected()){
                    val = true;
                } else {
                    val = false;
                }
            } else if (mMobile.isConnected()){
                val = true;
            } else if (mEth != null && mEth.isConnected()){
                val = true;
            } else {
                val = false;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Returns a one-element array on the cached and fallback paths, but on API 23 and later it may
     * return up to two addresses, eth0 first and then wlan0.
     */
    public static String[] getMacAddresses(Context context) {

        Vector<String> macAdd = new Vector<String>();

        try{

            sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            // The default value no marks an address that has not been cached yet.
            String lee = sharedPreferences.getString(sharedPrefrenceName, "no");

            if (!lee.equals("no")) {
                String[] lee1 = {lee};
                Log.d("LEE", "Mac: share " + lee1[0]);
                return lee1;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // getMacAddr returns an empty string for a missing interface or a failure, which is
            // why each result is tested before it is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                String mac = getMacAddr("eth0");
                if (!mac.isEmpty()){
                    macAdd.add(mac);
                }
                String mac2 = getMacAddr("wlan0");
                if (!mac2.isEmpty()){
                    macAdd.add(mac2);
                }
                String macs[] = new String[macAdd.size()];
                macAdd.toArray(macs);
                // With no address found this throws and the fallback lookup below runs
                if (!macAdd.get(0).isEmpty() && macAdd.get(0) != null && !macAdd.get(0).equals("")){
                    sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString(sharedPrefrenceName, macAdd.get(0));
                    editor.commit();
                }
                // Both addresses are returned, but only the first one is cached.
                return macs;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        // Runs only when the cache was empty and the API 23 path either did not apply or found
        // nothing, so macAdd is still empty here.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("eth0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder res1 = new StringBuilder();
                        for (int i = 0; i < macBytes.length; i++) {
                            // Each byte becomes two uppercase hex digits followed by a colon, so
                            // six bytes give 18 characters, and trimming the final colon leaves
                            // 17.
                            res1.append(String.format("%02X:", macBytes[i]));
                        }
                        if (res1.length() > 0) {
                            res1.delete(res1.length() - 1, res1.length());
                        }
                        macAdd.add(res1.toString().toUpperCase());
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            // Any exception here, including a missing address, is caught, so only the eth0 result
            // remains.
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null){
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                String mac = wifiInfo.getMacAddress().toUpperCase();

                macAdd.add(mac);
            }
        } catch (Exception e){
            e.printStackTrace();
        }


        try{
            // Caches whichever address came first, eth0 before Wi-Fi, so the next call returns it
            // from preferences.
            if (!macAdd.get(0).isEmpty() && macAdd.get(0) != null && !macAdd.get(0).equals("")){
                sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();
                editor.putString(sharedPrefrenceName, macAdd.get(0));
                editor.commit();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        String[] stringArray = {macAdd.get(0)};
        Log.d("LEE", "Mac Down: " + stringArray[0]);

        return stringArray;

    }

    /**
     * Looks up one interface by name, ignoring case, and formats its hardware address as
     * colon-separated hex pairs. It returns an empty string when the interface is absent, has no
     * hardware address, or the lookup throws.
     */
    public static String getMacAddr(String interfaceStr) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase(interfaceStr)) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(String.format("%02X:",b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString().toUpperCase();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Opens the system Wi-Fi picker, and its result comes back to the activity with request code
     * 2.
     */
    public static void openWifiManager(Activity activity){
        Intent wifivity = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
        activity.startActivityForResult(wifivity, 2);
    }
}
