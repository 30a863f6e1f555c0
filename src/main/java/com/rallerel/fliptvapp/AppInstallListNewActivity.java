/*
 * Shows a grid of the device's launcher apps, minus a fixed set of packages, and starts the one
 * the user taps. onCreate first fills allApps through loadApps, then gives the grid an AppsAdapter
 * that reads that same list for its count and its rows, so the list and the adapter always agree.
 * A click looks up the entry by grid position and launches its package for a result. On return,
 * and whenever the system bars come back, Launcher.hideActionBar is called again.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * this activity lists the launchable installed apps.
 */

public class AppInstallListNewActivity extends Activity {

    AppsAdapter appsAdapter;
    GridView gridView;
    /**
     * Filled once by loadApps and shared with AppsAdapter; grid positions index straight into it.
     */
    private List<ResolveInfo> allApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.apps_grid);
        Launcher.hideActionBar(this);

        TextView tvHeading = (TextView) findViewById(R.id.myapps1);

        tvHeading.setTypeface(Typeface.createFromAsset(getAssets(), "santor.otf"));
        // Must run before the adapter is set, because getCount reads allApps.size() and would hit
        // a null list otherwise.
        loadApps();

        gridView = (GridView) findViewById(R.id.apps_grid_id);
        appsAdapter = new AppsAdapter(getBaseContext());
        gridView.setAdapter(appsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is the list index, since getItem and getItemId both use the
                // position unchanged.
                ResolveInfo launchable = allApps.get(position);

                Intent intent = getPackageManager().getLaunchIntentForPackage(launchable.activityInfo.packageName);
                // Started for a result only so that onActivityResult runs when the user comes back
                // here.
                startActivityForResult(intent, 9800);
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The bars count as shown if either flag is clear. For example, navigation hidden
                // but the fullscreen flag cleared makes the second test true, so the 2000 ms
                // re-hide is posted; each such change posts its own runnable.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // the system bars are visible; hide them again after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Launcher.hideActionBar(AppInstallListNewActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any return, whatever the request code or result code, and only repeats the hide
        // call.
        Launcher.hideActionBar(this);
    }


    /**
     * Removes only the first entry whose package name matches, ignoring case, then stops; a name
     * with no match leaves the list as it is.
     */
    private void removeApp(String appName) {
        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).activityInfo.packageName.equalsIgnoreCase(appName)) {
                allApps.remove(i);
                break;
            }
        }
    }

    private void loadApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // There is one entry per launchable activity, so an app with two launcher activities
        // appears twice and removeApp drops only one of them.
        allApps = getPackageManager().queryIntentActivities(mainIntent, 0);

        removeApp("android.rk.RockVideoPlayer");
        removeApp("com.android.Camera");
        removeApp("com.android.settings");
        removeApp("com.rockchip.mediacenter");
        removeApp("com.selfip.updater");
        removeApp("com.selfip.setter");
        removeApp("com.selfip.poweroff");
        removeApp("com.google.android.gms");
        removeApp("com.android.vending");
    }

    /**
     * Inner class, so it reads the activity's current allApps rather than keeping a list of its
     * own.
     */
    public class AppsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public AppsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return allApps.size();
        }

        @Override
        public Object getItem(int i) {
            return allApps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused as it is; only a new one is inflated, with no parent.
            if (view == null)
                view = inflater.inflate(R.layout.apps_grid_item, null);

            // If a package lookup fails, the exception is printed and a recycled row keeps its
            // previous icon and label.
            try {
                ImageView imLogo = (ImageView) view.findViewById(R.id.app_logo);
                imLogo.setImageDrawable(context.getPackageManager().getApplicationIcon(allApps.get(i).activityInfo.packageName));
                imLogo.setContentDescription(allApps.get(i).activityInfo.packageName);

                TextView textView = (TextView) view.findViewById(R.id.app_name);
                textView.setText(context.getPackageManager().getApplicationLabel(allApps.get(i).activityInfo.applicationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }



            return view;
        }
    }
}
