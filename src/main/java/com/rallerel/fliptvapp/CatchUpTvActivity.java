/*
 * Shows catch-up categories in catList and catch-up channels in chanList, both taken from
 * ChannelManager1. catchupVector is the list the channel adapter is built on. It is filled with
 * every catch-up channel at start, and each category click clears and refills it before the
 * adapter is notified and set again. Clicking a channel opens EpgListingsActivity with the
 * channel's stream id and a duration derived from its archive length.
 */
package com.rallerel.fliptvapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Vector;

public class CatchUpTvActivity extends AppCompatActivity {

    private static final String TAG = "CatchUpTvActivity";
    ListView catList;
    GridView chanList;
    Vector<LiveChannels> catchupVector = new Vector<>();

    CatchUpAdapter catchUpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up_tv);

        catchupVector.clear();
        catchupVector.addAll(ChannelManager1.getAllCatchUpChannels());

        catList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.chan_list);

        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    catchupVector.clear();

                    // Position 0 shows every catch-up channel. Any other position is looked up at
                    // the same index in the category id list, so that list must line up with the
                    // names shown in catList.
                    if (position == 0) {
                        catchupVector.addAll(ChannelManager1.getAllCatchUpChannels());
                        catchUpAdapter.notifyDataSetChanged();
                        chanList.setAdapter(catchUpAdapter);
                    }
                    else {
                        String category = ChannelManager1.getCatchUpCategoriesIdString()
                                .get(position);
                        for (LiveChannels chan : ChannelManager1.getAllCatchUpChannels())
                        {
                            // Channels whose category id equals the chosen one are kept, in the
                            // order ChannelManager1 returns them.
                            if (chan.getCategoryId().equals(category)) {
                                catchupVector.add(chan);
                            }
                        }
                        catchUpAdapter.notifyDataSetChanged();
                        chanList.setAdapter(catchUpAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // The position indexes catchupVector, which holds exactly what the grid shows
                    // after the last filter.
                    LiveChannels channel = catchupVector.get(position);

                    // The archive duration string is parsed and multiplied by 24, e.g. "3" gives
                    // 72; a non-numeric value throws, the exception is printed, and nothing opens.
                    int duration = (Integer.parseInt(channel.getTvArchiveDuration())) * 24;

                    Intent epgIntent1 = new Intent(CatchUpTvActivity.this,
                            EpgListingsActivity.class);
                    epgIntent1.putExtra("chid", channel.getStreamId());
                    epgIntent1.putExtra("duration", duration);
                    // The listings screen is started for a result with request code 12219.
                    startActivityForResult(epgIntent1, 12219);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The adapters are attached last; if building them fails, the exception is printed and the
        // lists are left without adapters.
        try {
            catList.setAdapter(new ChannelCustomArrayAdapter(CatchUpTvActivity.this
                    , ChannelManager1.getCatchUpCategoriesString()));
            catchUpAdapter = new CatchUpAdapter(this
                    , R.layout.text_catchup_item, catchupVector);

            chanList.setAdapter(catchUpAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
