/*
 * Plays live TV channels full screen through LibVLC and lets a remote control switch among them.
 * onCreate reads the launching channel and list from the intent extras, fills currentChannels for
 * that list and calls playChannel. playChannel releases any previous LibVLC instance and builds a
 * fresh one for each stream URL. Up and down keys step through currentChannels, typed digits tune
 * a channel by number, and the OK key opens a dialog of channels by category that left and right
 * keys cycle through. Two self-rescheduling runnables hide the channel info card and the list
 * dialog after a spell of no activity, and pause, destroy and end of stream all release the player
 * through releasePlayer.
 */
package com.rallerel.fliptvapp;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements IVLCVout.Callback so the video output can report surface events; the activity
 * registers itself in playChannel and unregisters in releasePlayer.
 */
public class VlcTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback {

    static final String TAG = "VlcTvPlayerActivity";
    /**
     * Static connection flags shared by every instance of the activity; setConnecting sets
     * isConnecting and clears isConnectRead together.
     */
    static boolean isConnecting;
    static boolean isConnectRead;
    /**
     * Category names compared against the entries of channelListDialogCategories when the list
     * dialog picks or loads a category.
     */
    public static String catALL = "ALL";
    public static String catFav = "FAVORITE";
    /**
     * Favourites store created once in onCreate and kept static, so later instances reuse the
     * first one; the names from its allChannels are turned into channels through
     * LiveChannels.channelMap.
     */
    static FavouriteDB fav;
    /**
     * Launch list selector from the intent: 0 loads all channels, 1 the favourites, and any other
     * value the category named by channelsCategoryIs, as getCategoryChannels decides.
     */
    long listItemRowId;
    boolean destroying;
    boolean redrawList;
    /**
     * Created in playChannel and released in releasePlayer together with libvlc, whose null value
     * is the marker that no player exists.
     */
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    /**
     * Video size recorded by setSize and reset to zero whenever the player is released.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Full screen size in pixels, with the navigation bar height added to the height, passed to
     * the video output as its window size.
     */
    public int mHeight;
    public int mWidth;
    /**
     * Name of the category the list dialog shows; left and right in the dialog overwrite it, and
     * the value "searchedCat" blocks both channel stepping and the dialog.
     */
    String channelsCategoryIs;
    private LibVLC libvlc;
    TextView channelFullText, channelFullNumber, channelFullEPG, categoryListNameIs;
    ImageView channelFullLogo;
    View channelInfo;
    AlertDialog downDialog;
    Dialog channelListDialog;
    ListView channelList;
    /**
     * Display size rounded to a common TV resolution in onCreate and returned by the static
     * getters.
     */
    static int displayWidth, displayHeight;
    String sPassword, sUserName;
    boolean isErrorOccured;
    /**
     * Launch list position from the intent; the OK handler treats 0 as the all-channels list and 1
     * as favourites when it picks the category the dialog opens on.
     */
    int listItemPostion;
    LiveChannels playingChannel;
    ChannelListDialogAdapter listAdapter;
    /**
     * Channels that up, down and number entry work on; a click in the list dialog replaces its
     * contents with that dialog's list.
     */
    ArrayList<LiveChannels> currentChannels = new ArrayList<>();
    /**
     * Category names shown by the dialog, filled once in onCreate; the click handler treats
     * position 0 as the all-channels entry and 1 as favourites.
     */
    Vector<String> channelListDialogCategories = new Vector<>();

    int currentChannelIndex;

