/*
 * Runs the home screen of the mobile app. It shows the clock, the date, the device id and the
 * weather, plus four tiles that open live channels, movies, series and settings. onCreate starts
 * three self-reposting Handler loops: a network wait, a watchdog and a clock refresh, and each
 * stops reposting once onDestroy sets destroying. When the network wait first sees a connection,
 * addAppsAndAdds queues Volley requests: a public IP lookup leading to a lat/lon lookup and then a
 * weather task; an update check that can download, signer-check and install an APK; and a POST of
 * device details. Callbacks pass results through instance fields and the static values in
 * Constants, so later steps read what earlier callbacks stored.
 */
package com.rallerel.fliptvapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks for the four tiles itself, and passes itself as the listener to every WeatherTask
 * it starts, so weather results come back through onPostExecuteConcluded.
 */
public class LauncherMobile extends AppCompatActivity implements Timezone.TimezoneListener, WeatherTask.WeatherTaskListener, View.OnClickListener {

    /**
     * Static and only read through getChannelListType in this class.
     */
    static String channelListType = "live";
    public static final String DATE_FORMAT = "d/M/yyyy";
    static final String TAG = "LauncherMobile";

    LinearLayout tvLayout, movieLayout, tvSerLayout, settingLayout;
    /**
     * Set in onCreate, so each newly created activity replaces the one held before.
     */
    static LauncherMobile instance;
    String macId = "";
    String serialNumber = "";
    /**
     * Written by the download task's background thread for each chunk and read in onProgressUpdate
     * to show "downloaded/total".
     */
    long downloadedsize;
    /**
     * Holds the Content-Length of the update download, or -1 when the server sends none. In that
     * case the task returns before any progress is shown.
     */
    long filesize;
    /**
     * Binary units: SPACE_MB is 1048576 and each step is 1024 times the one before. bytes2String
     * uses them both as thresholds and as divisors.
     */
    private static double SPACE_KB = 1024;
    private static double SPACE_MB = SPACE_KB * 1024;
    private static double SPACE_GB = SPACE_MB * 1024;
    private static double SPACE_TB = SPACE_GB * 1024;

    /**
     * Raw pixel size of the default display, read once in onCreate.
     */
    static int displayHeight;
    static int displayWidth;
    Thread myThread;
    TextView tempTV;
    TextView cityTV;
    TextView userId;
    ImageView iconIV;
    String message;

