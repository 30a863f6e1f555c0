package com.rallerel.fliptvapp;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TV and phone homes, the update check, the installed-app grids. */
public class HomeTest extends PortalTest {

    /** Lets the home's start-up run (it waits 1.5 s), then waits for the weather to show. */
    private static void waitForWeather(final Activity home) throws Exception {
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) home.findViewById(R.id.city)).getText().length() > 0;
            }
        });
        assertEquals("Lisbon, PT", ((TextView) home.findViewById(R.id.city)).getText().toString());
        assertEquals("22", ((TextView) home.findViewById(R.id.weather_temp)).getText().toString());
        assertNotNull(((ImageView) home.findViewById(R.id.weather_icon)).getDrawable());
    }

    private static String click(Activity home, int tile) {
        home.findViewById(tile).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static void installApp(String pkg) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
    }

    @Test
    public void phoneHomeShowsWeatherSendsUserInfoAndOpensTiles() throws Exception {
        LauncherMobile home = Robolectric.buildActivity(LauncherMobile.class).setup().get();
        waitForWeather(home);
        String deviceId = ((TextView) home.findViewById(R.id.dev_id)).getText().toString();
        assertFalse(deviceId.isEmpty());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !portal.userInfo.isEmpty();
            }
        });
        assertEquals(deviceId, portal.userInfo.get(0).get("macid"));
        waitForRequest("GET /update/1.0");
        assertEquals(null, home.alertDialog);

        assertEquals(ChannelsOneActivity.class.getName(), click(home, R.id.tv_layout));
        assertEquals(MoviesActivity.class.getName(), click(home, R.id.movie_layout));
        assertEquals(MoviesOneActivity.class.getName(), click(home, R.id.tvser_layout));
        assertEquals(SettingActivity.class.getName(), click(home, R.id.sett_layout));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tvHomeShowsAccountWeatherNetworkTilesAndExitsOnSecondBack() throws Exception {
        Constants.ServerUserName = "demo";
        installApp("com.google.android.youtube");
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals("demo", ((TextView) home.findViewById(R.id.dev_id)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
        waitForWeather(home);
        assertEquals("Feels\nLike\nClear", ((TextView) home.findViewById(R.id.weather_con)).getText().toString());

        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNotNull(((ImageView) home.findViewById(R.id.network_image)).getDrawable());

        assertEquals(MoviesActivity.class.getName(), click(home, R.id.movie_layout));
        assertEquals(MoviesOneActivity.class.getName(), click(home, R.id.tvser_layout));
        assertEquals(ChannelsOneActivity.class.getName(), click(home, R.id.tv_layout));
        assertEquals(CatchUpTvActivity.class.getName(), click(home, R.id.catch_layout));
        assertEquals(AppInstallListNewActivity.class.getName(), click(home, R.id.apps_layout));
        assertEquals("com.google.android.youtube.Main", click(home, R.id.you_layout));

        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Please press back button again to Exit.", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tvHomeOffersNewerVersionAndDownloadsIt() throws Exception {
        portal.data.put("latest_version", "1.1");
        final Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.alertDialog != null && home.alertDialog.isShowing();
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(portal.requests.contains("GET /apk/fliptv-1.1.apk"));
        // The stand-in's file is no package signed like the app, so the installer is not opened.
        assertEquals("Sorry, Application cannot be downloaded at the moment !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appGridsLaunchTheClickedApp() throws Exception {
        installApp("org.example.game");
        for (Class<? extends Activity> grid : new Class[]{AppInstallListNewActivity.class, AppListActivity.class}) {
            Activity apps = Robolectric.buildActivity(grid).setup().get();
            android.widget.GridView list = (android.widget.GridView) apps.findViewById(R.id.apps_grid_id);
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((android.content.pm.ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName.equals("org.example.game")) {
                    position = i;
                }
            }
            View cell = list.getAdapter().getView(position, null, list);
            list.performItemClick(cell, position, position);
            assertEquals("org.example.game", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());
        }
    }
}