    /**
     * Index of playingChannel within currentChannels; -1 until onCreate copies the launch index,
     * and next and previous step from it without wrapping.
     */
    int playingChannelIndex = -1;
    Handler reconnectHandler = new Handler();
    /**
     * Replays the current channel; playChannel cancels any pending post of it first, so a
     * scheduled replay cannot override a channel just chosen.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    TextView numberView;
    /**
     * Record which kind of category the last dialog click came from; onItemClick sets them and the
     * OK handler reads them to pick the category the dialog opens on.
     */
    boolean checkIfNotAll;
    boolean checkIfAllCategory;
    boolean checkIfFavCategory;
    boolean checkIfNotFav;
    boolean checkNumericKeyPressed;
    /**
     * Typed number state: chNumber holds up to four digits, isShowingNumber is true while the
     * number view is up and a tuneTypedNumber check is pending, and lastShowingNumber is the
     * uptime of the last digit or delete.
     */
    boolean isShowingNumber;
    StringBuffer chNumber = new StringBuffer();
    long lastShowingNumber;
    boolean playOnlyOnce = true;
    /**
     * Backing list of the dialog adapter; it is refilled in place on every category change, so the
     * adapter keeps seeing the same Vector.
     */
    Vector<LiveChannels> liveChannelsList = new Vector<>();
    int channelListDialogCategoryIndex = 0;
    /**
     * Uptime marks of the last activity on the info card (lastShowing) and on the list dialog
     * (saveLastShowing), read by the two timers.
     */
    long lastShowing, saveLastShowing;
    boolean stopDialogTimer = false;
    /**
     * Polls once a second and dismisses the list dialog once more than six seconds pass with no
     * selection, click or category change, each of which refreshes saveLastShowing. Example:
     * opened at uptime 10000 and left alone, the checks at 11000 through 16000 repost, and the one
     * at 17000 sees 7000 elapsed and dismisses. Setting stopDialogTimer ends the chain.
     */
    Runnable dialogTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - saveLastShowing > 6000) {
                    // dismiss
                    stopDialogTimer = true;
                    if (channelListDialog != null && channelListDialog.isShowing())
                        channelListDialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        Launcher.hideActionBar(VlcTvPlayerActivity.this);
                } else {
                    if (!stopDialogTimer) {
                        // The runnable runs on the main thread, so a Handler created here posts
                        // back to the main looper.
                        Handler handler = new Handler();
                        handler.postDelayed(dialogTimer, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    boolean dismissChannelInfoLayout = false;
    /**
     * Same polling scheme for the channel info card, with a five second limit measured from
     * lastShowing; on expiry it slides the card down and hides it, and dismissChannelInfoLayout
     * stops further reposting until the card is shown again.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    // dismiss
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        Animation slideDown = AnimationUtils.loadAnimation(VlcTvPlayerActivity.this, R.anim.bottom_down);
                        channelInfo.startAnimation(slideDown);
                        channelInfo.setVisibility(View.GONE);
                    }

                } else {
                    if (!dismissChannelInfoLayout) {
                        Handler handler = new Handler();
                        handler.postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The listener holds the activity only weakly, so player events still pending do not keep a
     * destroyed activity in memory.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_tv_player);

        sUserName = Constants.ServerUserName;
        sPassword = Constants.ServerPassword;

        // The full screen flag and hidden navigation and status bars give the video the whole
        // display; the listener set at the end of onCreate reacts when the bars reappear.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Launcher.hideActionBar(this);
        // Created only on the first launch in a process, so the store outlives this activity.
        if (fav == null)
            fav = new FavouriteDB(this);
// capture current height and width of the display screen
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "metrics density: " + displayMetrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Heights from 1001 to 1399 are stored as 1080 and from 651 to 799 as 720, others as
        // measured; for example a reported 1104 becomes 1080.
        int height = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + height);
        if (height > 1000 && height < 1400) {
            height = 1080;
        } else if (height > 650 && height < 800) {
            height = 720;
        }
        displayHeight = height;

        // Widths are rounded the same way: 1851 to 1999 becomes 1920 and 1201 to 1349 becomes
        // 1280.
        int width = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + width);

        if (width > 1850 && width < 2000) {
            width = 1920;
        } else if (width > 1200 && width < 1350) {
            width = 1280;
        }
        displayWidth = width;

        // Raw pixel size from a second metrics read; unlike displayWidth and displayHeight it is
        // not rounded.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;

        // The navigation bar is hidden, so its height is added to cover the whole screen; if the
        // lookup throws, the height stays without it.
        try {
            mHeight = mHeight + getNavigationBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onCreate: " + mWidth + " " + mHeight + " " + getNavigationBarHeight());


        // Categories are copied once; the dialog cycles through this list for the life of the
        // activity.
        for (String s : ChannelManager1.getLiveCatString(this)) {
            channelListDialogCategories.add(s);
        }
        mSurface = (SurfaceView) findViewById(R.id.surface);
        holder = mSurface.getHolder();
        channelInfo = findViewById(R.id.channels_info_cardview);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullNumber = (TextView) findViewById(R.id.channel_full_num);
        numberView = (TextView) findViewById(R.id.numberviewsurface);
        channelFullEPG = (TextView) findViewById(R.id.channel_full_epg);


        // Shows the info card on start and arms its timer; if the layout already shows it, only
        // the timestamp is refreshed.
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            Handler handler = new Handler();
            handler.postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
            channelInfo.startAnimation(bottomUp);
            channelInfo.setVisibility(View.VISIBLE);
        }

        // The launching intent must carry extras, since a null result from getExtras would throw
        // here; the index, list selector and category name decide which channels up and down step
        // through.
        currentChannelIndex = getIntent().getExtras().getInt("currentChannelIndex");
        listItemRowId = getIntent().getExtras().getLong("listItemRowId");
        listItemPostion = getIntent().getExtras().getInt("listItemPosition");

        LiveChannels channelObj = (LiveChannels) getIntent().getExtras().getSerializable("currentChannelObj");
        channelsCategoryIs = getIntent().getExtras().getString("CurCategory");
        // Fills currentChannels for the launch list before the first channel plays, and
        // playingChannelIndex then starts at the launch index within it.
        getCategoryChannels(listItemRowId, listItemPostion, channelsCategoryIs);
        playingChannelIndex = currentChannelIndex;
        if (channelObj != null && playingChannel != null && (playingChannel.getNum() == null || !playingChannel.getNum().equalsIgnoreCase(channelObj.getNum()))) {
            playingChannel.getName().equalsIgnoreCase(channelObj.getName());
        }
        Log.d("DevTrace", "ijkVideoView Starts ");
        // Runs before onResume, so when onResume comes libvlc is already set and no second player
        // is started.
        playChannel(channelObj);

        // When the user brings the navigation or status bar back, one of the two bits is clear,
        // and two seconds later Launcher.hideActionBar runs again on Lollipop and newer.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                Launcher.hideActionBar(VlcTvPlayerActivity.this);

                        }
                    }, 2000);

                }
            }
        });
    }

    /**
     * Reads the system navigation_bar_height dimension; getIdentifier returns 0 when the platform
     * defines none, and the method then returns 0.
     */
    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Rebuilds currentChannels for the launch list: row id 0 takes every channel, 1 maps each
     * favourite name through LiveChannels.channelMap and drops names with no entry, and any other
     * id takes the channels of the category named channelsCategoryIs. The list is cleared first,
     * so an exception leaves it holding only what was added before the failure.
     */
    private void getCategoryChannels(long listItemRowId, int listItemPosition, String channelsCategoryIs) {

        try {
            currentChannels.clear();

            if (listItemRowId == 0) {
                currentChannels.addAll(ChannelManager1.getAllChannels());
            } else if (listItemRowId == 1) {

                for (String name : fav.allChannels()) {
                    try {
                        if (LiveChannels.channelMap.get(name) != null) {
                            currentChannels.add(LiveChannels.channelMap.get(name));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (LiveChannels channels : ChannelManager1.getNamedCategory(channelsCategoryIs).getChannels()) {

                    currentChannels.add(channels);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps to the next channel; at the end there is no wrap and the current channel is played
     * again, restarting its stream, e.g. with 5 channels at index 4 the test 5 < 5 fails. Either
     * way the info card is shown or its timer refreshed.
     */
    void playNextChannel() {
        if (playingChannelIndex + 1 < currentChannels.size()) {
            playingChannelIndex++;
            playChannel(currentChannels.get(playingChannelIndex));
        } else {
            playChannel(playingChannel);
        }

        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            Handler handler = new Handler();
            handler.postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
            channelInfo.startAnimation(bottomUp);
            channelInfo.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Mirror of playNextChannel: at index 0 the current channel restarts instead of wrapping to
     * the end.
     */
    void playPrevChannel() {
        if (playingChannelIndex - 1 >= 0) {
            playingChannelIndex--;
            playChannel(currentChannels.get(playingChannelIndex));
        } else {
            playChannel(playingChannel);
        }
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            Handler handler = new Handler();
            handler.postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
            channelInfo.startAnimation(bottomUp);
            channelInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the rounded display size stored by the last onCreate, or 0 before any instance has
     * been created.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Joins the server name, user name, password and stream id with slashes, e.g. server s, user
     * u, password p and id 42 give s/u/p/42.
     */
    private String makeLiveUrl(String streamId) {
        return Constants.ServerName + "/" + sUserName + "/" + sPassword + "/" + streamId;
    }

    /**
     * Switches playback to newChannel by building a new LibVLC instance and player for its URL; a
     * null channel is ignored and the current stream keeps playing. The previous player is
     * released first, and playingChannel changes only after play() has been called.
     */
    void playChannel(LiveChannels newChannel) {
        if (newChannel == null)
            return;
        reconnectHandler.removeCallbacks(replayRunnable);
        Log.d("DevTrace", "inside play channel ");
        isErrorOccured = false;
        String url = makeLiveUrl(newChannel.getStreamId());

        releasePlayer();

        final ArrayList<String> args = new ArrayList<>();
        args.add("--aout=opensles");
        args.add("--audio-time-stretch"); // time stretching
        args.add("-vvv"); // verbosity
        libvlc = new LibVLC(this, args);

        // Keeps the screen from sleeping while this surface is showing.
        holder.setKeepScreenOn(true);

        // Create media player
        libvlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
        // Both headers are set on the LibVLC instance, so they go with the requests for this
        // stream.
        libvlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");


        mMediaPlayer = new MediaPlayer(libvlc);
        mMediaPlayer.setEventListener(mPlayerListener);
        // Fixed 16:9 display ratio, whatever the stream's own ratio.
        mMediaPlayer.setAspectRatio("16:9");

        IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        // The output is bound to the surface and sized before attachViews; the window size is the
        // full screen size worked out in onCreate.
        vlcVout.setVideoView(mSurface);

        vlcVout.setWindowSize(mWidth, mHeight);
        // Matched by removeCallback in releasePlayer.
        vlcVout.addCallback(this);
        vlcVout.attachViews();

        Media media = null;

        media = new Media(libvlc, Uri.parse(url));

        // setMedia keeps its own reference to the media, so the local one is released straight
        // away.
        mMediaPlayer.setMedia(media);
        media.release();
        mMediaPlayer.play();

        Log.d("DevTrace", "ijkVideoView Actually Starts ");
        playingChannel = newChannel;


        // The info card names the new channel; the logo falls back to the placeholder when the
        // icon URL is empty or fails to load, and an exception from image loading is ignored, so
        // playback goes on.
        channelFullText.setText(newChannel.getName());
        channelFullNumber.setText(newChannel.getNum());

        try {
            if (newChannel.getStreamIcon() != null && !newChannel.getStreamIcon().isEmpty()) {

                Picasso.with(this)
                        .load(newChannel.getStreamIcon()) // thumbnail url goes here
                        .placeholder(R.drawable.placefinal)
                        .error(R.drawable.placefinal)
                        .into(channelFullLogo);
            } else
                Picasso.with(this)
                        .load(R.drawable.placefinal)
                        .into(channelFullLogo);
        } catch (Exception ex) {

        }

    }

    public void setRedrawList() {
        redrawList = true;

    }

    /**
     * isConnecting is static, so the value is shared by every instance; isConnectRead is cleared
     * on every call.
     */
    public void setConnecting(boolean connection) {
        isConnecting = connection;
        isConnectRead = false;
    }

    /**
     * Builds a channel number from digits and delete on key up; other keys get the default
     * handling. Each key refreshes lastShowingNumber, so the tune waits for a two second pause.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Entry is capped at four digits; further digits are dropped but still extend the
            // wait.
            if (chNumber.length() < 4) {
                // KEYCODE_0..KEYCODE_9 map to '0'..'9'
                char ch = (char) (keyCode + 41);
                // A leading zero is ignored, so typing 0 then 7 enters "7".
                if (ch - '0' == 0 && chNumber.length() == 0)
                    return true;
                chNumber.append(ch);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
            }
            // Only when the number view is hidden does this show it and schedule the tune; later
            // digits just update the text.
            if (!isShowingNumber && numberView != null && numberView.getVisibility() != View.VISIBLE) {
                isShowingNumber = true;
                numberView.setText(chNumber.toString());
                numberView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(tuneTypedNumber, 2000);
            }
            lastShowingNumber = SystemClock.uptimeMillis();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete trims one digit and restarts the two second wait.
            if (chNumber.length() > 0) {
                chNumber.deleteCharAt(chNumber.length() - 1);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
            }
            lastShowingNumber = SystemClock.uptimeMillis();
            return true;
        }
        return super.onKeyUp(keyCode, event);

    }

    /**
     * Two seconds after the last digit, plays the channel of the current list whose number was
     * typed, and clears the entry.
     */
    Runnable tuneTypedNumber = new Runnable() {
        @Override
        public void run() {
            // Stops once clearChannelNumber has run, since isShowingNumber is then false.
            if (!isShowingNumber) {
                return;
            }
            // Rechecks every 500 ms until two seconds pass after the last key; for example a digit
            // at 10000 and a second at 11500 make the checks at 12000, 12500 and 13000 repost, and
            // the one at 13500 tunes.
            if (SystemClock.uptimeMillis() - lastShowingNumber < 2000) {
                new Handler().postDelayed(this, 500);
                return;
            }
            String number = getChannelNumber();
            clearChannelNumber();
            // Matches the typed text against getNum exactly, so typing 1 then 2 plays the first
            // channel numbered "12" and makes it playingChannelIndex; with no match the current
            // channel keeps playing.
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
     * True only while the number view is up and at least one digit has been entered.
     */
    public boolean isShowingChannelNumber() {
        return isShowingNumber && chNumber.length() > 0;
    }

    public String getChannelNumber() {
        return chNumber.toString();
    }

    /**
     * Hides the number view and empties the entry; setting isShowingNumber false also stops any
     * pending tuneTypedNumber check.
     */
    public void clearChannelNumber() {
        isShowingNumber = false;
        numberView.setVisibility(View.GONE);
        if (chNumber.length() > 0)
            chNumber.delete(0, chNumber.length());
    }


    /**
     * Maps a category id to its name through LiveCategory; used to open the list dialog on the
     * playing channel's category.
     */
    public String getCategoryName(String catId) {
        return LiveCategory.lookupCategoryByNumber(catId).getCatName();
    }

    /**
     * Search is swallowed; up and down step through currentChannels unless no category is set or
     * the list came from a search; OK opens the channel list dialog. Branches that do not return
     * early fall through to the default handling at the end, and left, right and menu do nothing
     * here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // A missing category shows a short toast and blocks stepping.
            if (channelsCategoryIs == null) {
                Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (channelsCategoryIs.equals("searchedCat"))
                return true;
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (channelsCategoryIs == null || channelsCategoryIs.equals("searchedCat"))
                return true;
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {


        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == Constants.OKButtonKey || keyCode == Constants.OKBtnKey) {
            // Adult categories and search results never open the list dialog.
            if ("FOR ADULTS".equalsIgnoreCase(channelsCategoryIs) || "ADULTS".equalsIgnoreCase(channelsCategoryIs)) {
                return true;
            }
            if ("searchedCat".equals(channelsCategoryIs))
                return true;
            // Arms the dialog timer before the dialog is built, so the six second idle count
            // starts now.
            stopDialogTimer = false;
            Handler handler = new Handler();
            handler.postDelayed(dialogTimer, 1000);
            saveLastShowing = SystemClock.uptimeMillis();

            // Picks the category the dialog opens on. Launched from all channels, it is FAVORITE
            // after a click in favourites, the playing channel's category after a click elsewhere,
            // else ALL. Launched from favourites it is the mirror. From any other category it is
            // ALL or FAVORITE after a click there, else the playing channel's own category.
            if (listItemPostion == 0) {
                if (checkIfFavCategory) {
                    channelsCategoryIs = catFav;
                } else if (checkNumericKeyPressed || checkIfNotAll) {
                    channelsCategoryIs = getCategoryName(playingChannel.getCategoryId());

                } else
                    channelsCategoryIs = catALL;
            } else if (listItemPostion == 1) {
                if (checkIfAllCategory) {
                    channelsCategoryIs = catALL;
                } else if (checkNumericKeyPressed || checkIfNotFav) {
                    channelsCategoryIs = getCategoryName(playingChannel.getCategoryId());

                } else
                    channelsCategoryIs = catFav;
            } else {
                if (checkIfAllCategory) {
                    channelsCategoryIs = catALL;
                } else if (checkIfFavCategory) {
                    channelsCategoryIs = catFav;
                } else {
                    channelsCategoryIs = getCategoryName(playingChannel.getCategoryId());

                }
            }
            Log.d(TAG, "onKeyDown: " + channelListDialogCategories.indexOf(channelsCategoryIs));
            // indexOf gives -1 when the name is not in the category list; the click handler then
            // counts it as neither all nor favourites.
            channelListDialogCategoryIndex = channelListDialogCategories.indexOf(channelsCategoryIs);
            // The dialog starts on a copy of currentChannels, not the chosen category's list; left
            // or right load the category itself.
            liveChannelsList.clear();
            try {
                if (currentChannels != null) {
                    liveChannelsList.addAll(currentChannels);
                    // A new dialog and adapter are built on every OK press.
                    channelListDialog = new Dialog(this);
                    channelListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    channelListDialog.setContentView(R.layout.channel_list_dialog);
                    // Handles back, left and right on key down, then passes every key event on to
                    // the activity's default onKeyDown and returns its result as the dialog's
                    // consumed flag.
                    channelListDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back closes the dialog and calls Launcher.hideActionBar again.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                Log.d(TAG, "onKey: in on key back");
                                channelListDialog.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    Launcher.hideActionBar(VlcTvPlayerActivity.this);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                                // Left moves to the previous category and reloads the list from
                                // it; the timestamp is refreshed so the dialog stays up.
                                if (channelListDialog != null && channelListDialog.isShowing()) {
                                    try {
                                        saveLastShowing = SystemClock.uptimeMillis();
                                        // Finds the current category's position; if the name is
                                        // absent, the loop ends with index equal to the list size.
                                        int index = 0;
                                        Iterator<String> iterator = channelListDialogCategories.iterator();

                                        while (iterator.hasNext()) {
                                            if (iterator.next().equals(channelsCategoryIs)) {
                                                break;
                                            }
                                            index++;
                                        }
                                        // Left from the first category wraps to the last; an adult
                                        // category is skipped once when stepping back onto it, the
                                        // wrap included.
                                        if (index == 0) {
                                            // For 10 categories at position 0 the new index is 9,
                                            // and if entry 9 is an adult category it becomes 8.
                                            index = channelListDialogCategories.size() - 1;
                                        } else {
                                            index = index - 1;
                                        }
                                        Log.d(TAG, "onKey: " + ChannelManager1.getLiveCatString(VlcTvPlayerActivity.this).get(index));
                                        if (ChannelManager1.getLiveCatString(VlcTvPlayerActivity.this).get(index).equalsIgnoreCase("FOR ADULTS") || ChannelManager1.getLiveCatString(VlcTvPlayerActivity.this).get(index).equalsIgnoreCase("ADULTS")) {
                                            index = index - 1;
                                        }

                                        channelListDialogCategoryIndex = index;
                                        Log.d(TAG, "onKey: index is " + channelListDialogCategoryIndex);
                                        // The new name drives both the header text and the
                                        // channels loaded below.
                                        channelsCategoryIs = channelListDialogCategories.get(index);
                                        if (categoryListNameIs != null)
                                            categoryListNameIs.setText(channelsCategoryIs);
                                        liveChannelsList.clear();
                                        // ALL, FAVORITE and named categories are loaded the same
                                        // three ways as in getCategoryChannels, but into
                                        // liveChannelsList; channelMap here is the same map
                                        // reached through the playing channel.
                                        if (channelsCategoryIs.equalsIgnoreCase(catALL)) {
                                            liveChannelsList.addAll(ChannelManager1.getAllChannels());
                                        } else if (channelsCategoryIs.equalsIgnoreCase(catFav)) {
                                            for (String name : fav.allChannels()) {

                                                if (playingChannel.channelMap.get(name) != null) {
                                                    liveChannelsList.add(playingChannel.channelMap.get(name));
                                                }
                                            }
                                        } else {
                                            for (LiveChannels channels : ChannelManager1.getNamedCategory(channelsCategoryIs).getChannels()) {
                                                liveChannelsList.add(channels);
                                            }
                                        }

                                        // The adapter wraps liveChannelsList itself, so notifying
                                        // it shows the new channels; the selection resets to the
                                        // top.
                                        if (channelList != null && listAdapter != null) {
                                            listAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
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
                                        Iterator iterator = channelListDialogCategories.iterator();

                                        while (iterator.hasNext()) {
                                            if (iterator.next().equals(channelsCategoryIs)) {
                                                break;
                                            }
                                            index++;
                                        }
                                        // Right from the last category wraps to the first; an
                                        // adult category is skipped once when stepping onto it, and
                                        // past one in last place the list wraps to the first.
                                        if (index == channelListDialogCategories.size() - 1) {
                                            // For 10 categories at position 8 with an adult
                                            // category at 9, the index becomes (9 + 1) % 10 = 0.
                                            index = 0;
                                        } else {
                                            index = index + 1;
                                            Log.d(TAG, "onKey: " + ChannelManager1.getLiveCatString(VlcTvPlayerActivity.this).get(index));

                                            if (ChannelManager1.getLiveCatString(VlcTvPlayerActivity.this).get(index).equalsIgnoreCase("FOR ADULTS") || ChannelManager1.getLiveCatString(VlcTvPlayerActivity.this).get(index).equalsIgnoreCase("ADULTS")) {
                                                index = (index + 1) % channelListDialogCategories.size();
                                            }
                                        }

                                        channelListDialogCategoryIndex = index;
                                        Log.d(TAG, "onKey: index is " + channelListDialogCategoryIndex);
                                        channelsCategoryIs = channelListDialogCategories.get(index);
                                        if (categoryListNameIs != null)
                                            categoryListNameIs.setText(channelsCategoryIs);
                                        liveChannelsList.clear();
                                        if (channelsCategoryIs.equalsIgnoreCase(catALL)) {

                                            liveChannelsList.addAll(ChannelManager1.getAllChannels());
                                        } else if (channelsCategoryIs.equalsIgnoreCase(catFav)) {
                                            for (String name : fav.allChannels()) {

                                                if (playingChannel.channelMap.get(name) != null) {
                                                    liveChannelsList.add(playingChannel.channelMap.get(name));
                                                }
                                            }
                                        } else {
                                            for (LiveChannels channels : ChannelManager1.getNamedCategory(channelsCategoryIs).getChannels()) {
                                                liveChannelsList.add(channels);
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
                            return VlcTvPlayerActivity.super.onKeyDown(keyCode, event);
                        }
                    });
                    // Header and list live inside the dialog's layout, so they are looked up after
                    // setContentView.
                    channelList = (ListView) channelListDialog.findViewById(R.id.vodpluslis1);
                    categoryListNameIs = (TextView) channelListDialog.findViewById(R.id.category_list_name);
                    categoryListNameIs.setText(channelsCategoryIs);
                    // Moving the selection counts as activity and keeps the dialog from timing
                    // out.
                    channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            saveLastShowing = SystemClock.uptimeMillis();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    Log.d(TAG, "onKeyDown: channels count " + liveChannelsList.size());
                    // The adapter shows liveChannelsList directly, which the left and right
                    // handlers refill in place.
                    listAdapter = new ChannelListDialogAdapter(this, R.layout.channel_dialog_item, liveChannelsList);
                    channelList.setAdapter(listAdapter);
                    Log.d(TAG, "onKeyDown: selection is " + playingChannelIndex);
                    // Highlights the row at playingChannelIndex, the playing channel's position in
                    // currentChannels, which the shown list starts as a copy of.
                    channelList.setSelection(playingChannelIndex);
                    // A click plays that channel and makes the shown list the new currentChannels,
                    // so up, down and typed numbers work on it afterwards.
                    channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
                            try {
                                saveLastShowing = SystemClock.uptimeMillis();
                                // The channel is found through channelMap by the name text shown
                                // in the row, not by its position.
                                String channelName = ((TextView) view.findViewById(R.id.dialog_channel_name)).getText().toString();
                                LiveChannels newChannel = playingChannel.channelMap.get(channelName);
                                currentChannels.clear();
                                currentChannels.addAll(liveChannelsList);

                                Log.d(TAG, "onItemClick: " + channelListDialogCategoryIndex);

                                // Records where the click came from for the next OK press: index 0
                                // sets the all flag, 1 the favourites flag, and any other index,
                                // -1 included, the not-favourites flag; every non-zero index sets
                                // checkIfNotAll.
                                if (channelListDialogCategoryIndex == 0) {
                                    checkIfAllCategory = true;
                                    checkIfFavCategory = false;
                                    checkIfNotAll = false;
                                    checkNumericKeyPressed = false;
                                } else {
                                    checkIfNotAll = true;
                                    checkIfAllCategory = false;
                                    if (channelListDialogCategoryIndex != 1) {
                                        checkIfNotFav = true;
                                        checkIfFavCategory = false;
                                    } else if (channelListDialogCategoryIndex == 1) {
                                        checkIfFavCategory = true;
                                        checkIfNotFav = false;
                                        checkNumericKeyPressed = false;
                                    }


                                }
                                // The clicked position becomes the playing index within the new
                                // currentChannels.
                                playingChannelIndex = j;

                                if (channelInfo.getVisibility() == View.VISIBLE) {
                                    lastShowing = SystemClock.uptimeMillis();
                                } else {
                                    dismissChannelInfoLayout = false;
                                    Handler handler = new Handler();
                                    handler.postDelayed(channelInfoTimer, 1000);
                                    lastShowing = SystemClock.uptimeMillis();
                                    Animation bottomUp = AnimationUtils.loadAnimation(VlcTvPlayerActivity.this, R.anim.bottom_up);
                                    channelInfo.startAnimation(bottomUp);
                                    channelInfo.setVisibility(View.VISIBLE);
                                }
                                // Plays after the info card is armed; if the name had no map
                                // entry, playChannel gets null and does nothing.
                                playChannel(newChannel);
                            } catch (Exception e) {
                                Log.d(TAG, "VlcTvPlayerActivity: exception while clicking channel list dialog");
                                e.printStackTrace();
                            }
                        }
                    });
                    // Anchors the dialog at the top left corner, one pixel down, over a grey
                    // background at alpha 50 of 255.
                    WindowManager.LayoutParams wmlp = channelListDialog.getWindow().getAttributes();
                    wmlp.gravity = Gravity.TOP | Gravity.LEFT;
                    wmlp.x = 0;   //x position
                    wmlp.y = 1;   //y position
                    channelListDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.argb(50,
                                    126, 126, 126)));
                    channelListDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released on pause; onResume rebuilds it for the playing channel.
        releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // libvlc is null only after a release, so this rebuilds playback after a pause or end of
        // stream, but not after onCreate's first play.
        if (libvlc == null && playingChannel != null)
            playChannel(playingChannel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing holder makes a later setSize return before it touches the surface.
        holder = null;
        destroying = true;
        releasePlayer();
    }


    /**
     * Stops playback and frees the player and LibVLC instance; the null check makes a second call
     * do nothing, which matters because pause, destroy, end of stream and every channel switch
     * call it. Removing the callback and detaching the views undoes what playChannel set up.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;

        mMediaPlayer.stop();

        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }


    public LiveChannels getPlayingChannel() {
        return playingChannel;
    }

    /**
     * Surface events need no handling here; the surface is bound for each player in playChannel.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    /**
     * Records the video size and resizes the surface view to fit the window at the video's aspect
     * ratio; a width times height of 1 or less means no usable size and stops here, as does a
     * holder cleared in onDestroy.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1)
            return;
        // getting surface measures
        if (holder == null || mSurface == null) {
            return;
        }
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Decor sizes are swapped when they disagree with the reported orientation, so w is the
        // width in the current orientation.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }
        // Example: a 1920x1080 window (ratio 1.78) and a 720x576 video (ratio 1.25); the screen
        // ratio is larger, so the width becomes 1080 * 1.25 = 1350 and the height stays 1080.
        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);
        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // The view gets the fitted size, while the buffer set above keeps the video's own size.
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    /**
     * Gets player events for the activity through a weak reference; events that arrive after the
     * activity is gone are dropped.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VlcTvPlayerActivity> mOwner;


        public MyPlayerListener(VlcTvPlayerActivity owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcTvPlayerActivity player = mOwner.get();
            if (player == null)
                return;

            switch (event.type) {
                // End of stream releases the player; onResume or the next channel switch creates a
                // new one.
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.Playing:
                    Log.d(TAG, "onEvent: playing");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "onEvent: pause");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "onEvent: stopped.");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d(TAG, "onEvent: Bufferig");
                    break;

                // An error only shows a toast; playback is not restarted here.
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "onEvent: error");
                    Toast.makeText(player, "Stream Error.........", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }
}