    /**
     * Starts getWatchDogInfoTask and then reposts itself 60000 ms later. The first run is queued 8
     * s after onCreate.
     */
    Runnable watchDog = new Runnable() {

        @Override
        public void run() {
            try {
                new getWatchDogInfoTask().execute();
                // Reposting only while not destroying ends the loop after onDestroy. A run that
                // was already queued still executes once.
                if (!destroying) {
                    Handler uiHandler = new Handler();
                    uiHandler.postDelayed(watchDog, 60000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Filled in addAppsAndAdds just before sendUserDataVolley. The request's getParams reads this
     * field later, when Volley builds the body, not when the request is queued.
     */
    HashMap<String, String> paramHash;

    /**
     * Rewrites the date (full weekday, unpadded day, full month name, four-digit year) and the
     * 24-hour time, then reposts itself every 20000 ms. The time shown can therefore lag the real
     * minute by up to 20 s.
     */
    Runnable setDateTime = new Runnable() {

        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("EEEE, d MMMM yyyy");
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                showDate.setText(df.format(c.getTime()));
                showTime.setText(df1.format(c.getTime()));
                if (!destroying) {
                    Handler uiHandler = new Handler();
                    uiHandler.postDelayed(setDateTime, 20000);
                }

            } catch (Exception d) {
                Log.d("HomeLog", "Exception in setTime");
            }
        }
    };

    TextView showTime, showDate, centiSign;
    TextView notifyMessage, messageTextOnly;
    String appDomain;
    boolean messageUpdated;
    long lastShowingNumber;
    boolean isShowingNumber;

    AppLocationService appLocationService;
    /**
     * Polls every 1.2 s while no network is connected and the activity is alive. Once a
     * connection is seen, it runs addAppsAndAdds one time and stops rescheduling.
     */
    Runnable changeMainScreen = new Runnable() {

        @Override
        public void run() {
            Boolean isInternetPresent = isConnectingToInternet(getApplication());
            // If the activity is destroyed while still offline, the loop ends without ever calling
            // addAppsAndAdds.
            if (!isInternetPresent && !destroying) {
                Handler uiHandler = new Handler();
                uiHandler.postDelayed(changeMainScreen, 1200);
            }
            if(isInternetPresent){
             addAppsAndAdds();
            }
        }
    };

    AlertDialog alertDialog;
    /**
     * Links the storage-permission request made in requestUpdatePerms to its case in
     * onRequestPermissionsResult.
     */
    private static final int UPDATE_REQUEST_CODE = 4123;
    /**
     * Written only by setConnecting, which also clears isConnectRead.
     */
    boolean isConnecting;

    @SuppressLint("ServiceCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else, so getInstance returns this activity even while the
        // rest of onCreate is still running.
        setInstance(this);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version name becomes part of deviceInfo and the update URL. If the package
            // lookup fails, the previous value in Constants is kept.
            Constants.softwareVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        setContentView(R.layout.activity_launcher_mobile);
        notifyMessage = (TextView)findViewById(R.id.coming_msg);
        messageTextOnly = (TextView) findViewById(R.id.message_text_only);

        // favourite channels info is sent only once
        SharedPreferences prefOnce = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The flag is written right after the task is queued, whatever the task's outcome, so a
        // first attempt that fails is not repeated on later launches.
        String chOnceString = prefOnce.getString("chonce","");
        if(!chOnceString.equals("good")){
            new sendFavChannelsInfoTask().execute("");

            SharedPreferences.Editor ed = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
            ed.putString("chonce","good");
            ed.commit();
        }


        Log.d("HomeLog", "oncreate");

        // Full screen with the screen kept on, since this activity serves as a home screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Display getOrient = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        displayHeight = getOrient.getHeight();
        displayWidth = getOrient.getWidth();

        try {
            // Joins version, SDK level, the literal "vod" and the device model with underscores;
            // on SDK 23 the middle part reads "_23_vod_".
            deviceInfo = Constants.softwareVersion + "_" + Build.VERSION.SDK_INT + "_" + "vod_" + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Calendar c = Calendar.getInstance();
            // The spaced formats ("HH : mm", "dd - MM - yyyy") are captured once here. The
            // user-data POST therefore carries the time the activity was created, not the time it
            // is sent.
            SimpleDateFormat df = new SimpleDateFormat("HH : mm");
            SimpleDateFormat df2 = new SimpleDateFormat("dd - MM - yyyy");
            marketTime = df.format(c.getTime());
            marketDate = df2.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
        movieLayout = (LinearLayout) findViewById(R.id.movie_layout);
        tvSerLayout = (LinearLayout) findViewById(R.id.tvser_layout);
        settingLayout = (LinearLayout) findViewById(R.id.sett_layout);
        // All four tiles route to onClick, which tells them apart by view id.
        tvLayout.setOnClickListener(this);
        movieLayout.setOnClickListener(this);
        tvSerLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        // Reset to false so that the three Handler loops queued below keep reposting.
        destroying = false;
        // Reset each time this activity is created.
        Constants.checkServerAdded = false;

        showTime = (TextView) findViewById(R.id.time);
        showDate = (TextView) findViewById(R.id.date);
        iconIV = (ImageView) findViewById(R.id.weather_icon);
        tempTV = (TextView) findViewById(R.id.weather_temp);
        cityTV = (TextView) findViewById(R.id.city);
        centiSign = (TextView)findViewById(R.id.centi_sign);
        userId = (TextView)findViewById(R.id.dev_id);

        try {
            // As MainActivity does: the first address NetworkUtility reports.
            macId = NetworkUtility.getMacAddresses(this)[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows an empty string when the MAC lookup above failed or returned no entries.
        userId.setText(macId);

        // Fills the clock right away, because the first run of setDateTime is delayed by 20 s.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("EEEE, d MMMM yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
        showDate.setText(df.format(c.getTime()));
        showTime.setText(df1.format(c.getTime()));

        loadApps();

            new getAccountInfoTask().execute();

        // Staggered starts: the network check at 1.5 s, the watchdog at 8 s and the clock refresh
        // at 20 s.
        new Handler().postDelayed(changeMainScreen, 1500);
        new Handler().postDelayed(watchDog, 8000);
        new Handler().postDelayed(setDateTime, 20000);

        ServerDatabase.createInstance(this);
        ServerDatabase.getInstance().getServers();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {

                // True when either the status bar or the navigation bar has become visible again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    // the delayed task does nothing
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Clears both message views each time the activity is paused, so no old message is
            // still visible when it returns.
            if (notifyMessage != null && messageTextOnly != null) {
                notifyMessage.setText("");
                messageTextOnly.setText("");
            }
        } catch (Exception e) {
        }
    }


    public class getWatchDogInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... prm) {

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    public class getAccountInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... prm) {

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    public class sendConfirmationInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... prm) {

            return "";
        }

    }


    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... moviename) {

            return "";
        }

    }


    /**
     * Fetches a JSON object and writes its "info", "email" and "phone" strings into the footer
     * views. A missing key throws, which leaves that view and all later ones unchanged.
     */
    private void getMainScreenInfoVolley(String urlLink) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlLink,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            TextView scrollInfoTxt = (TextView) findViewById(R.id.scrollInfoTxt);
                            // A marquee TextView only scrolls while selected, so this keeps the
                            // info line moving without focus.
                            scrollInfoTxt.setSelected(true);

                            TextView e_mail = (TextView) findViewById(R.id.email_con);
                            TextView mobile = (TextView) findViewById(R.id.phone_con);

                            scrollInfoTxt.setText(response.getString("info"));
                            e_mail.setText(response.getString("email"));
                            mobile.setText(response.getString("phone"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }
        );

        // Every call goes through the app-wide request queue.
        RequestQueue queue = AppFile.getRequestQueue(this);
        queue.add(jsonObjectRequest);
    }

    public static void setInstance(LauncherMobile instance) {
        LauncherMobile.instance = instance;
    }

    public static LauncherMobile getInstance() {
        return instance;
    }

    public static String getChannelListType() {
        return channelListType;
    }

    /**
     * Queues three independent requests: the IP-to-weather chain, the update check and the
     * user-data POST. Volley may complete them in any order, so none of them depends on another's
     * result.
     */
    public void addAppsAndAdds() {



            try {
                fetchPublicIpFromSourceOneVolley(Constants.fetchPublicIpFromFirstSource);
                // The installed version name is appended to the update URL, so the server can
                // decide whether a newer build exists.
                fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);

                    try {
                        // A new map on each call. It must be complete before sendUserDataVolley,
                        // because getParams reads the field and not a copy taken at queue time.
                        paramHash = new HashMap<>();
                        paramHash.put("macid", macId);
                        paramHash.put("date", marketDate);
                        paramHash.put("time", marketTime);
                        paramHash.put("deviceinfo", deviceInfo);
                        sendUserDataVolley();
                    } catch (Exception ar) {
                        ar.printStackTrace();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }


    String updateApkUrl = "";
    String deviceInfo = "";
    String marketTime = "";
    String marketDate = "";


    /**
     * Posts paramHash as form fields. The response body is ignored apart from a log line.
     */
    private void sendUserDataVolley() {
        StringRequest monitorAdView = new StringRequest(Request.Method.POST, Constants.sendUserInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("mylog", "Final Response: ");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returning null makes Volley send the POST with no form body.
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                // Copies the current entries into a new map, so the body matches paramHash as it
                // stands when Volley asks for it.
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));

                }
                return params;
            }
        };

        RequestQueue queue = AppFile.getRequestQueue(LauncherMobile.this);

        queue.add(monitorAdView);
    }

    /**
     * The download currently running, if any. The progress dialog's dismiss listener uses it to
     * cancel the task.
     */
    private frontInstallApplication frontinstall = null;

    /**
     * Downloads the update APK with a progress dialog, checks its signer and opens the system
     * installer. doInBackground returns null on any failure or signer mismatch, "shut" when the
     * size is unknown, and the folder path otherwise.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;

        public frontInstallApplication(Context cxt) {
            context = cxt;
        }

        @Override
        protected void onPreExecute() {
            // Determinate 0 to 100 bar that the back button cannot close, so only the task's own
            // dismiss calls or the listener end it.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Downloading..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            // Any dismissal, including the normal one in onPostExecute, calls cancel(true). Once
            // the task has finished, AsyncTask ignores that cancel.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    if (frontinstall != null)
                        frontinstall.cancel(true);
                    Log.d("LauncherMobile", "onDismiss: called.");
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                int lenghtOfFile = c.getContentLength();
                filesize = lenghtOfFile;
                // The percentage below divides by this length, so a download without
                // Content-Length is refused with "shut".
                if (lenghtOfFile == -1) {
                    return "shut";
                }


                String PATH = Environment.getExternalStorageDirectory() + "/download/";
                File file = new File(PATH);
                file.mkdirs();

                // Always the same file name in the shared download folder. Any earlier copy is
                // removed before writing.
                String fileName = "app.apk";
                File outputFile = new File(file, fileName);
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;
                downloadedsize = 0;
                // The loop stops on end of stream or on cancellation. A cancelled download leaves
                // a partial file.
                while ((len1 = is.read(buffer)) != -1 && !isCancelled()) {
                    total += len1;
                    downloadedsize += len1;
                    // total*100 is computed as a long before the int cast, so large files do not
                    // overflow: 512000 of 1024000 bytes gives "50".
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                // Skipped when cancelled. On a signer mismatch the file is deleted and null leads
                // onPostExecute to show the failure toast.
                if (!isCancelled() && !matchesInstalledSigner(outputFile)) {
                    outputFile.delete();
                    return null;
                }
                Uri uri = null;
                Intent intenttoinstall;
                // A cancelled task returns the path without opening the installer.
                if (!isCancelled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intenttoinstall = new Intent(Intent.ACTION_VIEW);
                        uri = FileProvider.getUriForFile(LauncherMobile.this,
                                "com.rallerel.fliptvapp.provider", new File(PATH + "app.apk"));
                        intenttoinstall.setDataAndType(uri, "application/vnd.android.package-archive");
                        intenttoinstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Lets the installer read the content Uri, which it could not open without
                        // this grant.
                        intenttoinstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intenttoinstall);
                    } else {
                        // Before API 24 a plain file Uri to the same app.apk is accepted.
                        uri = Uri.fromFile(new File(PATH, fileName));
                        intenttoinstall = new Intent(Intent.ACTION_VIEW);
                        intenttoinstall.setDataAndType(uri, "application/vnd.android.package-archive");
                        intenttoinstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intenttoinstall);
                    }

                } else {
                    return PATH;
                }
                return PATH;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Log.d("HomeLog", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Shows sizes such as "500 KB/1,000 KB" for 512000 of 1024000 bytes. Digit grouping
            // follows the default locale.
            dialog.setProgressNumberFormat(bytes2String(downloadedsize) + "/" + bytes2String(filesize));
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String PATH) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                Log.d("HomeLog", "Exception in on post execute . " + e.getLocalizedMessage());
            }
            // null covers both exceptions and signer mismatch. A successful path reaches neither
            // toast.
            if (PATH == null || PATH.equalsIgnoreCase("null") || PATH.isEmpty()){
                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            }
            if (PATH != null && PATH.equals("shut")) {
                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accepts the archive only if it has the same package name as this app and exactly the same
     * set of signing certificates. Any missing piece returns false.
     */
    private boolean matchesInstalledSigner(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // Comparing the certificates as sets ignores their order but needs every certificate
            // to appear in both.
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A reply of "[]" (after trimming) means no update is available and nothing is shown. Any
     * other reply must be JSON with a "file" URL, which is stored in updateApkUrl for the dialog
     * and for the permission callback.
     */
    private void fetchUpdateInfo(String urlLink) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.trim().equals("[]")) {
                            try {
                                JSONObject fetchjObj = new JSONObject(response);
                                updateApkUrl = fetchjObj.getString("file");
                                AlertDialog.Builder alertup;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    alertup = new AlertDialog.Builder(LauncherMobile.this, R.style.MyAlertDialogStyle);
                                } else {
                                    alertup = new AlertDialog.Builder(LauncherMobile.this);
                                }
                                alertup.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                        .setCancelable(true)

                                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                                // Without storage permission the download waits for
                                                // onRequestPermissionsResult, which starts it with
                                                // the same updateApkUrl.
                                                if (hasPermissions()) {
                                                    // alertDialog is assigned when the dialog is
                                                    // created, before either button can be pressed, so
                                                    // it is set here.
                                                    if (alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                    frontinstall = new frontInstallApplication(LauncherMobile.this);
                                                    frontinstall.execute(updateApkUrl);

                                                } else {
                                                    requestUpdatePerms();
                                                }

                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                if (alertDialog.isShowing())
                                                    alertDialog.dismiss();
                                            }
                                        });
                                // Kept in a field so the button handlers and
                                // onRequestPermissionsResult can dismiss it. A later update
                                // response replaces it.
                                alertDialog = alertup.create();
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
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                    }
                }
        );

        RequestQueue requestQueue = AppFile.getRequestQueue(LauncherMobile.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Picks the largest unit the size reaches and keeps at most two decimals: 500 gives "500
     * Byte(s)", 1536 gives "1.5 KB", 1293942 gives "1.23 MB".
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
            // If formatting throws, the raw byte count is returned instead.
            return sizeInBytes + " Byte(s)";
        }
    }


    /**
     * Below API 23 nothing is requested, because runtime permissions do not exist there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestUpdatePerms() {
        String[] permissions = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE


        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, UPDATE_REQUEST_CODE);
        }
    }

    /**
     * Returns false as soon as one listed permission is not granted. With a single entry, that
     * means the storage write permission alone decides.
     */
    private boolean hasPermissions() {
        String[] permissions = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE


        };
        for (String perms : permissions) {
            if (checkCallingOrSelfPermission(perms) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case UPDATE_REQUEST_CODE: {
                // An empty result array, which happens when the request is interrupted, counts as
                // denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    frontinstall = new frontInstallApplication(LauncherMobile.this);
                    // Same start as the dialog's Update button, using the URL saved when the
                    // update reply arrived.
                    frontinstall.execute(updateApkUrl);

                } else {
                    // The toast appears only while the system would still show a rationale, that
                    // is, when the user denied without choosing not to be asked again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }


    /**
     * Step one of the weather chain. The plain-text reply is taken as the public IP. If this
     * source fails, the second source is tried once.
     */
    private void fetchPublicIpFromSourceOneVolley(String urlLink) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The trimmed IP is appended directly to the geolocation URL.
                            fetchLogLatVolley(Constants.fetchLogLatUrl + response.trim());
                        } catch (Exception e) {
                            Log.d("HomeLog", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        fetchPublicIpFromSourceTwoVolley(Constants.fetchPublicIpFromSecondSource);
                    }
                }
        );

        RequestQueue requestQueue = AppFile.getRequestQueue(LauncherMobile.this);
        requestQueue.add(stringRequest);
    }


    /**
     * Fallback source. Its own errors are ignored, so if both sources fail no weather is fetched.
     */
    private void fetchPublicIpFromSourceTwoVolley(String urlLink) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            fetchLogLatVolley(Constants.fetchLogLatUrl + response.trim());
                        } catch (Exception e) {
                            Log.d("HomeLog", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        RequestQueue requestQueue = AppFile.getRequestQueue(LauncherMobile.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Stores the "lat" and "lon" strings in Constants, where displayWeather reads them, and then
     * triggers displayWeather through CountDownRunner.
     */
    private void fetchLogLatVolley(String urlLink) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                urlLink, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Constants.latitude = response.getString("lat");
                            Constants.longitude = response.getString("lon");

                            Runnable r = new CountDownRunner();
                            // The new thread only calls doWork, which posts back to the UI thread,
                            // so the weather request starts from the UI thread.
                            myThread = null;
                            myThread = new Thread(r);
                            myThread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d("LauncherMobile", "onErrorResponse: fetchLogLatVolley");
                    }
                }
        );

        RequestQueue requestQueue = AppFile.getRequestQueue(LauncherMobile.this);
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Runs displayWeather on the UI thread. An exception there is only logged.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    displayWeather(LauncherMobile.this);
                } catch (Exception u) {
                    Log.d("HomeLog", "Exception in dowork" + u.getLocalizedMessage());
                }
            }
        });
    }

    class CountDownRunner implements Runnable {

        public void run() {
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A null result is ignored. Otherwise the raw JSON is cached in Constants.weatherObj and the
     * views are updated on the UI thread, whichever thread calls this.
     */
    @Override
    public void onPostExecuteConcluded(String result) {

        if (result != null) {
            Constants.weatherObj = result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateWeatherResult(result);
                }
            });
        }
    }

    @Override
    public void onPreExecuteConcluded() {
    }

    @Override
    public void onBeforeConcluded() {
    }

    @Override
    public void onAfterConcluded(String result) {
    }

    /**
     * On API 23 and above, it builds the weather URL from the IP-based coordinates. Below 23, it
     * uses a fix from AppLocationService when GPS is enabled and one is available, and otherwise
     * falls back to the IP-based coordinates. Every branch builds weatherURL +
     * "lat=..&lon=..&APPID=.." and starts a new WeatherTask with this activity as listener.
     */
    public void displayWeather(Context context) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            try {
                String lat = Constants.latitude; // latitude
                String lon = Constants.longitude; // longitude
                String weather_url = Constants.weatherURL + "lat=" + lat + "&lon=" + lon
                        + "&APPID=" + Constants.APPID;

                Log.d("LauncherMobile", "displayWeather: ");

                WeatherTask  weatherTask = new WeatherTask();
                weatherTask.setListener(this);
                weatherTask.execute(new String[]{weather_url});
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {

            if (displayGpsStatus()) {
                Log.d("HomeLog", "in if of display weather");
                try {
                    appLocationService = new AppLocationService(
                            context);
                    Location nwLocation = appLocationService
                            .getLocation();

                    if (nwLocation != null) {
                        double latitude = nwLocation.getLatitude();
                        double longitude = nwLocation.getLongitude();
                        // The doubles become strings by concatenation, so 12.5 is sent as "12.5".
                        String lat = latitude + ""; // latitude
                        String lon = longitude + ""; // longitude
                        String weather_url = Constants.weatherURL + "lat=" + lat + "&lon=" + lon
                                + "&APPID=" + Constants.APPID;

                        WeatherTask  weatherTask = new WeatherTask();
                        weatherTask.setListener(this);
                        weatherTask.execute(new String[]{weather_url});
                    } else {
                        Log.d("HomeLog", "in inner else of display weather");
                        try {
                        String lat = Constants.latitude; // latitude
                        String lon = Constants.longitude; // longitude
                        String weather_url = Constants.weatherURL + "lat=" + lat + "&lon=" + lon
                                + "&APPID=" + Constants.APPID;

                        WeatherTask  weatherTask = new WeatherTask();
                        weatherTask.setListener(this);
                        weatherTask.execute(new String[]{weather_url});
                    }   catch(Exception e){
                    }
                    }

                } catch (Exception q) {
                    q.printStackTrace();
                    Log.d("HomeLog", "Exception in display weather in if");

                }
            } else {

                Log.d("HomeLog", "in else of display weather");

                try {
                    String lat = Constants.latitude; // latitude
                    String lon = Constants.longitude; // longitude
                    String weather_url = Constants.weatherURL + "lat=" + lat + "&lon=" + lon
                            + "&APPID=" + Constants.APPID;

                    WeatherTask  weatherTask = new WeatherTask();
                    weatherTask.setListener(this);
                    weatherTask.execute(new String[]{weather_url});
                } catch (Exception e) {
                    Log.d("HomeLog", "Exception in display weather in else");
                }

            }
        }
    }

    public void updateWeatherResult(final String json) {
        try {
            Log.d("HomeLog", "in update weather " + json);
            JSONObject jsonObject = new JSONObject(json);
            // A null "location" leaves all weather views as they were.
            if(jsonObject.isNull("location")){

            }else{
                Log.d("HomeLog", "in update weather end " + jsonObject.get("location"));
                centiSign.setText("\u00B0C");
                // The casts need string values. A numeric JSON value throws, and the exception is
                // logged below.
                tempTV.setText((String) jsonObject.get("current_temp"));
                cityTV.setText((String) jsonObject.get("location"));

                Resources res = getBaseContext().getResources();
                // The icon is found by name: imageCode "10" looks up drawable "a10". getIdentifier
                // returns 0 when no such drawable exists, and then the current icon stays.
                String mDrawableName = "a" + (String) jsonObject.get("imageCode");
                int resID = getResources().getIdentifier(mDrawableName, "drawable", getPackageName());
                if (resID != 0) {
                    Drawable drawable = res.getDrawable(resID);
                    iconIV.setImageDrawable(drawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HomeLog", "exception in update weather " + e.getLocalizedMessage());
        }
    }


    /**
     * Holds placeholder entries whose packageName is only a label for a home section, not a real
     * package.
     */
    private List<ResolveInfo> homeApps = new LinkedList<ResolveInfo>();


    private void loadApps() {
        // Cleared first, so calling loadApps again still leaves exactly four entries, in the order
        // live, vod, tvseries, settings.
        homeApps.clear();
        ResolveInfo res  = new ResolveInfo();
        res.activityInfo = new ActivityInfo();
        res.activityInfo.packageName = "live";
        homeApps.add(res);

        res  = new ResolveInfo();
        res.activityInfo = new ActivityInfo();
        res.activityInfo.packageName = "vod";
        homeApps.add(res);

        res  = new ResolveInfo();
        res.activityInfo = new ActivityInfo();
        res.activityInfo.packageName = "tvseries";
        homeApps.add(res);

        res  = new ResolveInfo();
        res.activityInfo = new ActivityInfo();
        res.activityInfo.packageName = "settings";
        homeApps.add(res);



    }

    int getDomainErrorCount = 0;
    StringBuffer chNumber = new StringBuffer();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Pressing power is only logged. Every key still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            Log.d(TAG, "============ POWER button pressed ===========");
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Starts true and is cleared by setConnecting.
     */
    boolean isConnectRead = true;


    /**
     * Read by all three Handler loops before they repost.
     */
    boolean destroying = false;


    /**
     * Returns whether the GPS location provider is enabled in secure settings. Only the pre-API-23
     * branch of displayWeather uses it.
     */
    public Boolean displayGpsStatus() {
        ContentResolver contentResolver = getBaseContext()
                .getContentResolver();
        boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(
                contentResolver, LocationManager.GPS_PROVIDER);

        if (gpsStatus) {
            return true;

        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy. Callbacks already queued are not removed: each runs one last
        // time and then stops reposting.
        destroying = true;
        Log.d("HomeLog", "in ondestory of home");

    }

    /**
     * Stores the flag and marks it as not yet read by clearing isConnectRead.
     */
    public void setConnecting(boolean set) {
        isConnecting = set;
        isConnectRead = false;
    }

    void loadMovies() {
        Intent i = new Intent(LauncherMobile.this, MoviesActivity.class);
        // All screens opened from here use request code 0, and onActivityResult ignores whatever
        // they return.
        startActivityForResult(i, 0);
    }


    void loadSeries() {
        startActivityForResult(new Intent(LauncherMobile.this, MoviesOneActivity.class), 0);
    }

    void loadChannels() {
        startActivityForResult(new Intent(LauncherMobile.this, ChannelsOneActivity.class), 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * True if any network reports CONNECTED. With no connectivity service or no network list, it
     * returns false.
     */
    public static boolean isConnectingToInternet(Context con) {
        ConnectivityManager connectivity = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Checked on every click, but only the movie, channel and series tiles need it. Settings
        // opens even when offline.
        Boolean netWorkAvailable = isConnectingToInternet(this.getApplication());
        if (i == R.id.movie_layout) {
            if (netWorkAvailable)
                loadMovies();
            else
                Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
        } else if (i == R.id.sett_layout) {
            Intent settings = new Intent(LauncherMobile.this, SettingActivity.class);
            startActivityForResult(settings, 0);
        } else if (i == R.id.tv_layout) {
            if (netWorkAvailable)
                loadChannels();
            else
                Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
        } else if (i == R.id.tvser_layout) {
            if (netWorkAvailable)
                loadSeries();
            else
                Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
        }
    }

}
