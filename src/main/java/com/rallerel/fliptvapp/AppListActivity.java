/*
 * Shows the launcher apps in a grid and starts the one tapped, without a styled heading or any
 * re-hiding of the bars, and with one more package excluded than the other app grid. onCreate
 * loads allApps first, then attaches an inner AppsAdapter that reads that list directly. A tap
 * launches the chosen package with a plain startActivity, so no result comes back to this screen.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AppListActivity extends Activity {

    AppsAdapter appsAdapter;
    GridView gridView;
    /**
     * Filled by loadApps and read by AppsAdapter and the click listener, both by position.
     */
    private List<ResolveInfo> allApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_grid);

        Launcher.hideActionBar(this);

        // Has to come before setAdapter, since the adapter's getCount reads allApps.size().
        loadApps();

        gridView = (GridView) findViewById(R.id.apps_grid_id);
        appsAdapter = new AppsAdapter(getBaseContext());
        gridView.setAdapter(appsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position and list index are the same, because getItemId returns the
                // position.
                ResolveInfo launchable = allApps.get(position);

                Intent intent = getPackageManager().getLaunchIntentForPackage(launchable.activityInfo.packageName);
                startActivity(intent);
            }
        });
    }

    /**
     * Drops only the first case-insensitive package match; duplicates past the first stay in the
     * list.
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

        // Each launchable activity gives one entry, so one package can appear more than once.
        allApps = getPackageManager().queryIntentActivities(mainIntent, 0);

        removeApp("android.rk.RockVideoPlayer");
        removeApp("com.android.Camera");
        removeApp("com.android.settings");
        removeApp("com.rockchip.mediacenter");
        removeApp("com.selfip.updater");
        removeApp("com.selfip.setter");
        removeApp("com.selfip.poweroff");
        removeApp("com.google.android.gms");
        removeApp("com.google.android.youtube");
        removeApp("com.android.vending");
    }

    /**
     * Inner class, so its count and rows follow whatever loadApps left in allApps.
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
            // Only a missing view is inflated; a recycled one is filled in again.
            if (view == null)
                view = inflater.inflate(R.layout.apps_grid_item, null);

            // A failed icon or label lookup is printed, and the row keeps whatever it showed
            // before.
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
