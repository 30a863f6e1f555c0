/*
 * Sends six portal requests strictly one after another. Each request is started only from the
 * success handler of the previous one, so every category list is registered before the streams
 * that look up their category by id. Step i posts ACTIONS[i], parses the reply as a JSON array and
 * passes every element to add, which picks the parser by step. After the last step the loading
 * dialog closes and the home screen opens. Any network error or parse failure returns to the
 * activation screen instead.
 */
package com.rallerel.fliptvapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the account's live, movie and series catalogue from the portal, categories before their
 * streams, then opens the home screen for the device: Launcher on TV/tablet, else LauncherMobile.
 */
public class SecondActivationActivity extends AppCompatActivity {

    /**
     * The index order matters. add switches on the same indices, and each even step loads
     * categories that the following odd step's items look up by category id.
     */
    private static final String[] ACTIONS = {"get_live_categories", "get_live_streams",
            "get_vod_categories", "get_vod_streams", "get_series_categories", "get_series"};

    Utilities utilities = new Utilities();
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utilities.loading(this);
        queue = AppFile.getRequestQueue(this);
        // Starts the chain at step 0. Later steps are requested only from the previous step's
        // success handler, so two steps never run at the same time.
        load(0);
    }

    void load(final int step) {
        // Reached once step 5's reply has been handled, that is, when step equals 6.
        if (step == ACTIONS.length) {
            utilities.dismiss();
            boolean tablet = getResources().getBoolean(R.bool.isTablet);
            startActivity(new Intent(this, tablet ? Launcher.class : LauncherMobile.class));
            finish();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, Constants.loginOrgURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not a JSON array throws here and leads to failed(), so step
                    // + 1 is never requested.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        add(step, array.getJSONObject(i));
                    }
                } catch (Exception e) {
                    failed();
                    return;
                }
                // The next step is requested only after every item of this one has been
                // registered.
                load(step + 1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failed();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", Constants.ServerUserName);
                params.put("password", Constants.ServerPassword);
                params.put("action", ACTIONS[step]);
                return params;
            }
        };
        queue.add(request);
    }

    void add(int step, JSONObject item) {
        switch (step) {
            case 0:
                ChannelManager1.liveCategories.add(LiveCategory.FROMJson(item));
                break;
            case 1:
                LiveChannels.FROMJson(item);
                break;
            case 2:
                ChannelManager1.movieCategories.add(MovieCategory.FROMJson(item));
                break;
            case 3:
                MovieChannels.FROMJson(item);
                break;
            case 4:
                ChannelManager1.tvSeriesCategories.add(TvSeriesCategory.FROMJson(item));
                break;
            // Step 5, get_series, is handled by the default branch.
            default:
                TvSeriesChannels.FROMJson(item);
        }
    }

    /**
     * Handles both network errors and bad replies. Items registered by earlier steps stay in the
     * shared lists and maps.
     */
    void failed() {
        utilities.dismiss();
        Toast.makeText(this, "Loading failed, please try again.", Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
