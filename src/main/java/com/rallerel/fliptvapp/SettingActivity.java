/*
 * Presents a grid of settings entries and sends each tapped position either to a system settings
 * screen or to an in-app dialog. The in-app dialogs cover an update check, a stored identifier
 * override, cache clearing, a start-on-boot toggle, subscription details, a parent password change
 * and a PIN-guarded category blocker. Choices are saved in SharedPreferences, and some are
 * mirrored into static fields of Constants. The update path runs a Volley GET, keeps the returned
 * APK link in updateApkUrl, checks storage write permission and hands the link to
 * frontInstallApplication, which downloads it and opens the package installer. Permission prompts
 * come back through onRequestPermissionsResult, where the request code picks the flow to resume,
 * and each dialog dismissal or returned activity calls hideActionBar to hide the system bars again
 * on tablets.
 */
package com.rallerel.fliptvapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements PinListener {

    public static final String MY_PREFS_NAME = "AppUrlFile";
    /**
     * Holds the same file name as Tv_Style_Pref, so the parent password, the identifier override
     * and any style keys all live in one SharedPreferences file.
     */
    public static final String PORTLAL_PREF = "Preferences";
    /**
     * Key for the saved parent password. onCreate and parentalControl treat a missing value, read
     * back as "no", as nothing saved.
     */
    public static final String PORTLAL_PREF_PASS_IS = "portalpass";
    public static final String Tv_Style_Pref = "Preferences";
    public static final String Tv_Style_Pref_name = "tvstyleis";
    public static final String Tv_Style_grid = "gridstyle";
    public static final String Tv_Style_p2p = "p2pstyle";
    /**
     * The boot flag is stored as the string setyes or setno rather than a boolean. A missing key
     * reads as setno.
     */
    public static final String BOOT_SHARED_PREF_FILE = "setautobootoption";
    public static final String BOOT_SHARED_PREF_KEY = "currentbootornot";
    public static final String BOOT_SHARED_PREF_YES = "setyes";
    public static final String BOOT_SHARED_PREF_NO = "setno";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    /**
     * These three codes share the same storage permission. They tell onRequestPermissionsResult
     * which flow to resume: the update download, cache clearing or the alternate download.
     */
    private static final int UPDATE_REQUEST_CODE = 4123;
    private static final int FIREBASE_UPDATE_REQUEST_CODE = 1212;
    private static final int APPS_REQUEST_CODE = 1122;
    private static final String TAG = "SettingActivity";
    Button fireBaseUpdateButton;
    boolean tabletSize;
    GridView grid;
    /**
     * All three are assigned the same input method service in onCreate.
     */
    InputMethodManager inmanager, imm, immanger;
    AlertDialog alertDialog, dialog, alertDialogIp;
    /**
     * isConnecting is written only through setConnecting, which also clears isConnectRead.
     */
    boolean isConnecting;
    int clickcount = 0;
    /**
     * The background download writes these, and onProgressUpdate reads them to build the
     * "done/total" size label. filesize is the server's content length, which is -1 when the
     * server does not send one.
     */
    long filesize, downloadedsize;

    /**
     * Shared by the boot, subscription and category dialogs. Each opening replaces the reference,
     * so cancel handlers and dismiss checks act on whichever dialog was opened last.
     */
    Dialog infoDialog;
    boolean isConnectRead = true;
    /**
     * Filled from the "file" field of the update response and read again after a permission grant,
     * so it must keep its value between the tap and the permission callback.
     */
    String updateApkUrl = "";
    String fireBaseAppUrl = "";
    /**
     * tvList is a working copy of the category names shown by the blocker. selPosIs remembers the
     * tapped row so the list can return to it after each adapter rebuild.
     */
    Vector<String> tvList = new Vector<>();
    int selPosIs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainsettings);
        // Reset on every creation of the activity.
        clickcount = 0;

        fireBaseUpdateButton = (Button) findViewById(R.id.firebase_update_button);
        // Hidden from the start; nothing in this class makes it visible again.
        fireBaseUpdateButton.setVisibility(View.GONE);

        // The isTablet resource picks the window setup. Tablets get fullscreen with hidden
        // navigation and no action bar; other devices get fullscreen with the screen kept on.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // Also goes through Launcher.hideActionBar, which hideActionBar calls only when
            // tabletSize is true.
            hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //full screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Copies a saved parent password into Constants. With the "no" sentinel, Constants keeps
        // whatever value it already had.
        SharedPreferences sharedPreferences = getSharedPreferences(PORTLAL_PREF, MODE_PRIVATE);
        String str = sharedPreferences.getString(PORTLAL_PREF_PASS_IS, "no");
        if (!str.equals("no")) {
            Constants.parentPasswordIs = str;
        }

        // If the package lookup fails, Constants.softwareVersion keeps its earlier value. That
        // value is both displayed and appended to the update URL in case 2.
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pinfo.versionName != null) Constants.softwareVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.app_version_is)).setText("version: " + Constants.softwareVersion);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        immanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        grid = (GridView) findViewById(R.id.setting_list);
        // The order of items in DataAdapter must match the positions handled in the switch below.
        grid.setAdapter(new DataAdapter(this));

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 9 each map to one action, and any other position does nothing.
                // Each action is wrapped so that one failure only prints a stack trace.
                switch (position) {
                    case 0:
                        try {
                            Intent wifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            // Request code 0 is not checked anywhere. It only makes
                            // onActivityResult run on return, which hides the bars again.
                            startActivityForResult(wifi, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // The current version is appended to the base URL, so a base ending in
                        // "v=" with version 1.2 requests "v=1.2". The server answers "[]" when
                        // there is nothing newer.
                        fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);
                        break;
                    case 3:
                        try {
                            ChangeUserMac();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            // Clearing also deletes APK files in external storage and so needs
                            // write permission. Without it, the request uses APPS_REQUEST_CODE and
                            // the flow resumes in onRequestPermissionsResult.
                            if (hasPermissions()) {
                                refreshEveryThing();
                            } else {
                                requestAppsPerms();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            autoStartOnBootUp();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            showSubscriptionInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7: //parental pass
                        try {
                            parentalControl();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8: //category blocker
                        try {
                            // The PIN dialog reports back through the PinListener methods this
                            // activity implements: onApplyPin on entry, onCancelPin on cancel.
                            PinDialog pDialog = new PinDialog(SettingActivity.this, SettingActivity.this);
                            pDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 9:
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows a dialog that asks for the current and the new parent password. The change is saved
     * only when the current entry equals Constants.parentPasswordIs exactly, case and spaces
     * included, while the new value is trimmed before it is stored.
     */
    private void parentalControl() {
        try {
            final Dialog passwordDialog = new Dialog(SettingActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.custom_change_pass, null);
            final EditText parentPassET = (EditText) dialogView.findViewById(R.id.parent_pass_et);
            final EditText newPassET = (EditText) dialogView.findViewById(R.id.new_pass_et);
            Button reqSendButton = (Button) dialogView.findViewById(R.id.req_send_button);

            passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passwordDialog.setContentView(dialogView);
            try {
                passwordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            reqSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both tests reject only a truly empty field. A field holding only spaces
                    // passes here.
                    if (!parentPassET.getText().toString().equals("") && !parentPassET.getText().toString().isEmpty()) {
                        if (!newPassET.getText().toString().equals("") && !newPassET.getText().toString().isEmpty()) {
                            if (parentPassET.getText().toString().equals(Constants.parentPasswordIs)) {
                                SharedPreferences sharedPreferences = getSharedPreferences(PORTLAL_PREF, MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(PORTLAL_PREF_PASS_IS, newPassET.getText().toString().trim());
                                // commit writes synchronously, so the new password is on disk
                                // before the in-memory copy changes.
                                editor.commit();
                                // Updating the static copy makes later PIN checks in this process
                                // use the new password without reading preferences again.
                                Constants.parentPasswordIs = newPassET.getText().toString().trim();
                                Toast.makeText(SettingActivity.this, "Parent password Successfully Changed", Toast.LENGTH_LONG).show();
                                if (passwordDialog.isShowing()) {
                                    passwordDialog.dismiss();
                                }
                            } else {
                                Toast.makeText(SettingActivity.this, "Please enter correct parent password", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SettingActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SettingActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            passwordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a checkbox for the start-on-boot flag. Each click writes the new state at once, so the
     * cancel button only closes the dialog and never needs to save.
     */
    private void autoStartOnBootUp() {
        try {
            infoDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.app_boot_option_dialog);
            WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();
            // The animation is set by changing the window attributes before show, so the dialog
            // opens with it.
            wmlp.windowAnimations = R.style.DialogAnimation;
            final CheckBox autoBoot = (CheckBox) infoDialog.findViewById(R.id.autostart_checkbox);
            SharedPreferences sharedPreferences = getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE);
            // The stored string is compared with setyes. Any other value, or a missing key, leaves
            // the box unchecked.
            String dataOfYesNo = sharedPreferences.getString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_NO);
            if (dataOfYesNo.equals(BOOT_SHARED_PREF_YES)) {
                autoBoot.setChecked(true);
            } else {
                autoBoot.setChecked(false);
            }
            autoBoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In a click listener, isChecked already reports the state after the toggle,
                    // so a box that was just ticked writes setyes.
                    if (autoBoot.isChecked()) {
                        SharedPreferences sharedPreferences = getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_YES);
                        editor.commit();
                        Toast.makeText(SettingActivity.this, "checked...", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_NO);
                        editor.commit();
                        Toast.makeText(SettingActivity.this, "not checked...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);
            infoDialog.setCancelable(true);
            infoDialog.show();
            // Registered after show, but it still fires when the dialog is dismissed later,
            // whether by the cancel button or by the back key, since the dialog is cancelable.
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // hideActionBar applies again the hidden bar state that tablets use. The
                    // version check limits this to Lollipop and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        hideActionBar();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (infoDialog.isShowing()) {
                        infoDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only displays the user name and expiry date already held in Constants; nothing is fetched
     * here.
     */
    public void showSubscriptionInfo() {
        try {
            infoDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.info_dialog);
            WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;
            TextView actualExpiryDate = (TextView) infoDialog.findViewById(R.id.actual_expiry_date);
            TextView actualDeviceId = (TextView) infoDialog.findViewById(R.id.device_id);
            actualDeviceId.setText("ID: " + Constants.ServerUserName);
            actualExpiryDate.setText("Expiry Date: " + Constants.devExpiryDate);
            Button cancelButton = (Button) infoDialog.findViewById(R.id.version_dialogue_cancel_button);

            infoDialog.setCancelable(true);
            infoDialog.show();
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        hideActionBar();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (infoDialog.isShowing()) {
                        infoDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing isConnectRead, which starts true, records that a connection state has been set
     * through this method.
     */
    public void setConnecting(boolean conn) {
        this.isConnecting = conn;
        this.isConnectRead = false;
    }

    /**
     * Below Android M no request is made, so no onRequestPermissionsResult callback follows.
     */
    private void requestFireBaseUpdatePerms() {
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perm, FIREBASE_UPDATE_REQUEST_CODE);
        }
    }

    /*
     * Request for update
     */
    private void requestUpdatePerms() {
        // Same permission as the other two request methods; only the request code differs, and it
        // routes the result to the update download.
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perm, UPDATE_REQUEST_CODE);
        }
    }

    /**
     * Its result resumes the cache clearing flow.
     */
    private void requestAppsPerms() {
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perm, APPS_REQUEST_CODE);
        }
    }

    /**
     * Returns false at the first permission not granted, and true only when every listed
     * permission is granted; with one entry that means write storage access.
     */
    private boolean hasPermissions() {
        @SuppressLint("InlinedApi")
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String aPerm : perm) {
            int res = checkCallingOrSelfPermission(aPerm);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After a grant, the update dialog is closed and the download starts with the link saved
        // in fetchUpdateInfo.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (alertDialog.isShowing() && alertDialog != null) {
                    alertDialog.dismiss();
                }
                new frontInstallApplication(this).execute(updateApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The toast appears only when the system says a rationale should be shown,
                    // which is the case after a plain denial but not after the user asked never to
                    // be asked again.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "you denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // A grant resumes the cache clearing flow by showing its confirmation dialog; a denial
        // does nothing.
        if (requestCode == APPS_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshEveryThing();
        }
        // Same pattern as the update branch, but the download uses fireBaseAppUrl and the dialog
        // is not dismissed first.
        if (requestCode == FIREBASE_UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new frontInstallApplication(this).execute(fireBaseAppUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Fetches a short text message and shows it in a dialog. The trimmed body loses its first and
     * last characters, so a quoted reply "Call us" is shown as Call us. A one-character body makes
     * substring throw, and the catch below only logs it.
     */
    private void getDealerInfoVolley(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Rejects null, empty bodies and bodies that start with an HTML doctype.
                    if (response != null && !response.isEmpty() && !response.toString().startsWith("<!DOCTYPE")) {
                        if (!response.isEmpty()) {
                            String rsp = response.trim();
                            String msg = rsp.substring(1, rsp.length() - 1);
                            AlertDialog.Builder d = new AlertDialog.Builder(SettingActivity.this);
                            d.setMessage(msg)
                                    .setCancelable(true)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                if (alertDialogIp != null && alertDialogIp.isShowing()) {
                                                    alertDialogIp.dismiss();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        hideActionBar();
                                    }
                                }
                            });
                            // The dialog is kept in alertDialogIp so its OK button can dismiss it.
                            alertDialogIp = d.create();
                            alertDialogIp.show();
                        }
                    } else {
                        Toast.makeText(SettingActivity.this, "No Result Found...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d("Bala", "exception in check if any " + e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: in fetchPublicIpFromSourceOneVolley");
            }
        });
        // Volley runs the request off the main thread and delivers onResponse or onErrorResponse
        // back on it, so building dialogs there is allowed.
        RequestQueue requestQueue = AppFile.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * The request code, result and data are all ignored. Every return from a screen started here
     * only hides the bars again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideActionBar();
        }
    }

    /**
     * Does nothing on phones. On tablets it hands over to Launcher.hideActionBar.
     */
    @SuppressLint("NewApi")
    public void hideActionBar() {
        if (tabletSize) {
            Launcher.hideActionBar(this);
        }
    }

    /**
     * Asks for confirmation first. Only Yes runs clearAllData, and any way of closing the dialog
     * hides the bars again.
     */
    private void refreshEveryThing() {
        try {
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle("Delete Cache");
            d.setMessage("Are you sure you want to delete all cache data?");
            d.setCancelable(true);
            d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    clearAllData();
                }
            });
            d.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        hideActionBar();
                    }
                }
            });
            AlertDialog alrt = d.create();
            alrt.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes in this order: the app cache folder, then .apk files in the external download folder
     * (creating the folder if it is absent), then every entry directly inside the app files
     * folder. All of this runs on the main thread before the progress dialog appears.
     */
    public void clearAllData() {
        try {
            deleteCache(this);
            try {
                String destPath = Environment.getExternalStorageDirectory() + "/download/";
                File checkDir = new File(destPath);
                if (!checkDir.exists()) {
                    checkDir.mkdirs();
                } else {
                    File[] flist = checkDir.listFiles();
                    if (flist != null) {
                        for (int i = 0; i < flist.length; i++) {
                            // Only names ending in ".apk" are removed, which includes the file the
                            // downloader writes; other downloads are left alone.
                            if (flist[i].getName().endsWith(".apk")) {
                                flist[i].delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // File.delete removes only files and empty folders, so a subfolder of the files folder
            // that still has contents stays in place.
            File fdir = new File(this.getFilesDir().getAbsolutePath());
            if (fdir.exists()) {
                File[] dfiles = fdir.listFiles();
                if (dfiles != null) {
                    for (int f = 0; f < dfiles.length; f++) {
                        dfiles[f].delete();
                    }
                }
            }
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Deleting...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(true);
            dialog.show();
            Handler mHandler = new Handler();

            // The deletion has already finished by now. The dialog stays up for a fixed 3000 ms,
            // and then the toast confirms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing() && dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(SettingActivity.this, "Cache Cleared...", Toast.LENGTH_LONG).show();
                }
            }, 3000);
        } catch (Exception e) {
        }
    }

    /**
     * Any exception from the recursive delete is swallowed, so callers get no result.
     */
    public static void deleteCache(Context con) {
        try {
            File dir = con.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first: each child is removed before its parent. For a folder holding a.txt and
     * sub/b.txt, it deletes a.txt, then b.txt, then sub, then the folder itself. It stops and
     * returns false at the first failure, leaving the remaining entries, and returns false for
     * null or for a path that is neither a folder nor a file.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * A trimmed body of "[]" means no update. Any other body must be a JSON object with a "file"
     * string, which becomes updateApkUrl. A parse failure or network error only prints a trace, so
     * the user sees nothing.
     */
    private void fetchUpdateInfo(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("[]")) {
                    Toast.makeText(SettingActivity.this, "no update found.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        updateApkUrl = json.getString("file");
                        AlertDialog.Builder b;
                        // From Android M on, the dialog uses the app's own alert style.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            b = new AlertDialog.Builder(SettingActivity.this, R.style.MyAlertDialogStyle);
                        } else {
                            b = new AlertDialog.Builder(SettingActivity.this);
                        }
                        b.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                .setCancelable(true)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With permission granted, the download starts at once.
                                        // Otherwise the request goes out with UPDATE_REQUEST_CODE,
                                        // and the grant handler both closes this dialog and starts
                                        // the download.
                                        if (hasPermissions()) {
                                            if (alertDialog.isShowing()) {
                                                alertDialog.dismiss();
                                            }
                                            new frontInstallApplication(SettingActivity.this).execute(updateApkUrl);
                                        } else {
                                            requestUpdatePerms();
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                    }
                                });
                        // Create alert dialog object via builder
                        alertDialog = b.create();
                        // Show the alert dialog
                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        RequestQueue requestQueue = AppFile.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Saves the trimmed entry under "uniquemacidis" in the shared preferences file. The text is
     * not checked for any format, only for being non-empty.
     */
    public void ChangeUserMac() {
        try {
            final Dialog macDialog = new Dialog(SettingActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.custom_change_mac, null);
            final EditText macEt = (EditText) dialogView.findViewById(R.id.mac_et);
            Button reqSendButton = (Button) dialogView.findViewById(R.id.req_send_button);

            macDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            macDialog.setContentView(dialogView);
            try {
                macDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            reqSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!macEt.getText().toString().equals("") && !macEt.getText().toString().isEmpty()) {
                        SharedPreferences sharedPreferences = getSharedPreferences(PORTLAL_PREF, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("uniquemacidis", macEt.getText().toString().trim());
                        editor.commit();
                        Toast.makeText(SettingActivity.this, "Mac Successfully changed", Toast.LENGTH_SHORT).show();
                        if (macDialog.isShowing()) {
                            macDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(SettingActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            macDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unit sizes are doubles, so dividing a long size by them keeps the fractional part.
     */
    private static double SPACE_KB = 1024;
    private static double SPACE_MB = 1024 * SPACE_KB;
    private static double SPACE_GB = 1024 * SPACE_MB;
    private static double SPACE_TB = 1024 * SPACE_GB;

    /**
     * Picks the largest unit the size reaches and formats with at most two decimals. 1536 becomes
     * "1.5 KB" and 5242880 becomes "5 MB". DecimalFormat groups digits per locale, so 1000 can
     * show as "1,000 Byte(s)", and a size of -1 falls into the byte branch as "-1 Byte(s)".
     */
    public static String bytes2String(long sizeInBytes) {
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        try {
            if (sizeInBytes < SPACE_KB) {
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if (sizeInBytes < SPACE_MB) {
                return nf.format(sizeInBytes / SPACE_KB) + " KB";
            } else if (sizeInBytes < SPACE_GB) {
                return nf.format(sizeInBytes / SPACE_MB) + " MB";
            } else if (sizeInBytes < SPACE_TB) {
                return nf.format(sizeInBytes / SPACE_GB) + " GB";
            } else {
                return nf.format(sizeInBytes / SPACE_TB) + " TB";
            }
        } catch (Exception e) {
            return sizeInBytes + " Byte(s)";
        }
    }

    /**
     * Compares without regard to case, unlike the exact match that parentalControl requires. A
     * match opens the category editor.
     */
    @Override
    public void onApplyPin(String input) {
        if (input.equalsIgnoreCase(Constants.parentPasswordIs)) {
            changeCategorySetting();
        } else {
            Toast.makeText(SettingActivity.this, "Incorrect Password.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancelling the PIN dialog leaves everything as it was.
     */
    @Override
    public void onCancelPin() {

    }

    /**
     * Rebuilds tvList from ChannelManager1's category names and opens a list whose adapter also
     * receives the labels stored in the CatDatabase table "cattable". With no categories, no
     * dialog opens.
     */
    private void changeCategorySetting() {
        try {
            selPosIs = 0;
            tvList.clear();
            // tvList is cleared first, so a second call starts from a fresh copy rather than
            // adding duplicates.
            for (int i = 0; i < ChannelManager1.getOrgLiveCatString().size(); i++) {
                tvList.add(ChannelManager1.getOrgLiveCatString().get(i));
            }
            if (tvList != null && !tvList.isEmpty()) {
                try {
                    final CatDatabase catDb = new CatDatabase(this);
                    infoDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    infoDialog.setContentView(R.layout.cat_set_option_dialog);
                    WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.DialogAnimation;
                    try {
                        infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final ListView tvListIs = (ListView) infoDialog.findViewById(R.id.tv_list_is);
                    Button cancelButton = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);
                    tvListIs.setAdapter(new CatCustomArrayAdapter(this, tvList, catDb.getCategoryData("cattable")));
                    tvListIs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                selPosIs = position;
                                CheckBox chbox = (CheckBox) view.findViewById(R.id.cat_checkbox);
                                // The checkbox label is the key in the database. A checked row
                                // becomes unchecked and its label is inserted into cattable,
                                // announced as blocked. An unchecked row becomes checked and its
                                // label is deleted, announced as unblocked.
                                if (chbox.isChecked()) {
                                    Toast.makeText(SettingActivity.this, chbox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                    chbox.setChecked(false);
                                    catDb.insertCatData(chbox.getText().toString(), "cattable");
                                } else {
                                    Toast.makeText(SettingActivity.this, chbox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                    chbox.setChecked(true);
                                    catDb.deleteCategory(chbox.getText().toString(), "cattable");
                                }
                                // The adapter is rebuilt from a fresh database read so the rows
                                // match what is stored. Focus and selection then return to the
                                // tapped row, so remote navigation keeps its place.
                                tvListIs.setAdapter(null);
                                tvListIs.setAdapter(new CatCustomArrayAdapter(SettingActivity.this, tvList, catDb.getCategoryData("cattable")));
                                tvListIs.requestFocus();
                                tvListIs.setSelection(selPosIs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    infoDialog.setCancelable(true);
                    infoDialog.show();
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                hideActionBar();
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner AsyncTask that downloads the URL passed as its single argument, publishes a percentage
     * while it reads, then starts the installer. It returns the download folder path on success,
     * "shut" when the server gives no length, or null on any exception, and onPostExecute turns
     * the last two into a failure toast. Being an inner class, it writes the activity's size
     * fields and uses the activity to start the installer.
     */
    class frontInstallApplication extends android.os.AsyncTask<String, String, String> {
        Context icont;
        ProgressDialog dialog;

        public frontInstallApplication(Context contextt) {
            this.icont = contextt;
        }

        protected void onPreExecute() {
            // Runs on the main thread before the download starts. Because the dialog cannot be
            // cancelled, only onPostExecute or onCancelled close it.
            dialog = new ProgressDialog(icont);
            dialog.setMessage("Downloading..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    Log.d(TAG, "onDismiss: called.");
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            String destPath = null;
            try {
                URL url = new URL(args[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                filesize = c.getContentLength();
                // A length of -1 means the server did not report one. The percentage below divides
                // by filesize, so no download is tried in that case.
                if (c.getContentLength() == -1) {
                    destPath = "shut";
                } else {
                    destPath = Environment.getExternalStorageDirectory() + "/download/";
                    Log.d("app Path", destPath);
                    File file = new File(destPath);
                    file.mkdirs();
                    // The fixed file name is cleared first so the new download replaces any
                    // earlier copy.
                    File outputFile = new File(file, "vodstudio.apk");
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(outputFile);

                    InputStream is = c.getInputStream();

                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    long total = 0;
                    downloadedsize = 0;
                    // Reads in 1024-byte chunks and checks for cancellation between chunks. A
                    // cancelled run leaves a partial file, and the installer is not started.
                    while ((len1 = is.read(buffer)) != -1) {
                        if (isCancelled()) {
                            break;
                        }
                        total += len1;
                        downloadedsize += len1;
                        // Uses long arithmetic: 512000 bytes read of 1024000 gives 51200000 /
                        // 1024000 = 50. The value is sent as a string and parsed back in
                        // onProgressUpdate.
                        publishProgress("" + (int) ((total * 100) / filesize));
                        fos.write(buffer, 0, len1);
                    }

                    fos.close();
                    is.close();

                    if (!isCancelled()) {
                        // From Android N on, the installer needs a content URI from FileProvider
                        // together with a read grant; older versions get a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri contentUri = FileProvider.getUriForFile(SettingActivity.this, "com.rallerel.fliptvapp.provider", new File(destPath + "vodstudio.apk"));
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } else {
                            Uri uri1 = Uri.fromFile(new File(destPath, "vodstudio.apk"));
                            Intent openfileIntent = new Intent(Intent.ACTION_VIEW);
                            openfileIntent.setDataAndType(uri1, "application/vnd.android.package-archive");
                            openfileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(openfileIntent);
                        }
                    }

                }

            } catch (Exception e) {
                destPath = null;
            }
            return destPath;
        }

        /**
         * Only closes the progress dialog; the partial file stays on disk.
         */
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Log.d("Bala", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }

        /**
         * The label shows downloaded and total size, for example 524288 of 1048576 bytes as "512
         * KB/1 MB", and the bar moves to the published percentage.
         */
        protected void onProgressUpdate(String... p) {
            dialog.setProgressNumberFormat(bytes2String(downloadedsize) + "/" + bytes2String(filesize));
            dialog.setProgress(Integer.parseInt(p[0]));
        }

        /**
         * Closes the progress dialog, then shows a toast only for "shut" or for an empty, null or
         * "null" result. A folder path means the installer was already started, so nothing more is
         * shown.
         */
        @SuppressLint("SetTextI18n")
        protected void onPostExecute(String doc) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Log.d("Bala", "Exception in on post execute . " + e.getLocalizedMessage());
            }
            if (doc != null && !doc.equalsIgnoreCase("null") && !doc.isEmpty()) {
                if (doc != null) {
                    if (doc.equals("shut"))
                        Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
