/*
 * Reads the channel id and the look-back hours from the launching intent, shows an empty list,
 * then posts one portal request for the channel's EPG table. The response handler parses each
 * programme's start and end times. It keeps only archived programmes that started inside the
 * window and have already ended, appending each one to the programme vector and to the adapter at
 * the same index. It then hands the kept vector to ChannelManager1. A click uses that shared index
 * to build a timeshift address from the programme's length, its start and the channel id.
 */
package com.rallerel.fliptvapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Archived programmes of one channel ("chid") from the last "duration" hours; a click plays the
 * programme's archive address in CatchUpPlayerActivity.
 */
public class EpgListingsActivity extends AppCompatActivity {

    /**
     * Runs parallel to the adapter's rows: row i shows listings.get(i). The click handler relies
     * on both being appended together in the response handler.
     */
    Vector<ChannelEpgListings> listings = new Vector<ChannelEpgListings>();
    ArrayAdapter<String> adapter;
    String streamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamId = getIntent().getStringExtra("chid");
        // Window start in epoch milliseconds. With a duration of 72 it lies 72 × 3,600,000 =
        // 259,200,000 ms before now. The long literal keeps the multiplication in long arithmetic.
        // A missing extra gives 0, which leaves only programmes that both start and end between
        // this moment and the reply.
        final long windowStart = System.currentTimeMillis() - getIntent().getIntExtra("duration", 0) * 3600000L;

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, R.layout.text_item10);
        list.setAdapter(adapter);
        setContentView(list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelEpgListings programme = listings.get(position);
                // Length in whole minutes, with any remainder dropped. A programme from 19:00 to
                // 20:00 gives 3,600,000 / 60,000 = 60.
                int minutes = (int) ((programme.getEndTimeStamp() - programme.getStartTimeStamp()) / 60000);
                // The start is formatted in the default time zone as date, a colon, then hour and
                // minute joined by a dash. A 19:05 start ends in ":19-05".
                String start = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.ENGLISH).format(programme.getStartTimeStamp());
                Intent intent = new Intent(EpgListingsActivity.this, CatchUpPlayerActivity.class);
                // Path layout: server, "timeshift", account name, password, length in minutes,
                // formatted start, and the channel id with a .ts suffix.
                intent.putExtra("url", Constants.ServerName + "/timeshift/" + Constants.ServerUserName + "/"
                        + Constants.ServerPassword + "/" + minutes + "/" + start + "/" + streamId + ".ts");
                intent.putExtra("name", programme.getTitle());
                intent.putExtra("description", programme.getStartTime() + " - " + programme.getEndTime());
                intent.putExtra("duration", minutes);
                startActivity(intent);
            }
        });

        StringRequest request = new StringRequest(Request.Method.POST, Constants.loginOrgURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    long now = System.currentTimeMillis();
                    JSONArray array = new JSONObject(response).getJSONArray("epg_listings");
                    for (int i = 0; i < array.length(); i++) {
                        ChannelEpgListings programme = ChannelEpgListings.fromJSON(array.getJSONObject(i));
                        // A time that fails to parse throws out of the loop. The programmes kept
                        // so far stay listed, but ChannelManager1 is not updated.
                        programme.setStartTimeStamp(format.parse(programme.getStartTime()).getTime());
                        programme.setEndTimeStamp(format.parse(programme.getEndTime()).getTime());
                        // A programme is kept only if its hasArchive value is the string "1", it
                        // started no earlier than the window start, and it ended by the time the
                        // reply was handled. Running and future programmes are left out.
                        if ("1".equals(programme.getHasArchive()) && programme.getStartTimeStamp() >= windowStart
                                && programme.getEndTimeStamp() <= now) {
                            listings.add(programme);
                            adapter.add(programme.getStartTime() + "  " + programme.getTitle());
                        }
                    }
                    // This also runs when nothing passed the filter, in which case ChannelManager1
                    // receives an empty vector.
                    ChannelManager1.updateChannelEpgList(listings);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These are the POST form fields. streamId is read when Volley builds the body,
                // which happens after onCreate has set it.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", Constants.ServerUserName);
                params.put("password", Constants.ServerPassword);
                params.put("action", "get_simple_data_table");
                params.put("stream_id", streamId);
                return params;
            }
        };
        AppFile.getRequestQueue(this).add(request);
    }
}
