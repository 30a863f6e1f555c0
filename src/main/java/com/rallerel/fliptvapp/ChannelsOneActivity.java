/*
 * Runs a live-TV screen with a category list, a channel grid and a small IjkVideoView preview that
 * can be enlarged to fill the screen. Choosing a category refills the shared currentChannels
 * vector that the grid adapter reads. Clicking a channel calls playChannel, which builds the
 * stream URL from the stored credentials, starts playback, fills the info card and requests the
 * short EPG. Player callbacks and the lifecycle methods share reconnectHandler and replayRunnable
 * to restart playingChannel after stalls, errors or completion. Remote keys switch channels and
 * toggle fullscreen, and a one-second polling runnable hides the info card about five seconds
 * after it was last shown.
 */
package com.rallerel.fliptvapp;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class ChannelsOneActivity extends AppCompatActivity {

    private final static String TAG = "ChannelsOneActivity";

    /**
     * Set to true in onDestroy and never cleared here; because it is static, the value outlives
     * this activity instance.
     */
    static boolean destroying;

    JSONParser jParser = new JSONParser();

    /**
     * Backing list of channelsOneAdapter; every refill clears it in place and then calls
     * notifyDataSetChanged, so the adapter keeps reading the same Vector object.
     */
    Vector<LiveChannels> currentChannels = new Vector<LiveChannels>();

    /**
     * True while the video fills the screen; grid clicks, category clicks and D-pad keys behave
     * differently while it is set.
     */
    protected boolean isFullscreen;

    Handler reconnectHandler = new Handler();

    /**
     * Replays whatever playingChannel holds when it runs, not the channel current when it was
     * posted. The buffering, error and completion callbacks post it with different delays;
     * playChannel and onPause remove it.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    boolean authenticateAdult = true;


    CatchUpAdapter channelsOneAdapter;
    IjkVideoView videoView;
    GridView chanList;
    ListView shortEPG;
    TextView selectedChannelTv;

    ListView catsList;
    TextView currentChannelText, channelFullText, channelFullProgram, channelFullNumber;
    LiveChannels playingChannel;
    /**
     * Position in currentChannels of the channel last started from the grid or by next/prev; -1
     * means none yet, so the first playNextChannel goes to index 0.
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;
    /**
     * Set while a long-press dialog is open so the click that may follow the long press does not
     * start playback; each dialog button clears it.
     */
    boolean onLongClick = false;
    View channelInfo;
    ImageView channelFullLogo;
    String sUserName;
    String sPassword;

    /**
     * True while the favourites row is shown; it decides whether a long press offers removal or
     * addition.
     */
    boolean favoriteClicked = false;
    String selectedChannelName = "";

    /**
     * Static and created only on the first onCreate, so every later instance reuses the same
     * favourites store.
     */
    static FavouriteDB fav;

    AlertDialog downDialog;

    /**
     * One-shot request read by playChannel, which clears it after every call, even when the
     * channel is null.
     */
    boolean playInFullscreen;
    boolean dismissChannelInfoLayout = false;
    /**
     * Uptime in milliseconds when the info card was last shown or refreshed; channelInfoTimer
     * measures the five-second timeout from this value.
     */
    long lastShowing;

    ArrayAdapter<String> epgAdapter;
    RelativeLayout coloredButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channels_one);

        try {

            authenticateAdult = true;

            goTofullScreenByKeyPad = false;
            clickedChannelIndex = 0;
            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;

            favoriteClicked = false;
            if (fav == null) {
                fav = new FavouriteDB(this);
            }

            videoView = (IjkVideoView) findViewById(R.id.video_window);

            catsList = (ListView) findViewById(R.id.cat_list);
            chanList = (GridView) findViewById(R.id.chan_list);
            shortEPG = (ListView) findViewById(R.id.short_epg);

            selectedChannelTv = (TextView) findViewById(R.id.selected_channel_text);

            epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item10);
            shortEPG.setAdapter(epgAdapter);
            shortEPG.setFocusable(false);

            coloredButtonLayout = (RelativeLayout) findViewById(R.id.app_bottom_layout);

            // The grid starts with all channels, the same content that category row 0 selects.
            currentChannels.clear();

            catsList.setAdapter(new ChannelCustomArrayAdapter2(this, ChannelManager1.getLiveCatString(this)));
            currentChannels.addAll(ChannelManager1.getAllChannels());
            channelsOneAdapter = new CatchUpAdapter(this, R.layout.text_item4, currentChannels);
            channelsOneAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelsOneAdapter);

            catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long id) {

                    try {

                        // Category changes are ignored in fullscreen, where the lists sit behind
                        // the video.
                        if (isFullscreen) return;

                        authenticateAdult = true;

                        currentChannels.clear();

                        // Rows 0 and 1 have fixed meanings (all channels, favourites); every other
                        // row is a named category.
                        if (position == 0) {

                            favoriteClicked = false;

                            currentChannels.addAll(ChannelManager1.getAllChannels());

                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);


                        } else if (position == 1) {

                            favoriteClicked = true;

                            // Favourite names are resolved through channelMap and names without an
                            // entry are skipped. Each lookup has its own try, so one bad entry
                            // does not stop the loop.
                            for (String chanName : fav.allChannels()) {
                                try {
                                    if (LiveChannels.channelMap.get(chanName) != null) {
                                        currentChannels
                                                .add(LiveChannels.channelMap
                                                        .get(chanName));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        } else {

                            favoriteClicked = false;

                            // Other categories are found by the text shown in the row's cat_name
                            // view, not by row position.
                            LiveCategory category = ChannelManager1.getNamedCategory(((TextView) arg1.findViewById(R.id.cat_name)).getText().toString());
                            currentChannels.addAll(category.getChannels());
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
            channelInfo = findViewById(R.id.channel_info_layout);

            channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
            channelFullText = (TextView) findViewById(R.id.channel_full_name);
            channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
            channelFullNumber = (TextView) findViewById(R.id.channel_full_number);

            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long id) {

                    try {

                        // In fullscreen a click only shrinks the video back to the preview and
                        // plays nothing.
                        if (isFullscreen) {

                            exitFullscreen();

                            return;
                        }

                        if (onLongClick) return;

                        LiveChannels channelToPlay = currentChannels
                                .get(position);

                        // The index is recorded before the same-channel test, so next/prev step
                        // from the clicked row in either branch.
                        playingChannelIndex = position;

                        // the clicked channel is already playing
                        if (channelToPlay != null && (playingChannel != null && ((playingChannel.getNum() != null
                                && playingChannel.getNum().equalsIgnoreCase(
                                channelToPlay.getNum())
                                && playingChannel.getName().toLowerCase()
                                .contains(channelToPlay.getName().toLowerCase()) || (playingChannel
                                .getName().equalsIgnoreCase(channelToPlay
                                .getName()))))))
                        {
                            // The test counts as the same channel when the numbers match ignoring
                            // case and the playing name contains the clicked name, or when the
                            // names match ignoring case. For example, playing "Sports HD" #5 and
                            // clicking "Sports" #5 matches. A matching playing stream goes
                            // fullscreen; a stopped one is restarted.
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();
                            }
                        } else {

                            Log.d("Quill", "ijkVideoView Starts ");

                            channelToPlay = currentChannels
                                    .get(position);

                            playChannel(channelToPlay);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            // Moving the D-pad selection only updates the label as "num: name"; it never starts
            // playback.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        Log.d(TAG, "onItemSelected: called");
                        LiveChannels channelToPlay = currentChannels.get(position);
                        if (channelToPlay != null) {
                            selectedChannelTv.setText(channelToPlay.getNum() + ": " + channelToPlay.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // While the video is small it takes no focus, so the D-pad stays on the grid;
            // enterFullscreen makes it focusable.
            videoView.clearFocus();
            videoView.setFocusable(false);

            videoView
                    .setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer play) {

                            // The info listener is installed on the player object each time it is
                            // prepared, so a new stream gets its own listener.
                            play.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                                    switch (what) {
                                        // Buffering start arms a replay after 20 seconds. If
                                        // rendering starts or buffering ends first, the case below
                                        // removes it. A stall longer than 20 seconds therefore
                                        // restarts the channel.
                                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                            // Both cases go through runOnUiThread so the handler
                                            // is always touched from the main thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    reconnectHandler.postDelayed(replayRunnable, 20000);
                                                }
                                            });
                                            break;
                                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    reconnectHandler.removeCallbacks(replayRunnable);
                                                }
                                            });
                                            break;
                                    }

                                    Log.d("LiveChannels", "\n\n========= onInfo what=" + what + " extra=" + extra);

                                    return false;
                                }
                            });

                        }

                    });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Marks the failure so the completion listener does not schedule a second
                    // replay; playChannel clears the flag.
                    isErrorOccured = true;
                    // Retries the current channel 4 seconds after an error.
                    reconnectHandler.postDelayed(replayRunnable, 4000);

                    // The info card is flashed for 2 seconds, but only if it was hidden; a visible
                    // card is left to its own timer.
                    if (channelInfo.getVisibility() == View.GONE) {
                        channelInfo.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfo.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    Log.d("LiveChannels", "\n\n========= onError what=" + what + " extra=" + extra);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The action bar is hidden again 3 seconds after the error.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Launcher.hideActionBar(ChannelsOneActivity.this);
                                }
                            }, 3000);
                        }
                    });

                    return false;

                }
            });

            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("LiveChannels", "\n\n========= onCompletion");

                    // After an error the replay is already queued, so completion adds one only
                    // when no error occurred. Otherwise the channel restarts after 200 ms, so a
                    // stream that ends is treated like a dropped live feed.
                    if (! isErrorOccured) reconnectHandler.postDelayed(replayRunnable, 200);
                }
            });


            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long id) {
                    Log.d("Quill", "long click pressed");

                    onLongClick = true;

                    LiveChannels channelToPlay = currentChannels
                            .get(position);
                    // Stored in a field because the dialog buttons run later and read the name
                    // from here.
                    selectedChannelName = channelToPlay.getName();
                    final AlertDialog addChannelDilog = new AlertDialog.Builder(
                            ChannelsOneActivity.this).create();
                    // In the favourites view a long press offers removal; in any other category it
                    // offers addition.
                    if (favoriteClicked) {
                        addChannelDilog.setTitle(getResources().getString(R.string.remove_channel));
                        addChannelDilog.setMessage(getResources().getString(R.string.remove_channel_p1) + selectedChannelName +
                                getResources().getString(R.string.remove_channel_p2));
                        addChannelDilog.setCancelable(false);
                        addChannelDilog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                getResources().getString(R.string.remove),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {

                                        // After removal the visible list is rebuilt from the
                                        // favourites store, so the removed channel disappears at
                                        // once.
                                        fav.removeChannel(selectedChannelName);

                                        currentChannels.clear();

                                        // As in the category click, names missing from channelMap
                                        // are skipped.
                                        for (String chanName : fav.allChannels()) {
                                            if (LiveChannels.channelMap.get(chanName) != null) {
                                                currentChannels.add(LiveChannels.channelMap.get(chanName));
                                            }
                                        }

                                        channelsOneAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catsList.clearFocus();
                                        onLongClick = false;
                                    }
                                });
                        addChannelDilog.setButton(AlertDialog.BUTTON_POSITIVE,
                                getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        onLongClick = false;
                                    }
                                });
                        addChannelDilog.show();
                    } else {
                        addChannelDilog.setTitle(getResources().getString(R.string.add_channel));
                        addChannelDilog.setMessage(getResources().getString(R.string.add_channel_p1) + selectedChannelName +
                                getResources().getString(R.string.add_channel_p2));
                        addChannelDilog.setCancelable(false);
                        addChannelDilog.setButton(AlertDialog.BUTTON_POSITIVE,
                                getResources().getString(R.string.add),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {

                                        // Adding a name that is already stored shows a toast
                                        // instead of storing a duplicate.
                                        if (fav.allChannels().contains(
                                                selectedChannelName)) {
                                            Toast.makeText(getBaseContext(),
                                                    getResources().getString(R.string.already_added),
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            fav.addChannel(selectedChannelName);
                                        }
                                        onLongClick = false;
                                    }
                                });
                        addChannelDilog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        onLongClick = false;

                                    }
                                });
                        addChannelDilog.show();
                    }

                    // Returning false leaves the press unconsumed, so a click may still be
                    // delivered; the onLongClick flag keeps that click from playing anything.
                    return false;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        destroying = true;
        // Playback is stopped only if it is running.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        // The video fills the parent. The left, top and right margins are zeroed so the preview
        // offsets set in exitFullscreen do not shift it.
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        params.alignWithParent = true;

        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        videoView.setLayoutParams(params);

        // Focus moves from the grid to the video while fullscreen.
        videoView.setFocusable(true);
        videoView.requestFocus();

        isFullscreen = true;

        coloredButtonLayout.setVisibility(View.INVISIBLE);

        // If the info card is already visible, refreshing lastShowing extends its time on screen.
        // Otherwise the card is shown and a new one-second polling timer is started.
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();

            channelInfo.setVisibility(View.VISIBLE);
        }
        Launcher.hideActionBar(ChannelsOneActivity.this);
    }

    void exitFullscreen() {
        // Unless fullscreen was reached by keypad, the grid reselects the row of the playing
        // channel so focus returns where playback started.
        if (!goTofullScreenByKeyPad) {
            try {
                if (playingChannelIndex < currentChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        goTofullScreenByKeyPad = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        // Sizes are in dp scaled by display density. For example, at density 1.5 the preview is
        // 420 by 232 px (155 × 1.5 = 232.5, truncated) at left 1425 px and top 180 px.
        params.width = (int) (280 * metrics.density);
        params.height = (int) (155 * metrics.density);

        params.leftMargin = (int) (950 * metrics.density);
        params.topMargin = (int) (120 * metrics.density);

        // The info card is hidden at once; the pending channelInfoTimer then finds it gone.
        channelInfo.setVisibility(View.GONE);

        videoView.setLayoutParams(params);
        videoView.clearFocus();
        videoView.setFocusable(false);

        isFullscreen = false;

        // Focus returns to the grid so the D-pad navigates channels again.
        chanList.requestFocus();

        coloredButtonLayout.setVisibility(View.VISIBLE);

        Launcher.hideActionBar(ChannelsOneActivity.this);

    }

    private String makeLiveUrl(String postfix) {
        // Joins server, user, password and stream id with slashes; for server S, user u, password
        // p and stream 42 the result is S/u/p/42.
        return Constants.ServerName + "/" + sUserName + "/" + sPassword
                + "/" + postfix;
    }

    boolean isErrorOccured;

    /**
     * Starts the given channel and refreshes everything tied to it: the pending replay, the
     * labels, the logo, the EPG and optional fullscreen. A null channel does nothing except clear
     * playInFullscreen.
     */
    void playChannel(LiveChannels channelToPlay) {
        if (channelToPlay != null) {
            // A new start clears the error flag and any queued replay, so an older retry cannot
            // restart the stream right after this one begins.
            isErrorOccured = false;

            reconnectHandler.removeCallbacks(replayRunnable);

            String movieLink = makeLiveUrl(channelToPlay.getStreamId());

            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            // create headers
            Map<String, String> headers = new HashMap<String, String>();
            // These fixed User-Agent and X-User-Agent headers are sent with every stream request.
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");

            videoView.setVideoURI(Uri.parse(movieLink), headers);
            videoView.start();

            Log.d("Quill", "ijkVideoView Actually Starts ");

            // Assigned after start; replayRunnable and the EPG response check both read this field
            // later.
            playingChannel = channelToPlay;

            currentChannelText.setText(channelToPlay.getNum() + ": "
                    + channelToPlay.getName());

            channelFullText.setText(channelToPlay.getName());

            try {
                // An empty icon shows the placeholder drawable; otherwise the remote icon loads
                // with the same drawable as placeholder and error image. A null icon string throws
                // here and is caught, so the previous logo stays.
                if (channelToPlay.getStreamIcon().isEmpty()) {
                    Picasso.with(this).load(R.drawable.placefinal2)
                            .into(channelFullLogo);
                } else {
                    Picasso
                            .with(this)
                            .load(channelToPlay.getStreamIcon())
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelFullNumber.setText(channelToPlay.getNum());
            // The EPG request runs asynchronously; its response fills the list only if this
            // channel is still playing.
            loadShortEpg(channelToPlay);

            // Fullscreen is entered only when playInFullscreen was set before this call.
            if (playInFullscreen) {
                enterFullscreen();
            }

            Log.d("Quill", "at the end of play LiveChannels ");
        }
        playInFullscreen = false;
    }

    /**
     * Fills the short EPG list and the info card's programme line for the channel from the
     * portal's get_short_epg, whose first entry is the programme on now.
     */
    void loadShortEpg(final LiveChannels channel) {
        // Sends a POST to Constants.loginOrgURL with the form fields built in getParams. The error
        // listener is null, so a failed request leaves the EPG list as it was.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.loginOrgURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The parsed EPG is kept on the channel even when the response arrives after
                    // the user has switched away.
                    channel.epg = ChannelEPG.fromJSON(new JSONObject(response));
                    // An identity comparison drops responses for a channel that is no longer
                    // playing, so a late reply cannot overwrite the current channel's EPG.
                    if (channel != playingChannel) {
                        return;
                    }
                    epgAdapter.clear();
                    for (ChannelEPG.Program program : channel.epg.getPrograms()) {
                        // Takes the five characters at indexes 11 to 15 of the time. For a stamp
                        // laid out as yyyy-MM-dd HH:mm:ss that is HH:mm. A shorter string throws
                        // and is caught below, leaving the list partly filled.
                        epgAdapter.add(program.time.substring(11, 16) + " " + program.name);
                    }
                    // The first programme is shown as the current one; an empty schedule blanks
                    // the line.
                    channelFullProgram.setText(channel.epg.getPrograms().isEmpty() ? "" : channel.epg.getPrograms().get(0).name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", sUserName);
                params.put("password", sPassword);
                params.put("action", "get_short_epg");
                params.put("stream_id", channel.getStreamId());
                return params;
            }
        };
        AppFile.getRequestQueue(this).add(request);
    }

    void playNextChannel() {

        try {
            // Steps forward only inside the list. For a list of 10 at index 9 there is no next
            // entry, so the current channel is replayed instead.
            if (playingChannelIndex + 1 < currentChannels.size()) {

                playingChannelIndex = playingChannelIndex + 1;
                videoView.stopPlayback();
                playChannel(currentChannels.get(playingChannelIndex));
            } else {
                playChannel(playingChannel);
            }

            // In fullscreen each switch shows or refreshes the info card, using the same logic as
            // enterFullscreen.
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void playPrevChannel() {
        try {
            // At index 0, or -1 before any click, there is no previous entry, so the current
            // channel is replayed.
            if (playingChannelIndex - 1 >= 0) {
                playingChannelIndex = playingChannelIndex - 1;
                videoView.stopPlayback();
                playChannel(currentChannels.get(playingChannelIndex));
            } else {
                playChannel(playingChannel);
            }
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // A pending replay would restart the stream while the screen is away; onResume plays
            // the channel again instead.
            reconnectHandler.removeCallbacks(replayRunnable);
            if (videoView != null)
                videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback stopped in onPause restarts here with the same channel; a screen that never
        // played anything stays idle.
        if (playingChannel != null)
            playChannel(playingChannel);
    }

    Runnable channelInfoTimer = new Runnable() {

        @Override
        public void run() {
            try {
                // The card hides once more than 5000 ms have passed since lastShowing. Shown at 0
                // ms, the checks at about 1 to 5 seconds keep it, and the check near 6 seconds
                // hides it.
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                } else if (!dismissChannelInfoLayout) {
                    // The runnable reposts itself every second until it hides the card; the
                    // dismiss flag ends a timer whose card has already been handled.
                    new Handler().postDelayed(channelInfoTimer, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * When set, exitFullscreen skips reselecting the playing row; exitFullscreen always resets it.
     */
    private boolean goTofullScreenByKeyPad = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search is swallowed so the system search does not open over the player.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // Up plays the next channel and down the previous one, but only in fullscreen; otherwise
        // the keys fall through to super so the grid can move its selection.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (isFullscreen) {
                playNextChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (isFullscreen) {
                playPrevChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Back in fullscreen only shrinks the video and is consumed; otherwise Back and Home
            // fall through to the default handling.
            if (isFullscreen && keyCode == KeyEvent.KEYCODE_BACK) {
                exitFullscreen();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // Menu toggles fullscreen both ways and is always consumed.
            if (!isFullscreen) {
                enterFullscreen();
            } else {
                exitFullscreen();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
