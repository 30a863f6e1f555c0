/*
 * Plays live TV streams full screen on a remote-driven device and lets the user zap through the
 * channels of one category. onCreate reads the starting channel and its category from the intent
 * extras, fills currentChannels, and hands the channel to playChannel, which builds the stream
 * URL, restarts the IjkVideoView and updates the info card. Player callbacks post replayRunnable
 * on the shared reconnectHandler to restart a stalled, failed or finished stream, and every
 * playChannel call cancels any pending replay first. Up and down keys step through
 * currentChannels, typed digits tune by channel number, and OK opens a channel-list dialog whose
 * left and right keys switch categories. Three self-rescheduling runnables hide the info card,
 * tune the typed number and close the dialog once their timestamps go stale.
 */
package com.rallerel.fliptvapp;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class MainChannelsPlayer extends AppCompatActivity{

    static final String TAG = "MainChannelsPlayer";

    IjkVideoView videoView;
    View channelInfo;
    TextView channelFullText, channelFullEPG,channelFullNumber;
    ImageView channelFullLogo;
    /**
     * Channels that up, down and typed numbers move through; playingChannelIndex is a position in
     * this list. It is filled by getCategoryChannels at start and replaced by the dialog's list
     * only when a channel is clicked there.
     */
    ArrayList<LiveChannels> currentChannels = new ArrayList<LiveChannels>();
    LiveChannels playingChannel;
    Vector<String> channelListDialogCategories = new Vector<>();
    /**
     * Stays -1 until onCreate copies the intent's currentChannelIndex; playNextChannel and
     * playPrevChannel move it only while the new value stays within 0 and size minus 1.
     */
    int playingChannelIndex = -1;
    int currentChannelIndex;
    /**
     * listItemRowId picks the source in getCategoryChannels: 0 for all channels, 1 for favourites,
     * any other value for the category named by CurCategory. lastShowingNumber is the uptime of
     * the last digit or delete key, read by tuneTypedNumber.
     */
    long  listItemRowId,lastShowingNumber;
    /**
     * Uptime in milliseconds when the info card was last shown or refreshed; channelInfoTimer
     * hides the card once more than 5000 ms have passed since then.
     */
    long lastShowing;
    /**
     * Position from the intent; onKeyDown treats 0 and 1 as the all and favourite lists when it
     * picks the category the dialog opens on.
     */
    int listItemPostion;
    boolean redrawList;
    /**
     * Labels of the two built-in categories, compared case-insensitively with the entries of
     * channelListDialogCategories; onItemClick treats dialog indexes 0 and 1 as these two.
     */
    public static String catALL = "ALL";
    public static String catFav = "FAVORITE";

    String sUserName;
    String sPassword;

    /**
     * Screen size snapped to common panel sizes in onCreate and exposed by getScreenWidth and
     * getScreenHeight. Being static, they hold the values of the last created instance and are 0
     * before any onCreate has run.
     */
    static int displayHeight;
    static int displayWidth;

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Real pixel size of the display; mHeight also gets the navigation bar height added, since the
     * window runs full screen over it.
     */
    public int mWidth;
    public int mHeight;

    /**
     * Static connecting state shared by every instance, written through setConnecting, which also
     * marks it unread.
     */
    static boolean isConnecting;
    static boolean isConnectRead;

    boolean destroying;


    /**
     * Favourites store, created on the first onCreate and then shared by every later instance; its
     * allChannels keys are looked up in the channel map.
     */
    static FavouriteDB fav;

    /**
     * Set by the error listener so the completion listener does not post a second replay for the
     * same failure; playChannel clears it for each new start.
     */
    boolean isErrorOccured;
    /**
     * UI-thread handler carrying the single replayRunnable; removeCallbacks on it drops every
     * pending posting at once, which is how a render start, a buffering end or a new channel
     * cancels a scheduled replay.
     */
    Handler reconnectHandler = new Handler();
    /**
     * Replays whatever playingChannel holds when it fires, not necessarily the channel that was
     * playing when it was posted.
     */
    Runnable replayRunnable = new Runnable() {

        @Override
        public void run() {
           playChannel(playingChannel);
        }
    };

    TextView numberView;
    /**
     * Digits typed so far: at most four, and never starting with 0.
     */
    StringBuffer chNumber = new StringBuffer();
    /**
     * True from the first digit until clearChannelNumber. While false, tuneTypedNumber returns
     * without tuning; while true, further digits do not post another tuneTypedNumber.
     */
    boolean isShowingNumber;
    /**
     * True only until the first onResume, which follows onCreate's own playChannel call and so
     * must not start the stream a second time.
     */
    boolean playOnlyOnce = true;

    /**
     * Backing list of the dialog adapter; it is cleared and refilled in place on category changes,
     * so notifyDataSetChanged shows the new channels without building a new adapter.
     */
    Vector<LiveChannels> liveChannelsList = new Vector<>();
    /**
     * Position of channelsCategoryIs in channelListDialogCategories, or -1 from indexOf when the
     * name is not there; onItemClick reads it to set the category flags.
     */
    int channelListDialogCategoryIndex =0;
    Dialog channelListDialog;
    TextView categoryListNameIs;
    ListView channelList;
    ChannelListDialogAdapter listAdapter;
    AlertDialog downDialog;
    /**
     * Category name from the intent. The value "searchedCat" blocks zapping and the dialog; the OK
     * key and the dialog's arrows overwrite it with the category being shown.
     */
    String channelsCategoryIs;
    /**
     * stopDialogTimer ends the dialogTimer loop; saveLastShowing is the uptime of the last dialog
     * activity, and every open, selection, click or category change resets it.
     */
    boolean stopDialogTimer = false;
    long saveLastShowing;
    /**
     * Flags set in onItemClick from the dialog index: checkIfAllCategory for index 0,
     * checkIfFavCategory for 1, checkIfNotAll for anything but 0, checkIfNotFav true from 2 up and
     * false at 1. The next OK press reads them to reopen the dialog on the category last picked
     * from.
     */
    boolean checkNumericKeyPressed;
    boolean checkIfAllCategory;
    boolean checkIfFavCategory;
    boolean checkIfNotAll;
    boolean checkIfNotFav;

    /**
     * Creates the activity for showing a specific live channel, or stream show channel name, logo, play the stream etc.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.channels_player);
        sUserName = Constants.ServerUserName;
        sPassword = Constants.ServerPassword;

        // Full screen with the action bar hidden; hideActionBar runs only on Lollipop and later.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Launcher.hideActionBar(this);
        }

        // Opened once per process and kept in the static field, so later instances reuse the same
        // store.
        if(fav == null)
        fav = new FavouriteDB(this);

        DisplayMetrics disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
            Log.d(TAG, "metrics density: "+disp.density);
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displayHeight = display.getHeight();
            Log.d(TAG, "Height: "+displayHeight);
            // Heights near the two common panel sizes are snapped: 1200 becomes 1080 and 700
            // becomes 720, while anything outside both ranges, such as 1440, is kept as reported.
            if(displayHeight > 1000 && displayHeight < 1400) {
                displayHeight = 1080;
            }
            else if(displayHeight > 650 && displayHeight < 800) {
                displayHeight = 720;
            }

            displayWidth = display.getWidth();

        Log.d(TAG, "Width: "+displayWidth);
        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280, while 3840 is kept as
        // it is.
        if(displayWidth > 1850 && displayWidth < 2000)
            displayWidth = 1920;
        else if(displayWidth > 1200 && displayWidth < 1350)
            displayWidth = 1280;


        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels;
        mHeight = metric.heightPixels;
        try
        {
            // A failed lookup is only logged and leaves mHeight at the metrics height.
            mHeight = mHeight + getNavigationBarHeight();
        } catch(Exception e){e.printStackTrace(); }

        Log.d(TAG, "onCreate: "+mWidth+" "+mHeight+" "+ getNavigationBarHeight());


        // Category names in dialog order; left and right in the dialog move through this copy, and
        // onKeyDown finds the opening index in it.
        for(String i : ChannelManager1.getLiveCatString(this)) {
            channelListDialogCategories.add(i);
        }

        videoView = (IjkVideoView) findViewById(R.id.video_window);
        channelInfo = findViewById(R.id.channels_info_cardview);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullNumber = (TextView) findViewById(R.id.channel_full_num);
        numberView = (TextView) findViewById(R.id.numberviewsurface);
        channelFullEPG = (TextView) findViewById(R.id.channel_full_epg);
        // The video view takes no focus, which leaves the D-pad and number keys to the activity's
        // key handlers.
        videoView.clearFocus();
        videoView.setFocusable(false);

        // The info listener is set on the IMediaPlayer handed to onPrepared, so it is attached
        // again on every prepare.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener()
        {
            @Override public void onPrepared(IMediaPlayer mp)
            {
                mp.setOnInfoListener(new IMediaPlayer.OnInfoListener()
                {
                    @Override public boolean onInfo(IMediaPlayer mp, int what, int extra)
                    {
                        switch(what)
                        {
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                // Replay the channel if buffering does not end in time
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reconnectHandler.postDelayed(replayRunnable, 20000);
                                    }
                                });
                                break;
                            // Any sign of rendering, or of buffering ending, cancels the pending
                            // replay, including one that an error posted.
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

                        Log.d("CHANNEL", "\n\n========= onInfo what=" + what +
                                " extra=" + extra);
                        return false;
                    }
                });
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra)
            {
                // An error schedules a replay after 4 seconds and flashes the info card for 2
                // seconds when it is hidden, showing which channel is being retried.
                isErrorOccured = true;
                reconnectHandler.postDelayed(replayRunnable, 4000);
                if(channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }

                Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                MainChannelsPlayer.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 3000);

                    }
                });
                return false;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("CHANNEL", "\n\n========= onCompletion "+isErrorOccured);
                // A stream that ends without an error is restarted after 200 ms; after an error
                // the 4 second replay is already queued and the flag prevents a second one.
                if(!isErrorOccured) {
                    reconnectHandler.postDelayed(replayRunnable, 200);

                }
            }
        });


        // Slides the card up and starts channelInfoTimer, or, if the card is already visible, only
        // pushes its hide time back. dismissChannelInfoLayout must be reset first, or the new
        // timer would stop after its first check. The same block runs in playNextChannel,
        // playPrevChannel and the dialog click.
        if(channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        }
        else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
            channelInfo.startAnimation(animation);
            channelInfo.setVisibility(View.VISIBLE);
        }
        // Requires the intent to carry extras; getExtras() returning null throws here. CurCategory
        // may be absent, and onKeyDown allows for that.
        currentChannelIndex = getIntent().getExtras().getInt("currentChannelIndex");
        listItemRowId = getIntent().getExtras().getLong("listItemRowId");
        listItemPostion = getIntent().getExtras().getInt("listItemPosition");
        LiveChannels currentChannel = (LiveChannels) getIntent().getExtras().getSerializable("currentChannelObj");
        channelsCategoryIs = getIntent().getExtras().getString("CurCategory");

        // The list is built before playingChannel is set, so the favourites branch relies on
        // channelMap being reachable without a channel instance.
        getCategoryChannels(listItemRowId, listItemPostion, channelsCategoryIs);
        // The intent's index is taken as the starting channel's position in the freshly built
        // currentChannels; next and previous step from it.
        playingChannelIndex = currentChannelIndex;
        if(currentChannel != null && playingChannel != null) {
            if (playingChannel.getNum() == null || !playingChannel.getNum().equalsIgnoreCase(currentChannel.getNum())) {
                playingChannel.getName().equalsIgnoreCase(currentChannel.getName());
            }
        }
        Log.d("Bala", "ijkVideoView Starts ");
        // A null currentChannelObj makes playChannel do nothing, leaving the screen without a
        // stream.
        playChannel(currentChannel);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener()
                {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Hide the system bars again shortly after they become visible
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            Launcher.hideActionBar(MainChannelsPlayer.this);
                                        }
                                    }
                                }, 2000);
                        }
                    }
                });

    }

    /**
     * Reads the framework's navigation_bar_height dimension by name and returns 0 when the
     * resource does not exist; the result is the bar's configured size even while the bar is
     * hidden.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Replaces currentChannels with the all, favourite or named-category list. An exception is
     * only logged and leaves the list holding whatever was added before it; if the named category
     * cannot be read, the list stays empty.
     */
    private void getCategoryChannels(long listItemRowId, int listItemPostion,String categoryName)
    {
        try {
            currentChannels.clear();
            LiveCategory category;
            if (listItemRowId == 0) {
                currentChannels.addAll(ChannelManager1.getAllChannels());

            } else if (listItemRowId == 1) {

                for (String fc : fav.allChannels()) {
                    try {
                        // channelMap is read through the class at the dialog click, so it is
                        // static, and reaching it through playingChannel works even while
                        // playingChannel is still null. Favourite keys missing from the map are
                        // skipped.
                        if (playingChannel.channelMap.get(fc)!=null)
                            currentChannels.add(playingChannel.channelMap.get(fc));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                category = ChannelManager1.getNamedCategory(categoryName);
                for (LiveChannels channel : category.getChannels()) {
                    currentChannels.add(channel);
                }
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * With 10 channels and the index at 9, UP replays channel 9 rather than wrapping to 0;
     * otherwise the index advances by one before playing. Either way the info card is shown or
     * kept up.
     */
    void playNextChannel()
    {
        if (playingChannelIndex + 1 < currentChannels.size()) {
            playChannel(currentChannels.get(++playingChannelIndex));
        }
        else {
            playChannel(playingChannel);
        }
        if(channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        }
        else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
            channelInfo.startAnimation(animation);
            channelInfo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mirror of playNextChannel: at index 0 the current channel is replayed rather than wrapping
     * to the end.
     */
    void playPrevChannel()
    {
        if (playingChannelIndex-1 >= 0) {
            playChannel(currentChannels.get(--playingChannelIndex));
        }else {
            playChannel(playingChannel);
        }

        if(channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        }
        else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
            channelInfo.startAnimation(animation);
            channelInfo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the width snapped in onCreate; 0 if no instance has been created yet.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Joins four parts with slashes: with ServerName "S", user "u", password "p" and stream id
     * "1234" the result is "S/u/p/1234". A null part becomes the text "null" through string
     * concatenation.
     */
    private String makeLiveUrl(String streamName) {
        return Constants.ServerName + "/" +
                sUserName + "/" +
                sPassword + "/" +
                streamName;
    }
    /**
     * Does nothing for null. A pending replay is cancelled first, so an older one cannot restart
     * the stream right after this start; the old stream is then stopped and the new URI set and
     * started. playingChannel is updated afterwards, and replayRunnable replays that value. The
     * logo falls back to the placeholder when the icon is missing or empty or fails to load, and
     * Picasso exceptions are ignored.
     */
    void playChannel(LiveChannels channel)
    {
        if (channel != null) {
            reconnectHandler.removeCallbacks(replayRunnable);
            Log.d("Bala", "inside play channel ");
            isErrorOccured = false;
            String url = makeLiveUrl(channel.getStreamId());
            if(videoView.isPlaying())
                videoView.stopPlayback();

            Map<String, String> headers = new HashMap<String, String>();
            // The same fixed User-Agent and X-User-Agent headers are sent with the stream request
            // for every channel.
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
            videoView.setVideoURI(Uri.parse(url),headers);

            videoView.start();
            Log.d("Bala", "ijkVideoView Actually Starts ");

            playingChannel = channel;
            channelFullText.setText(channel.getName());
            channelFullNumber.setText(channel.getNum());
            try {
                if(channel.getStreamIcon() != null && !channel.getStreamIcon().isEmpty()) {
                    Picasso.with(this).load(channel.getStreamIcon()).placeholder(R.drawable.placefinal).error(R.drawable.placefinal).into(channelFullLogo);
                }
                else {
                    Picasso.with(this).load(R.drawable.placefinal).into(channelFullLogo);
                }
            } catch (Exception e)
            {}
        }
    }

    public void setRedrawList() {
        redrawList = true;
    }
    /**
     * Writes the static flag shared by all instances and resets isConnectRead so the new state
     * counts as unread.
     */
    public void setConnecting(boolean conn) {
        isConnecting = conn;
        isConnectRead =false;

    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Digits are handled on key up. KEYCODE_5 is 12, so it becomes 5 and then '5'; pressing 1,
        // 0, 5 builds "105". A 0 as the first digit is swallowed without showing anything, and a
        // fifth digit is ignored but still resets the idle time.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if(chNumber.length() < 4) {
                // KEYCODE_0 is 7, so subtracting 7 gives the digit
                char pressedKey = (char) keyCode;
                pressedKey -= 7;
                if(pressedKey ==0 && chNumber.length() == 0)
                    return true;
                pressedKey += '0';
                chNumber.append(pressedKey);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
            }
            // Only the first digit shows the overlay and posts tuneTypedNumber; later digits just
            // refresh lastShowingNumber, which that runnable checks.
            if(!isShowingNumber) {
                if(numberView != null && numberView.getVisibility() != View.VISIBLE) {

                    isShowingNumber = true;
                    numberView.setText(chNumber.toString());
                    numberView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(tuneTypedNumber, 2000);
                }
            }
            lastShowingNumber  = SystemClock.uptimeMillis();

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if(chNumber.length() > 0) {
                chNumber.deleteCharAt(chNumber.length() - 1);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
            }
            lastShowingNumber  = SystemClock.uptimeMillis();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Two seconds after the last digit, plays the channel of the current list whose number was
     * typed, and clears the entry.
     */
    Runnable tuneTypedNumber = new Runnable() {
        @Override
        public void run() {
            if (!isShowingNumber) {
                return;
            }
            // Each key press pushes the deadline back: if the last key came 1200 ms ago, the check
            // repeats 500 ms later, so tuning happens between 2000 and 2500 ms after the last key.
            if (SystemClock.uptimeMillis() - lastShowingNumber < 2000) {
                new Handler().postDelayed(this, 500);
                return;
            }
            // The entry is read before clearChannelNumber empties it, and clearing first lets a
            // new digit start a fresh entry while this one tunes.
            String number = getChannelNumber();
            clearChannelNumber();
            // The typed text must equal a channel's number string exactly, and only the current
            // list is searched; with no match the entry is just cleared. On a match the index
            // moves too, so up and down continue from the tuned channel.
            for (int i = 0; i < currentChannels.size(); i++) {
                if (number.equals(currentChannels.get(i).getNum())) {
                    playingChannelIndex = i;
                    playChannel(currentChannels.get(i));
                    break;
                }
            }
        }
    };

    /**
     * True only while the overlay is active and at least one digit remains after deletes.
     */
    public boolean isShowingChannelNumber() {
        return isShowingNumber && chNumber.length()> 0;
    }
    public String getChannelNumber() {

        return chNumber.toString();
    }
    /**
     * Hides the overlay and drops the flag, so the next digit shows it again and posts a new
     * tuneTypedNumber.
     */
    public void clearChannelNumber() {
        isShowingNumber = false;
        numberView.setVisibility(View.GONE);
        if(chNumber.length() > 0)
            chNumber.delete(0, chNumber.length());
    }

    /**
     * Maps a channel's category id through LiveCategory to its display name, which onKeyDown then
     * looks up in channelListDialogCategories.
     */
    public String getCategoryName(String number)
    {
        return LiveCategory.lookupCategoryByNumber(number).getCatName();
    }


    /**
     * Dismiss the Channel info layout if it is shown currently.
     */

    boolean dismissChannelInfoLayout = false;
    /**
     * Checks once a second after being posted: a card left alone passes the 5000 ms limit at about
     * the fifth or sixth check and slides down. Until then it reposts itself unless
     * dismissChannelInfoLayout is already set.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        Animation slideDown = AnimationUtils.loadAnimation(MainChannelsPlayer.this, R.anim.bottom_down);
                        channelInfo.startAnimation(slideDown);
                        channelInfo.setVisibility(View.GONE);
                    }
                } else {
                    if (!dismissChannelInfoLayout)
                        new Handler().postDelayed(channelInfoTimer, 1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * UP plays the next channel and DOWN the previous one; search is swallowed; left, right and
     * menu fall through to the default handling; center and the two OK key codes build and show a
     * new channel-list dialog. Zapping keys also fall through to super.onKeyDown after acting.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Without a CurCategory extra, UP only shows a short toast and changes nothing.
            if (channelsCategoryIs == null)
            {
                Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
                return true;
            }
            else if (channelsCategoryIs.equals("searchedCat")) {
                return true;
            }else {
                playNextChannel();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // A missing CurCategory does nothing here, as on DPAD_UP.
            if (channelsCategoryIs == null || channelsCategoryIs.equals("searchedCat")) {
                return true;
            }else {
                playPrevChannel();
            }


        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT|| keyCode == KeyEvent.KEYCODE_MENU) {

        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == Constants.OKButtonKey ||keyCode == Constants.OKBtnKey) {
            // The channel-list dialog is never opened from adult categories or search results.
            // Without a CurCategory the dialog opens on the category picked below.
            if("FOR ADULTS".equalsIgnoreCase(channelsCategoryIs) ||"ADULTS".equalsIgnoreCase(channelsCategoryIs))
                return true;
            if ("searchedCat".equals(channelsCategoryIs)) {

                return true;
            }
                // Starts the dialog's idle timer; saveLastShowing marks the open as the first
                // activity.
                stopDialogTimer = false;
                new Handler().postDelayed(dialogTimer, 1000);
                saveLastShowing = SystemClock.uptimeMillis();

                // Picks the category the dialog opens on. With listItemPostion 0 it stays ALL
                // unless a later dialog click picked favourites or another category; with 1 it
                // stays FAVORITE likewise; otherwise the playing channel's own category is used
                // unless ALL or FAVORITE was last clicked. For example, starting from ALL and
                // clicking a channel under index 2 sets checkIfNotAll, so the next OK opens on
                // that channel's category.
                if(listItemPostion==0)
                {
                    if(checkIfFavCategory) {

                        channelsCategoryIs = catFav;
                    } else if (checkNumericKeyPressed||checkIfNotAll) {
                        channelsCategoryIs = getCategoryName(playingChannel.getCategoryId());
                    } else {
                        channelsCategoryIs = catALL;
                    }
                }else if(listItemPostion==1)
                {
                    if (checkIfAllCategory) {

                        channelsCategoryIs = catALL;
                    } else if (checkNumericKeyPressed||checkIfNotFav) {
                        channelsCategoryIs = getCategoryName(playingChannel.getCategoryId());
                    }
                    else {
                        channelsCategoryIs = catFav;
                    }
                }
                else {
                    if (checkIfAllCategory) {
                        channelsCategoryIs = catALL;
                    } else if (checkIfFavCategory) {
                        channelsCategoryIs = catFav;

                    }
                    else {
                        channelsCategoryIs = getCategoryName(playingChannel.getCategoryId());
                    }
                }

            Log.d(TAG, "onKeyDown: "+channelListDialogCategories.indexOf(channelsCategoryIs));
            // indexOf gives -1 when the chosen name is not among the dialog categories.
            channelListDialogCategoryIndex = channelListDialogCategories.indexOf(channelsCategoryIs);

            // The dialog opens on a copy of the zapping list, whatever name the header shows.
            liveChannelsList.clear();
            try {

                    if(currentChannels != null) {
                        liveChannelsList.addAll(currentChannels);


                            // A new dialog with fresh listeners and adapter is built on each OK
                            // press.
                            channelListDialog = new Dialog(this);
                        channelListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        channelListDialog.setContentView(R.layout.channel_list_dialog);
                        channelListDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back closes the dialog and hides the system bars again.
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    Log.d(TAG, "onKey: in on key back");
                                    channelListDialog.dismiss();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Launcher.hideActionBar(MainChannelsPlayer.this);
                                    }
                                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (channelListDialog != null && channelListDialog.isShowing()) {
                                        try {
                                            saveLastShowing = SystemClock.uptimeMillis();
                                            // Linear scan for the current category; if the name is
                                            // not found, index ends at the list size, and Left
                                            // turns that into the last entry. With [ALL, FAVORITE,
                                            // NEWS, FOR ADULTS, SPORTS], Left from SPORTS at 4
                                            // lands on 3, an adult entry, and moves on to NEWS at
                                            // 2.
                                            int index = 0;
                                            for (String lname : channelListDialogCategories) {
                                                if (!lname.equals(channelsCategoryIs))
                                                    index++;
                                                else
                                                    break;
                                            }
                                            if (index == 0) {
                                                index = channelListDialogCategories.size() - 1;
                                            } else {
                                                index = index - 1;
                                            }
                                            Log.d(TAG, "onKey: "+ChannelManager1.getLiveCatString(MainChannelsPlayer.this).get(index));
                                            // Stepping onto an adult category, the wrap included,
                                            // skips one more place, so those channels are never
                                            // browsed from here. This checks a fresh
                                            // getLiveCatString list, assumed to match
                                            // channelListDialogCategories.
                                            if(ChannelManager1.getLiveCatString(MainChannelsPlayer.this).get(index).equalsIgnoreCase("FOR ADULTS")||
                                                    ChannelManager1.getLiveCatString(MainChannelsPlayer.this).get(index).equalsIgnoreCase("ADULTS"))
                                                index = index- 1;
                                            channelListDialogCategoryIndex = index;
                                            Log.d(TAG, "onKey: index is "+channelListDialogCategoryIndex);
                                            channelsCategoryIs = channelListDialogCategories.get(index);

                                            if (categoryListNameIs != null)
                                                categoryListNameIs.setText(channelsCategoryIs);

                                            // Refilled in place, because the adapter holds this
                                            // same list.
                                            liveChannelsList.clear();
                                            if (channelsCategoryIs.equalsIgnoreCase(catALL)) {
                                                liveChannelsList.addAll(ChannelManager1.getAllChannels());
                                            } else if(channelsCategoryIs.equalsIgnoreCase(catFav)) {
                                                for (String fc : fav.allChannels()) {
                                                    if (playingChannel.channelMap.get(fc)!=null)
                                                        liveChannelsList.add(playingChannel.channelMap.get(fc));
                                                }
                                            } else  {
                                                for (LiveChannels channel : ChannelManager1.getNamedCategory(channelsCategoryIs).getChannels()) {
                                                    liveChannelsList.add(channel);

                                                }
                                            }

                                            if (channelList != null && listAdapter != null) {
                                                listAdapter.notifyDataSetChanged();
                                                channelList.invalidate();
                                                // A category change always highlights the first row
                                                // of the new list.
                                                channelList.setSelection(0);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }


                                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (channelListDialog != null && channelListDialog.isShowing()) {
                                        try {
                                            saveLastShowing = SystemClock.uptimeMillis();
                                            int index = 0;
                                            for (String lname : channelListDialogCategories) {
                                                if (!lname.equals(channelsCategoryIs))
                                                    index++;
                                                else
                                                    break;
                                            }
                                            // Right from the last entry wraps to 0 without the
                                            // adult check. With the example list, Right from NEWS
                                            // at 2 reaches the adult entry at 3 and moves on to
                                            // SPORTS at 4.
                                            if (index == channelListDialogCategories.size() - 1) {
                                                index = 0;
                                            } else {
                                                index = index + 1;
                                                Log.d(TAG, "onKey: "+ChannelManager1.getLiveCatString(MainChannelsPlayer.this).get(index));
                                                // Skips an adult category going right; past an
                                                // adult category in last place it wraps to the first.
                                                if(ChannelManager1.getLiveCatString(MainChannelsPlayer.this).get(index).equalsIgnoreCase("FOR ADULTS")||
                                                        ChannelManager1.getLiveCatString(MainChannelsPlayer.this).get(index).equalsIgnoreCase("ADULTS"))
                                                    index = (index + 1) % channelListDialogCategories.size();
                                            }
                                            channelListDialogCategoryIndex = index;
                                            Log.d(TAG, "onKey: index is "+channelListDialogCategoryIndex);
                                            channelsCategoryIs = channelListDialogCategories.get(index);

                                            if (categoryListNameIs != null)
                                                categoryListNameIs.setText(channelsCategoryIs);

                                            liveChannelsList.clear();
                                            if (channelsCategoryIs.equalsIgnoreCase(catALL)) {
                                                liveChannelsList.addAll(ChannelManager1.getAllChannels());
                                            } else if(channelsCategoryIs.equalsIgnoreCase(catFav)) {
                                                for (String fc : fav.allChannels()) {
                                                    if (playingChannel.channelMap.get(fc)!=null)
                                                        liveChannelsList.add(playingChannel.channelMap.get(fc));
                                                }
                                            } else  {
                                                for (LiveChannels channel : ChannelManager1.getNamedCategory(channelsCategoryIs).getChannels()) {
                                                    liveChannelsList.add(channel);

                                                }
                                            }

                                            if (channelList != null && listAdapter != null) {
                                                listAdapter.notifyDataSetChanged();
                                                channelList.invalidate();
                                                channelList.setSelection(0);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                return MainChannelsPlayer.super.onKeyDown(keyCode, event);
                            }
                        });
                        channelList = (ListView) channelListDialog.findViewById(R.id.vodpluslis1);
                        categoryListNameIs = (TextView) channelListDialog.findViewById(R.id.category_list_name);
                        categoryListNameIs.setText(channelsCategoryIs);
                        channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                saveLastShowing = SystemClock.uptimeMillis();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        Log.d(TAG, "onKeyDown: channels count "+liveChannelsList.size());
                        // The adapter is bound to liveChannelsList, so the in-place refills on
                        // left and right show up after notifyDataSetChanged.
                        listAdapter = new ChannelListDialogAdapter(this, R.layout.channel_dialog_item, liveChannelsList);
                        channelList.setAdapter(listAdapter);
                        Log.d(TAG, "onKeyDown: selection is "+playingChannelIndex);
                        // Highlights the playing channel's position in currentChannels, which is
                        // the list the dialog was just filled from.
                        channelList.setSelection(playingChannelIndex);
                        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    saveLastShowing = SystemClock.uptimeMillis();
                                    // The channel is found by the name shown in the clicked row,
                                    // through the shared channelMap, so rows that share a name
                                    // resolve to the same channel.
                                    TextView curName = (TextView) view.findViewById(R.id.dialog_channel_name);
                                    String name = curName.getText().toString();
                                    LiveChannels channel = LiveChannels.channelMap.get(name);

                                    // Only a click makes the dialog's category the zapping list;
                                    // browsing categories with left and right alone leaves up and
                                    // down on the old list.
                                    currentChannels.clear();
                                    currentChannels.addAll(liveChannelsList);
                                    Log.d(TAG, "onItemClick: "+channelListDialogCategoryIndex);
                                    // Records which kind of category the click came from, for the
                                    // next OK press to reopen on.
                                    if(channelListDialogCategoryIndex==0) {
                                        checkIfAllCategory = true;
                                        checkIfFavCategory = false;
                                        checkIfNotAll = false;
                                        checkNumericKeyPressed = false;
                                    } else {
                                        checkIfNotAll = true;
                                        checkIfAllCategory = false;
                                        if(channelListDialogCategoryIndex == 1) {
                                            checkIfFavCategory = true;
                                            checkIfNotFav = false;
                                            checkNumericKeyPressed = false;
                                        } else {
                                            checkIfFavCategory = false;
                                            checkIfNotFav = true;
                                        }
                                    }
                                    // The row position is valid in currentChannels because that
                                    // list was just copied from the dialog's list.
                                    playingChannelIndex = position;

                                    if (channelInfo.getVisibility() == View.VISIBLE) {
                                        lastShowing = SystemClock.uptimeMillis();
                                    } else {
                                        dismissChannelInfoLayout = false;
                                        new Handler().postDelayed(channelInfoTimer, 1000);
                                        lastShowing = SystemClock.uptimeMillis();
                                        Animation animation = AnimationUtils.loadAnimation(MainChannelsPlayer.this, R.anim.bottom_up);
                                        channelInfo.startAnimation(animation);
                                        channelInfo.setVisibility(View.VISIBLE);
                                    }
                                    playChannel(channel);

                                } catch (Exception e) {
                                    Log.d(TAG, "MainChannelsPlayer: exception while clicking channel list dialog");
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Places the dialog at the top left, one pixel down, over a grey
                        // background with alpha 50 of 255, about one fifth opaque, so the video
                        // stays visible behind it.
                        WindowManager.LayoutParams wmlp = channelListDialog.getWindow().getAttributes();
                        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
                        wmlp.x = 0;   //x position
                        wmlp.y = 1;   //y position
                        channelListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(50, 126, 126, 126)));
                        channelListDialog.show();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks once a second and closes the dialog after 6000 ms without an open, selection, click
     * or category change, then hides the system bars. It stops reposting until the next OK press
     * clears stopDialogTimer and posts it again.
     */
    Runnable dialogTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - saveLastShowing > 6000) {
                    stopDialogTimer = true;
                    if (channelListDialog != null && channelListDialog.isShowing()) {
                        channelListDialog.dismiss();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Launcher.hideActionBar(MainChannelsPlayer.this);
                    }
                } else {
                    if (!stopDialogTimer)
                        new Handler().postDelayed(dialogTimer, 1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onPause() {
        super.onPause();

        // Playback stops when the activity leaves the foreground, and a pending replay is dropped
        // so it cannot restart the stream meanwhile; onResume plays the channel again on return.
        reconnectHandler.removeCallbacks(replayRunnable);
        if(videoView != null)
            videoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has already started the channel.
        if (!playOnlyOnce && playingChannel != null)
            playChannel(playingChannel);
        playOnlyOnce = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroying = true;
        // onPause, which runs before onDestroy, has already called stopPlayback, so isPlaying is
        // normally false here.
        if(videoView.isPlaying())
            videoView.stopPlayback();
    }

    /**
     * The channel last passed to playChannel, or null before any non-null one; replayRunnable
     * replays this same value.
     */
    public LiveChannels getPlayingChannel() {
        return playingChannel;
    }
}
