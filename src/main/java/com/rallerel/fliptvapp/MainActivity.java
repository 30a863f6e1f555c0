/*
 * Runs the activation screen: a tap on the PIN button posts the entered code and the device MAC
 * address as JSON to the activation endpoint. On success it saves the returned username and
 * password, then posts them form-encoded to the account endpoint. For an authorized, unexpired
 * account it stores the formatted expiry date and opens SecondActivationActivity. The shared
 * paramHash carries each request body from the step that builds it to the request that sends it.
 * Each failure path hides the loading overlay through cancelLoading. The menu key starts an update
 * check, which can download an APK in the background, check that its signature matches this app
 * and prompt the user to install it.
 */
package com.rallerel.fliptvapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    AlertDialog dialog;
    RelativeLayout loadingLayout;
    boolean tabletSize;
    /**
     * Binary size units (1 KB = 1024 bytes, each step 1024 times the last); they are the
     * thresholds and divisors in bytes2String.
     */
    private static double SPACE_KB = 1024;
    private static double SPACE_MB = 1024 * SPACE_KB;
    private static double SPACE_GB = 1024 * SPACE_MB;
    private static double SPACE_TB = 1024 * SPACE_GB;
    /**
     * Request parameters read by the next request sent: the click handler fills it for the
     * activation call, and checkLoginVolley replaces it with username and password before calling
     * checkOrgLoginVolley, whose getParams copies it when Volley builds the body.
     */
    HashMap<String, String> paramHash;
    Button pinBT;
    EditText pinET;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the storage-permission answer for the update download.
     */
    private static final int UPDATE_REQUEST_CODE = 412323;
    /**
     * The BOOT_PREF file holds a marker string; onCreate resets several settings until that marker
     * reads "good".
     */
    private static final String BOOT_PREF = "bootpref";
    private static final String BOOT_PREF_NAME = "bootstring";
    /**
     * Pref file and key under which the last successful username is saved and later pre-filled
     * into the PIN field.
     */
    public static final String LOGIN_PREF = "loginprefs";
    public static final String LOGIN_PREF_NAME = "logusername";
    Button settingsButton;
    RelativeLayout mainBack;
    boolean retryAgain = false;
    int retryCount = 0;
    String macId = "";
    boolean destroying = false;
    /**
     * The running update-download task, created each time a download starts.
     */
    private frontInstallApplication frontinstall = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);
        mainBack = findViewById(R.id.main_relative_layout);
        ChannelManager1.clearAll();

        // The first reported MAC address is sent with the activation request; if the lookup
        // throws, macId stays "" and an empty address is sent.
        try {
            String[] macids = NetworkUtility.getMacAddresses(MainActivity.this);
            if (macids.length > 1) {
                macId = macids[0];
            } else {
                macId = macids[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingLayout = findViewById(R.id.cir_loading);
        pinET = findViewById(R.id.pin_et);
        pinBT = findViewById(R.id.pin_bt);
        pinET.requestFocus();

        // The isTablet resource value chooses between the tablet branch, which also hides the
        // system UI and action bar, and the plain fullscreen, keep-screen-on branch.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            //also Hide the action bar
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar myActionBar = getActionBar();
            if (myActionBar != null)
                myActionBar.hide();
            hideActionBar();
        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

//set autoboot pref
        SharedPreferences sharedPref = getSharedPreferences(BOOT_PREF, Context.MODE_PRIVATE);
        // The default "" means a fresh install or cleared data never matches "good", so the reset
        // below runs.
        String boolInitString = sharedPref.getString(BOOT_PREF_NAME, "");

        // Resets autoboot to "setno", the portal password to "0000" and the TV style to
        // "p2pstyle". It writes "good" to BOOT_PREF, so later launches skip this block.
        if (!boolInitString.equals("good")) {
            //reset Autoboot Setting
            SharedPreferences autopref = getSharedPreferences("setautobootoption", MODE_PRIVATE);
            SharedPreferences.Editor editor = autopref.edit();
            editor.putString("currentbootornot", "setno");
            editor.commit();

            //reset PasswordLock
            SharedPreferences PortalPrefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = PortalPrefs.edit();
            editor1.putString("portalpass", "0000");
            editor1.commit();


            //set boot preference upto date
            SharedPreferences sharedPrefe = getSharedPreferences(BOOT_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefEditor = sharedPrefe.edit();
            sharedPrefEditor.putString(BOOT_PREF_NAME, "good");
            sharedPrefEditor.commit();


            //reset styles
            SharedPreferences PortalPrefsp2p = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = PortalPrefsp2p.edit();
            editor2.putString("tvstyleis", "p2pstyle");
            editor2.commit();
        }
        //retry count reset
        retryCount = 0;
        retryAgain = false;
        destroying = false;


        //set username to pinET if not null
        if (pinET != null && Constants.ServerUserName != null) {
            SharedPreferences sharedPref1 = getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE);
            String userNameString = sharedPref1.getString(LOGIN_PREF_NAME, "no");
            if (!userNameString.equals("no"))
                pinET.setText(userNameString);

        }


        pinBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only truly empty text is rejected; a field holding just spaces is still sent as
                // the activation code.
                if (pinET.getText().toString().equals("") || pinET.getText().toString().isEmpty()) {
                    Toast.makeText(MainActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(View.VISIBLE);
                    // A new map replaces the one left by an earlier attempt, which may still hold
                    // the username and password keys set before the account login.
                    paramHash = new HashMap<>();
                    paramHash.clear();
                    paramHash.put("api_username", Constants.apiUserName);
                    paramHash.put("api_password", Constants.apiPassword);
                    paramHash.put("activation_code", pinET.getText().toString());
                    paramHash.put("mac_address", macId);
                    Log.d(TAG, "onClick: " + macId);
                    checkLoginVolley();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The background is chosen by drawable name, saved by SettingFragment, with "main_bg2"
            // as the default. getIdentifier turns the name into a resource id for setBackGround.
            SharedPreferences sharedPref = getSharedPreferences(SettingFragment.sharedPrefName, Context.MODE_PRIVATE);
            String string = sharedPref.getString(SettingFragment.sharedPrefBackGround, "main_bg2");
            setBackGround(getResources().getIdentifier(string, "drawable", getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the drawable through Glide into a custom target. The layout shows the setting
     * background colour while loading or after a failed load, and the real drawable once it is
     * ready.
     */
    public void setBackGround(int iResId) {
        try {
            Glide.with(MainActivity.this)
                    .load(iResId)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            try {
                mainBack.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorSettingBackground));
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Only in tablet mode does this forward to Launcher.hideActionBar.
     */
    public void hideActionBar() {
        if (tabletSize) {
            Launcher.hideActionBar(MainActivity.this);
        }
    }

    /**
     * First login step: the current paramHash is sent as a JSON body, and only a "result" of
     * "success" (any case) moves on to the account login.
     */
    private void checkLoginVolley() {
        RequestQueue queue = AppFile.getRequestQueue(MainActivity.this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.loginURL, new JSONObject(paramHash),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "onResponse: " + response);
                            if (response.getString("result").equalsIgnoreCase("success")) {
                                JSONObject infoObject = response.getJSONObject("logindetails");
                                // The returned credentials go into the static Constants fields so
                                // later screens can use them. Only the username is written to
                                // preferences, for the PIN field prefill.
                                Constants.ServerUserName = infoObject.getString("username");
                                Constants.ServerPassword = infoObject.getString("password");
                                SharedPreferences USERNAMEsharedPrefs = getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE);
                                SharedPreferences.Editor USERNAMEeditor = USERNAMEsharedPrefs.edit();
                                USERNAMEeditor.putString(LOGIN_PREF_NAME, Constants.ServerUserName);
                                //commit username
                                USERNAMEeditor.commit();

                                //now org login request
                                paramHash = new HashMap<>();
                                paramHash.clear();
                                paramHash.put("username", Constants.ServerUserName);
                                paramHash.put("password", Constants.ServerPassword);
                                checkOrgLoginVolley();

                            } else {
                                cancelLoading();
                                String errorMessage = response.getString("message");
                                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing "result", "logindetails" or "message" key lands here and
                            // only hides the loading overlay, with no message to the user.
                            e.printStackTrace();
                            cancelLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error1) {
                Log.d(TAG, "Error: " + error1.getMessage());
                cancelLoading();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Second login step: the credentials are posted as form fields. The response's "user_info"
     * object decides between not found, expired and success.
     */
    private void checkOrgLoginVolley() {
        RequestQueue queue = AppFile.getRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.loginOrgURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json = null; // convert String to JSONObject
                try {
                    json = new JSONObject(response);
                    JSONObject infoObject = json.getJSONObject("user_info");
                    // The order of checks matters: "auth" equal to "0" is reported first, then a
                    // "status" of "Expired" in any case. Any other combination counts as a
                    // successful activation.
                    if (infoObject.getString("auth").equals("0")) {
                        cancelLoading();
                        Toast.makeText(MainActivity.this, "Pin Not Found...", Toast.LENGTH_LONG).show();
                    } else if (infoObject.getString("status").equalsIgnoreCase("Expired")) {
                        cancelLoading();
                        Toast.makeText(MainActivity.this, "Pin Is Expired...", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            String expiryDate = infoObject.getString("exp_date");
                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                            // exp_date is in seconds, so it is multiplied by 1000 for
                            // milliseconds. A non-numeric value throws here, leaves
                            // Constants.devExpiryDate unchanged, and the login still goes ahead.
                            cal.setTimeInMillis(Long.parseLong(expiryDate) * 1000);
                            expiryDate = DateFormat.format("dd MMM yyyy HH:mm", cal).toString();
                            Constants.devExpiryDate = expiryDate;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cancelLoading();
                        startActivity(new Intent(MainActivity.this, SecondActivationActivity.class));
                        // Finishing removes this screen from the back stack, so Back from the next
                        // screen does not return to the PIN entry.
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    cancelLoading();
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
                Log.d("mylog", "Volley error : " + error.toString());
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                // Returning null tells Volley to send no form parameters.
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<>();

                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }


                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        queue.add(sr);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroying = true;
    }

    @Override
    public boolean onKeyDown(int iKeyId, KeyEvent iEvent) {
        // The menu key asks for update info at updateURL plus the current version. The key is
        // still passed to the superclass, so its normal handling also runs.
        if (iKeyId == KeyEvent.KEYCODE_MENU) {
            //check for update
            try {
                fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(iKeyId, iEvent);
    }

    /*
             * UPDATE CODE
             * */
    AlertDialog alertDialog;
    /**
     * The APK URL from the last update response; the permission callback reads it when it starts
     * the download after the user grants access.
     */
    String updateApkUrl = "";

    /**
     * Runtime permission requests exist only from API 23 on. The answer arrives in
     * onRequestPermissionsResult under UPDATE_REQUEST_CODE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestUpdatePerms() {
        final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, UPDATE_REQUEST_CODE);
        }
    }

    /**
     * Returns true only when the app or caller holds every permission in the list, here just
     * external-storage write.
     */
    private boolean hasPermissions() {
        final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perm : perms) {
            final int res = checkCallingOrSelfPermission(perm);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A grant closes the update dialog and downloads updateApkUrl. A denial shows a toast only
        // when the system says a rationale should be shown.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (alertDialog.isShowing()) {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                }
                frontinstall = new frontInstallApplication(MainActivity.this);
                frontinstall.execute(updateApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(MainActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * The update server answers "[]" when nothing is newer. Any other body is parsed as a JSON
     * object whose "file" field is the APK URL, and the user is offered the download in a dialog.
     */
    private void fetchUpdateInfo(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // an empty array means no update is available
                        if (!response.trim().equals("[]")) {
                            try {

                                JSONObject versionInfo = new JSONObject(response);
                                updateApkUrl = versionInfo.getString("file");
                                AlertDialog.Builder builder;
                                // From API 23 the dialog uses the app's MyAlertDialogStyle theme,
                                // and below that the default theme.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                                else
                                    builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")

                                        .setCancelable(true)
                                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int id) {
                                                // With storage permission the download starts at
                                                // once. Without it the download waits for the
                                                // permission callback, which reuses updateApkUrl.
                                                if (hasPermissions()) {
                                                    if (alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                    frontinstall = new frontInstallApplication(MainActivity.this);
                                                    frontinstall.execute(updateApkUrl);
                                                } else {
                                                    requestUpdatePerms();
                                                }

                                            }
                                        }).setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog,
                                                                final int id) {
                                                if (alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }
                                            }
                                        });
                                alertDialog = builder.create();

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

        // Add the request to the RequestQueue.
        RequestQueue queue = AppFile.getRequestQueue(this);
        queue.add(stringRequest);
    }

    /**
     * Downloads the APK on a background thread and shows byte progress in a dialog. It installs
     * only a file whose signature matches this app. downloadedsize and filesize are written by
     * doInBackground and read by onProgressUpdate to label the progress bar.
     */
    static class frontInstallApplication extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context icont;
        long downloadedsize;
        long filesize;

        public frontInstallApplication(Context iContext) {
            icont = iContext;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(icont);
            dialog.setMessage("Downloading..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            // Any dismissal of the progress dialog also cancels the task. Dismissals from
            // onPostExecute or onCancelled arrive after the work has already ended.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    cancel(true);

                    Log.d(TAG, "onDismiss: called.");

                }
            });
            try {
                dialog.show();
            } catch (Exception e) {

            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... iUrl) {
            try {
                URL url = new URL(iUrl[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                // getContentLength gives -1 when the server sends no length. The task stops with
                // "shut" because the progress percentage divides by this length.
                int lenghtOfFile = c.getContentLength();

                filesize = lenghtOfFile;
                if (lenghtOfFile == -1) {
                    return "shut";
                }
                // The APK always goes to download/app.apk on external storage; an old file of that
                // name is deleted first.
                String PATH = Environment.getExternalStorageDirectory() + "/download/";
                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file, "app.apk");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;
                downloadedsize = 0;

                // Cancellation is checked before each chunk is written. Progress is a whole
                // percent of the announced length, for example 512 of 2048 bytes gives 25.
                while ((len1 = is.read(buffer)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    total += len1;
                    downloadedsize += len1;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    fos.write(buffer, 0, len1);
                }


                fos.close();
                is.close();

                // A cancelled download is never installed. A completed one that fails the
                // signature check is deleted and returns null, which shows the failure toast.
                if (!isCancelled()) {
                    if (!hasMatchingSignature(icont, outputFile)) {
                        outputFile.delete();
                        return null;
                    }
                    // From API 24 the file must be shared as a FileProvider content URI with a
                    // read grant. Older versions accept a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(icont,
                                "com.rallerel.fliptvapp.provider", new File(PATH + "app.apk")), "application/vnd.android.package-archive");
                        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        icont.startActivity(promptInstall);
                    } else {
                        Uri mUri = Uri.fromFile(new File(PATH, "app.apk"));
                        Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(mUri, "application/vnd.android.package-archive");
                        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        icont.startActivity(promptInstall);
                    }
                }
                // PATH is returned even after cancellation, and onPostExecute shows nothing for
                // it.
                return PATH;
            } catch (Exception e) {


            }
            // Any I/O or URL error ends here with null, which onPostExecute reports as a failed
            // download.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Labels the bar with readable sizes, for example "1.5 KB/3 KB" in an English locale,
            // and sets the percentage passed from doInBackground.
            dialog.setProgressNumberFormat(bytes2String(downloadedsize) + "/"
                    + bytes2String(filesize));
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String url) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (Exception e) {
                Log.d("Bala", "Exception in on post execute . " + e.getLocalizedMessage());
            }

            // A null, "null" or empty result and the "shut" marker each show the same failure
            // toast; a returned path shows nothing.
            if (url == null || url.equalsIgnoreCase("null") || url.isEmpty()) {
                Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            } else {
                if (url != null) {
                    if (url.equals("shut")) {
                        Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Accepts the APK only if it can be parsed, carries signatures, has this app's package name,
     * and its set of signatures equals that of the installed app. Any exception counts as a
     * mismatch.
     */
    private static boolean hasMatchingSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing sets ignores the order and repeats of signatures, so both packages must be
            // signed by exactly the same certificates.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picks the largest unit the size reaches and formats with at most two decimals, for example
     * 1536 bytes gives 1536 / 1024 = "1.5 KB" and 500 gives "500 Byte(s)".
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
     * Fetches a short text over HTTP and shows it in a dialog, or a "No Result Found" toast when
     * the response is empty, an HTML page or the fetch failed.
     */
    private class downloadInformationTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... iUrl) {
            try {
                URL url = new URL(iUrl[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();
                // At most 100000 bytes are kept. The loop stops when the stream ends or the buffer
                // is full, where a read asking for zero bytes returns 0.
                byte[] responseBuffer = new byte[100000];

                int totalBytesReads = 0;
                int byteReads;

                while (true) {
                    byteReads = c.getInputStream().read(responseBuffer, totalBytesReads, responseBuffer.length - totalBytesReads);
                    if (byteReads > 0) {
                        totalBytesReads = totalBytesReads + byteReads;
                    } else {
                        break;
                    }
                }
                c.disconnect();
                return new String(responseBuffer, 0, totalBytesReads);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(String res) {
            try {
                if (res != null && !res.isEmpty() && !res.toString().startsWith("<!DOCTYPE")) {
                    if (!res.isEmpty()) {
                        String cleardata = res.trim();

                        // Drops the first and last character of the trimmed text, so a body like
                        // "[abc]" is shown as abc.
                        cleardata = cleardata.substring(1, cleardata.length() - 1);

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(cleardata)

                                .setCancelable(true)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {
                                        try {
                                            if (alertDialogIp != null && alertDialogIp.isShowing()) {
                                                alertDialogIp.dismiss();
                                            }

                                        } catch (Exception ex) {
                                        }
                                    }
                                });

                        alertDialogIp = builder.create();
                        alertDialogIp.show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "No Result Found...", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.d("Bala", "exception in check if any " + e.getLocalizedMessage());
            }
        }
    }

    AlertDialog alertDialogIp;

    /**
     * Hides the loading overlay shown when the PIN was submitted. Login paths that end without
     * opening the next screen call it, and so does the success path before it opens that screen.
     */
    private void cancelLoading() {
        try {
            if (loadingLayout != null)
                loadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
