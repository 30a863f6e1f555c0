/*
 * Runs the home screen of a TV launcher: clock, weather, an ad and contact panel, and eight tiles
 * that open other screens or apps. onCreate does a one-time wipe of app files guarded by a
 * preference, hides the system bars, wires the tiles and starts two Handler loops: a clock refresh
 * every 20 s and a connectivity poll. When the poll finds a network, addAppsAndAdds starts two
 * things in parallel: an update check, and a Volley chain that goes public IP, then coordinates,
 * then a WeatherTask whose result comes back through onPostExecuteConcluded. The static instance
 * and screen size let static callers reach the live activity.
 */
package com.rallerel.fliptvapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Launcher extends AppCompatActivity implements Timezone.TimezoneListener, WeatherTask.WeatherTaskListener, View.OnClickListener{
	String applicationName = null;
	boolean isInstalled = false;
	ArrayList<String> appNames = new ArrayList<String>();
	HashMap<String,String> pkgnames = new HashMap<String, String>();
	static final String TAG = "Launcher";

	TextView showTime,showDate;

	TextView cityTV;//To display the City which it belongs.
	TextView weatherTV;//To display the weather of the particular city
	TextView tempTV;//To display the Temprature of the particular city
	ImageView iconIV;//To display the weather icon or graphic according to the weather current situation

	/**Temperature unit sign*/
	TextView centiSign;

	/**Display large rectangular ad*/
	ImageView addLargeImageView;

	/**Display Update alert dialog*/
	AlertDialog alertDialog;

	/**Display user ID of server*/
	TextView userId;
	boolean deviceFlag;
	boolean flag1;
	public static final String DATE_FORMAT = "d/M/yyyy";
	/**
	 * Set by the first back press and cleared by a delayed task 3 s later; a second press while it
	 * is true finishes the activity.
	 */
	private Boolean exit = false;
	/**
	 * Refreshes the clock views and re-posts itself every 20 s, so the shown minute can lag real
	 * time by up to 20 s.
	 */
	Runnable setDateTime = new Runnable() {
		public void run() {
			try {
				final String dateFormat = "EEEE, d MMMM yyyy";
				Calendar cl = Calendar.getInstance();
				SimpleDateFormat year = new SimpleDateFormat(dateFormat);
	            SimpleDateFormat tym = new SimpleDateFormat("HH:mm");
				showDate.setText(year.format(cl.getTime()));
				showTime.setText(tym.format(cl.getTime()));
				// Without this check the loop would keep posting and touching views after
				// onDestroy has set destroying.
				if(!destroying)
					new Handler().postDelayed(setDateTime, 20 * 1000);
			}catch (Exception e) {
				Log.d("Bala","Exception in setTime");
			}
		}
	};
	/**
	 * Holds only the most recent weather-start thread; each lat/lon response replaces it.
	 */
	Thread myThread;
	/**
	 * Polls every 1.2 s until a network is connected, then runs addAppsAndAdds once, as
	 * LauncherMobile does.
	 */
	Runnable changeMainScreen = new Runnable() {
		public void run() {
			if (LauncherMobile.isConnectingToInternet(getApplication())) {
				addAppsAndAdds();
			} else {
				new Handler().postDelayed(changeMainScreen, 1200);
			}
		}
	};
	LinearLayout tvLayout;
	LinearLayout tvSerLayout;
	LinearLayout movieLayout;
	LinearLayout vodStuLayout;
	LinearLayout youLayout;
	LinearLayout appsLayout;
	LinearLayout catchLayout;
	LinearLayout settingLayout;
	/**
	 * Set in onCreate to the most recently created Launcher and read through getInstance by static
	 * helpers such as changeNetworkImage.
	 */
	static Launcher instance;
	static Launcher currentInstance;
	/**
	 * Returned by getChannelListType; nothing in this class reassigns it.
	 */
	static String channelListType = "live";
	AppLocationService appLocationService;
	/**
	 * Filled from the update response and read by both the Update button and
	 * onRequestPermissionsResult, so the download URL survives the permission round trip.
	 */
	String updateApkUrl = "";
	/**
	 * Reset in onCreate and set in onDestroy; setDateTime reads it before re-posting.
	 */
	boolean destroying = false;

	/**
	 * Captured in onCreate from the default display and static so other screens can read them
	 * without a Launcher reference; both are zero until the first onCreate.
	 */
	static int displayWidth,displayHeight;
	public static void hideActionBar(Activity activity) {

		
		// LAYOUT_STABLE and LAYOUT_FULLSCREEN make content lay out as if the bars were absent, so
		// it does not jump when the bars hide or reappear.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_FULLSCREEN);
	    final ActionBar ab = activity.getActionBar();
	    if (ab != null) {
	        ab.hide();
	    }
	}
	
	public static int getScreenWidth(){
		return displayWidth;
	}
	public static int getScreenHeight(){
		return displayHeight;
	}
	
	/**
	 * Shows the connection kind ("wifi", "eth" or "none") as the net_ image on the home screen.
	 */
	public static void changeNetworkImage(String uri){
		// The null checks make this a no-op if no Launcher has been created yet or its views are
		// not bound.
		Launcher home = getInstance();
		if (home != null && home.networkImage != null) {
			// The name is built as "net_" plus the argument, so "wifi" looks up the drawable
			// net_wifi.
			home.networkImage.setImageResource(home.getResources().getIdentifier("net_" + uri, "drawable", home.getPackageName()));
		}
	}
	ImageView networkImage;
	/**
	 * Registered in onCreate for CONNECTIVITY_ACTION and unregistered in onDestroy; the two calls
	 * must stay paired.
	 */
	NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
	@SuppressLint("ServiceCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settingsnew = getSharedPreferences("Preferences",Context.MODE_PRIVATE);
		String isDelete = settingsnew.getString("once","");
		// Until the "once" key holds "good", the files directory and the cache are wiped; the
		// marker written below makes later launches skip this.
		if(!isDelete.equals("good")){
			File dire = new File(getFilesDir().getAbsolutePath());
			if(dire.exists()){
				// listFiles is not recursive, so only plain files and empty folders directly under
				// the files directory are removed here, unlike deleteCache.
				File[] fileName = dire.listFiles();
				if(fileName!=null)
				for(int i=0;i<fileName.length;i++){
					fileName[i].delete();
				}
			}
			deleteCache(this);
			SharedPreferences.Editor editr = 
				getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
			editr.putString("once","good");
			// commit writes synchronously, so the marker is stored before the rest of onCreate
			// runs.
			editr.commit();
		}
		// Published before any view is bound; changeNetworkImage checks its view for null for this
		// reason.
		setInstance(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// hideActionBar below adds the layout flags to this hiding on API 21 and up.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		
		try {
			// Must be set before deviceInfo is built below, which reads it; on
			// NameNotFoundException it keeps whatever value it had.
			Constants.softwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		setContentView(R.layout.activity_newhome);

		// Below Lollipop only the flags set above apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			hideActionBar(this);
		}
		
		//get display metrics
		WindowManager wm;
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Read once per onCreate, so the values are not refreshed on their own when the display
		// changes.
		displayHeight = wm.getDefaultDisplay().getHeight();
		displayWidth = wm.getDefaultDisplay().getWidth();
		
		
		try{
			String model = Build.MODEL;
			String android = "" + Build.VERSION.SDK_INT;
			String pin = "pin";
			// With softwareVersion "V", SDK 23 and model "M" this gives "V_23_pin_M", later sent
			// as the deviceinfo parameter.
			deviceInfo = Constants.softwareVersion+"_"+android+"_"+pin+"_"+model;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try{
			Calendar cl = Calendar.getInstance();
			// The launch time and date are captured once with spaced separators, apart from the
			// clock formats, and copied into paramHash as time and date.
			SimpleDateFormat tym = new SimpleDateFormat("HH : mm");
			SimpleDateFormat year = new SimpleDateFormat("dd - MM - yyyy");
			marketTime = tym.format(cl.getTime());
			marketDate = year.format(cl.getTime());
		}catch (Exception e) {
			e.printStackTrace();
		}

		
		// Each tile sends its clicks to onClick, which switches on the view id.
		tvLayout = (LinearLayout)findViewById(R.id.tv_layout);
		movieLayout = (LinearLayout)findViewById(R.id.movie_layout);
		tvSerLayout = (LinearLayout)findViewById(R.id.tvser_layout);
		vodStuLayout = (LinearLayout)findViewById(R.id.vodstu_layout);
		youLayout = (LinearLayout)findViewById(R.id.you_layout);
		appsLayout = (LinearLayout)findViewById(R.id.apps_layout);
		settingLayout = (LinearLayout)findViewById(R.id.sett_layout);
		catchLayout=(LinearLayout)findViewById(R.id.catch_layout);
		tvLayout.setOnClickListener(this);
		movieLayout.setOnClickListener(this);
		tvSerLayout.setOnClickListener(this);
		vodStuLayout.setOnClickListener(this);
		youLayout.setOnClickListener(this);
		appsLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		catchLayout.setOnClickListener(this);
		// wrap focus around between the first and last boxes
		tvLayout.setNextFocusLeftId(R.id.sett_layout);
		settingLayout.setNextFocusRightId(R.id.tv_layout);

		destroying = false;
		Constants.checkServerAdded = false;
		// date and time views
		showTime = (TextView) findViewById(R.id.time);
		showDate = (TextView) findViewById(R.id.date);
		// weather views
		iconIV =  (ImageView)findViewById(R.id.weather_icon);
		tempTV =  (TextView)findViewById(R.id.weather_temp);
		cityTV = (TextView)findViewById(R.id.city);
		weatherTV = (TextView)findViewById(R.id.weather_con);
		centiSign = (TextView)findViewById(R.id.centi_sign);
		addLargeImageView = (ImageView) findViewById(R.id.addsimage);
		networkImage = (ImageView) findViewById(R.id.network_image);
		// Unregistered in onDestroy; the receiver updates the network icon through
		// changeNetworkImage.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		userId = (TextView)findViewById(R.id.dev_id);
		// Shows the user name held at creation; the same value is sent as macid.
		userId.setText(Constants.ServerUserName);

		// Fills the clock at once, because setDateTime first runs only after 20 s.
		Calendar cl = Calendar.getInstance();
		SimpleDateFormat year = new SimpleDateFormat("EEEE, d MMMM yyyy");
		SimpleDateFormat tym = new SimpleDateFormat("HH:mm");
		showDate.setText(year.format(cl.getTime()));
		showTime.setText(tym.format(cl.getTime()));
		loadApps();
		// Network polling starts 1.5 s after launch and, per changeMainScreen, retries every 1.2 s
		// until connected.
		new Handler().postDelayed(changeMainScreen, 1500);
		new Handler().postDelayed(setDateTime, 20 * 1000);

	    // createInstance must run before getInstance, or there is no database object to load
	    // servers from.
	    ServerDatabase.createInstance(this);
	    ServerDatabase.getInstance().getServers();

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
				(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// Detect when the navigation bar or the status bar is shown again
						if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ||
								(visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							// wait 2 seconds, then hide the bars again
							new Handler().postDelayed(new Runnable() {
								@SuppressLint("NewApi")
								@Override
								public void run() {
									// Below Lollipop nothing hides the bars again once the user
									// has revealed them.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										hideActionBar(Launcher.this);
									}
								}
							}, 2000);
						}
					}
				});
	}
	
	/**
	 * A press at 0 s shows the toast; a second press before 3 s finishes the activity; after 3 s
	 * the flag resets and the next press only shows the toast again.
	 */
	@Override
	public void onBackPressed() {
		if (exit) {
			finish();
		} else {
			Toast.makeText(this, "Please press back button again to Exit."  , Toast.LENGTH_SHORT).show();
			exit = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exit = false;
				}
			}, 3 * 1000);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Boolean isConnected = true;
		switch (id){
		case R.id.tv_layout:
			if(isConnected)
				startActivity(new Intent(this, ChannelsOneActivity.class));
			else
				Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
			break;
		case R.id.movie_layout:
			if(isConnected){
				startActivity(new Intent(this, MoviesActivity.class));
			}
			else
				Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
			break;
		case R.id.tvser_layout:
			if(isConnected){
				startActivity(new Intent(this, MoviesOneActivity.class));
			}
			else
				Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
			break;


		case R.id.you_layout:
			// Opens the first launcher app whose package starts with this prefix; nothing happens
			// if none is installed.
			installExternalApp("com.google.android.youtube", "YouTube");
			break;
		case R.id.apps_layout:
			// Started for a result so that onActivityResult re-hides the system bars when the user
			// comes back.
			startActivityForResult(new Intent(this, AppInstallListNewActivity.class), 0);
			break;
		case R.id.sett_layout:
			startActivityForResult(new Intent(this, SettingActivity.class), 0);
			break;

		case R.id.catch_layout:
			if(isConnected){
				// Rebuilds the id-to-name map from the current live categories right before the
				// catch-up screen opens; clearing first drops ids no longer present, and a
				// repeated id keeps the last name.
				ChannelManager1.catIdToNameMap.clear();
				for(LiveCategory catObj : ChannelManager1.liveCategories){
					ChannelManager1.catIdToNameMap.put(catObj.getCatId(), catObj.getCatName());
				}
				startActivity(new Intent(this, CatchUpTvActivity.class));
			}
			else
				Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
			break;
		// Ids without a case, such as vodstu_layout, do nothing.
		default:
			break;
		}
	}
	// Launches an installed app whose package name starts with the given prefix.
	public void installVodStudioApp(String packName, String appName) {

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// generate list of apps
		List<ResolveInfo> pkgAppsList = getPackageManager()
				.queryIntentActivities(mainIntent, 0);

		ResolveInfo pkgInfo = new ResolveInfo();
		// findApp returns the first match in the order the package manager lists launcher
		// activities, or null, in which case nothing is launched.
		pkgInfo = findApp(pkgAppsList, packName);

		if (pkgInfo != null) {
			Log.d("Bala","app package name is: " + pkgInfo.toString());
			Intent i = getPackageManager().getLaunchIntentForPackage(
					pkgInfo.activityInfo.packageName);
			startActivityForResult(i, 0);
		}
	}

	/**
	 * Any exception is swallowed so a failed wipe never stops onCreate; the cache folder itself is
	 * removed too, because deleteDir deletes the root after its children.
	 */
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) { }
	}

	/**
	 * Depth-first, because File.delete fails on a folder that still has children. It returns false
	 * at the first failure and leaves the remaining entries in place; null or a path that is
	 * neither file nor folder returns false.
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
		} else if(dir!= null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	/**
	 * The prefix match also accepts longer package names, so "com.google.android.youtube" would
	 * match a package such as "com.google.android.youtube.tv" if that is listed first.
	 */
	public void installExternalApp(String packName, String appName) {

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// generate list of apps
		List<ResolveInfo> pkgAppsList = getPackageManager()
				.queryIntentActivities(mainIntent, 0);

		ResolveInfo pkgInfo = new ResolveInfo();
		pkgInfo = findApp(pkgAppsList, packName);

		if (pkgInfo != null) {
			Log.d("Bala","app package name is: " + pkgInfo.toString());
			Intent i = getPackageManager().getLaunchIntentForPackage(
					pkgInfo.activityInfo.packageName);
			startActivityForResult(i, 0);
		}
	}

	/**
	 * Request and result codes are ignored: every return from a child screen re-hides the bars.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//To hide action Bar again
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			hideActionBar(this);
		}
	}

	/**
	 * Built in onCreate and copied into paramHash by addAppsAndAdds; each stays empty if building
	 * it threw.
	 */
	String deviceInfo="";
	String marketTime="";
	String marketDate="";

	/**
	 * Expects a JSON object with image_ad, info, email and phone; a missing key throws inside the
	 * try, so the fields after it keep their old text.
	 */
	private void getMainScreenInfoVolley(String url){
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String currentAddUrl ="";
				try {
					currentAddUrl = response.getString("image_ad");
					Picasso.with(Launcher.this).load("http://"+ currentAddUrl)
							.fit()
							.into(addLargeImageView);
					TextView scrollInfoTxt = (TextView) findViewById(R.id.scrollInfoTxt);
					// A TextView runs its marquee scroll only while selected.
					scrollInfoTxt.setSelected(true);
					TextView emailID = (TextView) findViewById(R.id.email_con);
					TextView phoneNum = (TextView) findViewById(R.id.phone_con);
					scrollInfoTxt.setText(response.getString("info"));
					emailID.setText(response.getString("email"));
					phoneNum.setText(response.getString("phone"));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		// Every request goes through the app-wide Volley queue.
		RequestQueue mRequestQueue = AppFile.getRequestQueue(this);
		mRequestQueue.add(jsObjRequest);

	}
	public static void setInstance(Launcher home){
		instance = home;
	}
	public static Launcher getInstance(){
		return instance;
	}
	public static String getChannelListType(){
		return channelListType;
	}
	/**
	 * Runs once, from changeMainScreen, after a network is found. Both Volley chains start here
	 * and finish asynchronously in either order; paramHash is only assembled here.
	 */
	public void addAppsAndAdds() {
		try {	
			fetchPublicIpFromSourceOneVolley(Constants.fetchPublicIpFromFirstSource);
			// The installed version is appended to the update URL; fetchUpdateInfo treats a
			// trimmed "[]" reply as no update.
			fetchUpdateInfo(Constants.updateURL+Constants.softwareVersion);
			try{
				paramHash = new HashMap<String, String>();
				paramHash.put("macid", Constants.ServerUserName);
				paramHash.put("date", marketDate);
		        paramHash.put("time", marketTime);
		        paramHash.put("deviceinfo", deviceInfo);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	HashMap<String, String> paramHash;
	private void fetchUpdateInfo(String url){
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(String response) {
						// Any other reply must be a JSON object with a "file" entry; otherwise the
						// exception is caught and no dialog appears.
						if(!response.trim().equals("[]")){
							try {
								JSONObject jObj = new JSONObject(response);
								updateApkUrl = jObj.getString("file");
								AlertDialog.Builder builder ;
								// The custom dialog style is applied only from Marshmallow on.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									builder = new AlertDialog.Builder(Launcher.this, R.style.MyAlertDialogStyle);
								} else {
									builder = new AlertDialog.Builder(Launcher.this);
								}
                                builder.setMessage(
                                        "Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                        .setCancelable(true)
                                        .setPositiveButton("Update",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // With storage permission the download starts at
                                                        // once; otherwise, on Marshmallow and up, the
                                                        // request resumes in onRequestPermissionsResult.
                                                        // Below Marshmallow without the permission the
                                                        // button does nothing.
                                                        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                            new MainActivity.frontInstallApplication(Launcher.this).execute(updateApkUrl);
                                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                                        }
                                                    }
                                                })
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        if (alertDialog.isShowing()) {
                                                            alertDialog.dismiss();
                                                        }
                                                    }
                                                });
                                // Kept in a field so the Cancel handler can reach the dialog it
                                // belongs to.
                                alertDialog = builder.create();
                                try{
                                	// show throws if the activity window is gone by the time the
                                	// response arrives; the catch keeps that from crashing the
                                	// app.
                                	alertDialog.show();
                                }catch (Exception e) {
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

		RequestQueue mRequestQueue = AppFile.getRequestQueue(this);
		mRequestQueue.add(stringRequest);
	}
	/**
	 * Its reply must be just the public IP; on any Volley error the second source is tried once.
	 */
	private void fetchPublicIpFromSourceOneVolley(String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Result handling
						try {
							// trim removes a trailing newline or spaces in the reply, which would
							// otherwise end up inside the lookup URL.
							fetchLogLatVolley(Constants.fetchLogLatUrl
									+ response.trim());
						} catch (Exception e) {
							Log.d("Bala",
									"Exception in onPublicIpPostConcluded "
											+ e.getLocalizedMessage());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// fall back to the second source
				fetchPublicIpFromSourceTwoVolley(Constants.fetchPublicIpFromSecondSource);
			}
		});
		RequestQueue mRequestQueue = AppFile.getRequestQueue(this);
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Last fallback: its errors are ignored, so the weather simply stays unloaded.
	 */
	private void fetchPublicIpFromSourceTwoVolley(String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Result handling
						try {
							fetchLogLatVolley(Constants.fetchLogLatUrl
									+ response.trim());
						} catch (Exception e) {
							Log.d("Bala",
									"Exception in onPublicIpPostConcluded "
											+ e.getLocalizedMessage());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		RequestQueue mRequestQueue = AppFile.getRequestQueue(this);
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The only request is the update download's storage permission.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			new MainActivity.frontInstallApplication(this).execute(updateApkUrl);
		}
	}

	/**
	 * Required by one of the implemented listener interfaces; left empty, as are onAfterConcluded
	 * and onBeforeConcluded.
	 */
	@Override
	public void onPreExecuteConcluded() {

	}

	@Override
	public void onPostExecuteConcluded(final String result) {
		// The result is cached in Constants.weatherObj and the views are updated on the UI thread;
		// a null result leaves the previous weather on screen.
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
	public void onAfterConcluded(String result) {

	}

	@Override
	public void onBeforeConcluded() {

	}

	/**
	 * Expects "lat" and "lon" as strings. They go into Constants before the thread starts, because
	 * displayWeather reads them from there.
	 */
	private void fetchLogLatVolley(String url) {

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Constants.latitude = response.getString("lat");
					Constants.longitude = response
							.getString("lon");

					CountDownRunner runner = new CountDownRunner();
					// The previous thread is neither joined nor stopped; the field just points at
					// the new one.
					myThread = null;
					myThread = new Thread(runner);
					myThread.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Log.d("Launcher", "onErrorResponse: fetchLogLatVolley");
			}
		});
		RequestQueue mRequestQueue = AppFile.getRequestQueue(this);
		mRequestQueue.add(jsObjRequest);

	}

	/**
	 * Its only work is doWork, which posts back to the UI thread, so the thread ends right away.
	 */
	class CountDownRunner implements Runnable {

		@Override
		public void run() {
			try {
				doWork();
			} catch (Exception e) {

				e.printStackTrace();

			}
		}
	}

	public void doWork() {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						displayWeather(Launcher.this);
					} catch (Exception e) {
						Log.d("Bala", "Exception in dowork"
								+ e.getLocalizedMessage());
					}
				}
			});

	}

	/**
	 * From Marshmallow on, the IP-based coordinates are always used. Below it, a GPS fix is
	 * preferred when the GPS provider is enabled, and the IP coordinates are the fallback both
	 * when GPS is off and when no fix is available.
	 */
	public void displayWeather(Context context) {
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			try{
				String lat = Constants.latitude;
				String lon = Constants.longitude;
				
		
				// With lat "12.3" and lon "45.6" this appends "lat=12.3&lon=45.6&APPID=" plus the
				// app id to Constants.weatherURL.
				String weatherRequest = Constants.weatherURL + "lat="+ lat + "&lon="+ lon + "&APPID=" + Constants.APPID;
				Log.d("Launcher", "displayWeather: ");
				WeatherTask weatherTask = new WeatherTask();
				weatherTask.setListener(this);
				weatherTask.execute(weatherRequest);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}//if
		else{
			if (displayGpsStatus()) {
				Log.d("Bala","in if of display weather");
				try{
					appLocationService = new AppLocationService(context);
					Location gpsLocation = appLocationService.getLocation();
		
					if (gpsLocation != null) {
						// Doubles are printed in full decimal form when joined into the request.
						double lat = gpsLocation.getLatitude();
						double lon = gpsLocation.getLongitude();
						String weatherRequest = Constants.weatherURL + "lat=" + lat + "&lon=" + lon + "&APPID=" + Constants.APPID;
						WeatherTask weatherTask = new WeatherTask();
						weatherTask.setListener(this);
						weatherTask.execute(weatherRequest);
					}//if
					else{
						Log.d("Bala","in inner else of display weather");
						try{
							String lat = Constants.latitude;
							String lon = Constants.longitude;
							String weatherRequest = Constants.weatherURL + "lat="+ lat + "&lon="+ lon + "&APPID=" + Constants.APPID;
							WeatherTask weatherTask = new WeatherTask();
							weatherTask.setListener(this);
							weatherTask.execute(weatherRequest);
						}catch(Exception e){

						}
					}
					
				}//try
				
				catch(Exception e){
					e.printStackTrace();
					Log.d("Bala", "Exception in display weather in if");
				}
			}// if
			else {
				Log.d("Bala","in else of display weather");
				try{
					String lat = Constants.latitude;
					String lon = Constants.longitude;
			
					String weatherRequest = Constants.weatherURL + "lat="
					+ lat + "&lon="
					+ lon + "&APPID="
					+ Constants.APPID;
					WeatherTask weatherTask = new WeatherTask();
					weatherTask.setListener(this);
					weatherTask.execute(weatherRequest);
				}catch(Exception e){
					Log.d("Bala","Exception in display weather in else");
				}
			
			}//else
		}//else
	}
	
	/**
	 * Expects string values for location, current_temp, weather and imageCode; a non-string value
	 * fails the cast and is only logged. A missing or null location leaves every view unchanged.
	 */
	public void updateWeatherResult(String result) {
		try {
			Log.d("Bala", "in update weather " + result);
			JSONObject innerInfo = new JSONObject(result);
			if (innerInfo.isNull("location")) {

			} else {
				Log.d("Bala","in update weather end " + innerInfo.get("location"));
				centiSign.setText("°C");
				tempTV.setText((String) innerInfo.get("current_temp"));
				
				cityTV.setText((String) innerInfo.get("location"));
				// The line breaks stack "Feels", "Like" and the weather text on three lines.
				weatherTV.setText("Feels\nLike\n"+ (String) innerInfo.get("weather"));

				Resources res = getBaseContext().getResources();
				// imageCode "10" looks up the drawable "a10"; an unknown name gives 0 and the old
				// icon stays.
				int resID = getResources().getIdentifier("a"+(String) innerInfo.get("imageCode") , "drawable", getPackageName());

				if (resID != 0) {
					Drawable l = res.getDrawable(resID);
					iconIV.setImageDrawable(l);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Bala","exception in update weather " + e.getLocalizedMessage());
		}

	}
	
	private List<ResolveInfo> allApps;
	/**
	 * Holds eight placeholder entries whose packageName is a tile key, not a real package.
	 */
	private List<ResolveInfo> homeApps = new LinkedList<ResolveInfo>();
	private ResolveInfo findApp(List<ResolveInfo> pkgAppsList, String pkgName) {
		int i ;
		 
		for (i = 0; i < pkgAppsList.size(); i++) {
			ResolveInfo rInfo = pkgAppsList.get(i);
			
			if (rInfo.activityInfo.packageName.startsWith(pkgName)) {
				return rInfo;
			}
		}
		return null;
	}
	private void loadApps() {
		// Cleared first so that repeated calls do not duplicate the eight entries; the order is
		// live, vod, tvseries, vodstudio, radio, youtubetv, apps, settings.
		homeApps.clear();
			ResolveInfo liveActivity = new ResolveInfo();
			liveActivity.activityInfo = new ActivityInfo();
			liveActivity.activityInfo.packageName = "live";
			homeApps.add(liveActivity);
			ResolveInfo vodActivity = new ResolveInfo();
			vodActivity.activityInfo = new ActivityInfo();
			vodActivity.activityInfo.packageName = "vod";
			homeApps.add(vodActivity);
			ResolveInfo sereslActivity = new ResolveInfo();
			sereslActivity.activityInfo = new ActivityInfo();
			sereslActivity.activityInfo.packageName = "tvseries";
			homeApps.add(sereslActivity);
			ResolveInfo vodstuActivity = new ResolveInfo();
			vodstuActivity.activityInfo = new ActivityInfo();
			vodstuActivity.activityInfo.packageName = "vodstudio";
			homeApps.add(vodstuActivity);
			ResolveInfo radioActivity = new ResolveInfo();
			radioActivity.activityInfo = new ActivityInfo();
			radioActivity.activityInfo.packageName = "radio";
			homeApps.add(radioActivity);
			ResolveInfo youActivity = new ResolveInfo();
			youActivity.activityInfo = new ActivityInfo();
			youActivity.activityInfo.packageName = "youtubetv";
			homeApps.add(youActivity);
			ResolveInfo appsActivity = new ResolveInfo();
			appsActivity.activityInfo = new ActivityInfo();
			appsActivity.activityInfo.packageName = "apps";
			homeApps.add(appsActivity);
			ResolveInfo settingActivity = new ResolveInfo();
			settingActivity.activityInfo = new ActivityInfo();
			settingActivity.activityInfo.packageName = "settings";
			homeApps.add(settingActivity);
	}
	
	/**
	 * Consulted only below Marshmallow, by displayWeather, to decide whether to ask
	 * AppLocationService for a GPS fix.
	 */
	public Boolean displayGpsStatus() {
		ContentResolver contentResolver = getBaseContext()
				.getContentResolver();
		boolean gpsStatus = Settings.Secure
				.isLocationProviderEnabled(contentResolver,
						LocationManager.GPS_PROVIDER);
		if (gpsStatus) {
			return true;

		} else {
			return false;
		}
	}

	@Override
    public void onDestroy(){
        super.onDestroy();
        // Must pair with the registerReceiver call in onCreate; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(networkReceiver);
        // A clock run already posted still happens once, then sees this flag and stops.
        destroying = true;
        Log.d("Bala", "in ondestory of home");
    }
	private void cancelLoading(){
		try{
			// The catch covers a layout without progress_main_bar, where findViewById returns
			// null.
			findViewById(R.id.progress_main_bar).setVisibility(View.GONE);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
