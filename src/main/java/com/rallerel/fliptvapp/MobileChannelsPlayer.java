/*
 * Plays live channel streams full screen through LibVLC on a SurfaceView and steps through a list
 * of channels chosen by the launching intent. onCreate reads the intent extras, fills
 * currentChannels through getCategoryChannels, and starts the passed channel with playChannel; the
 * next and prev buttons move playingChannelIndex within that list. Each playChannel call releases
 * any existing player and builds a new LibVLC, MediaPlayer and video output, so a null libvlc
 * means no player exists. onPause and onDestroy release the player and onResume rebuilds it for
 * playingChannel. Overlay controls fade out on a handler timer and return on touch.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Registered as the IVLCVout callback in playChannel and removed in releasePlayer.
 */
public class MobileChannelsPlayer extends Activity implements IVLCVout.Callback {

    static final String TAG = "MobileChannelsPlayer";

    ImageView channelFullLogo;
    TextView channelFullText, channelFullProgram;
    int listItemPostion;
    long listItemRowId;
    /**
     * Start position within currentChannels, read from the intent extras and copied into
     * playingChannelIndex.
     */
    int currentChannelIndex;
    /**
     * Set only after playback of a non-null channel has started; replayRunnable, onResume and the
     * list-end cases of next and prev replay it.
     */
    LiveChannels playingChannel;
    /**
     * Static, so one FavouriteDB serves every instance of the activity; getCategoryChannels reads
     * it when listItemRowId is 1.
     */
    static FavouriteDB fav;
    ImageView next, prev;
    boolean redrawList;
    /**
     * Written only by setConnecting, which clears isConnectRead each time isConnecting is set.
     */
    static boolean isConnecting, isConnectRead;

    View logo_info;
    private LibVLC libvlc;
    private MediaPlayer mMediaPlayer = null;

    ArrayList<LiveChannels> currentChannels = new ArrayList<>();
    /**
     * Stays -1 until onCreate copies currentChannelIndex in; playNextChannel and playPrevChannel
     * keep it within 0 to size - 1.
     */
    int playingChannelIndex = -1;
    Animation animationFadeOut = null, animationFadeIn = null;
    Handler handler = null;
    Handler reconnectHandler = new Handler();
    /**
     * playChannel removes any pending post of this runnable from reconnectHandler before starting
     * new playback.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    /**
     * When this equals "searchedCat", the next and prev buttons only restart the hide timer and do
     * not change channel.
     */
    String currentCategoryIs = "";

    private Runnable hideButtons = new Runnable() {
        @Override
        public void run() {
            Log.d("LEE","here");
            next.startAnimation(animationFadeOut);
            prev.startAnimation(animationFadeOut);
            logo_info.startAnimation(animationFadeOut);

            // onTouchEvent tests next.isShown() to decide whether the overlay is showing, so GONE
            // here marks it as hidden.
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            logo_info.setVisibility(View.GONE);
        }
    };

    boolean destroying, isErrorOccured;
    /**
     * Buffered channel-number digits, read through isShowingChannelNumber and getChannelNumber.
     */
    StringBuffer chNumber = new StringBuffer();
    boolean isShowingNumber,playOnlyOnce = true;
    /**
     * Static, snapped sizes set in onCreate and returned by getScreenWidth and getScreenHeight.
     */
    static int displayHeight, displayWidth;
    /**
     * Window size passed to vout.setWindowSize in playChannel.
     */
    public int mHeight, mWidth;
    String sUserName, sPassword;
    long lastShowingNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_channels_player);
        if(fav == null) {
            fav = new FavouriteDB(this);
        }


        sUserName = Constants.ServerUserName;
        sPassword = Constants.ServerPassword;

        // Full screen with the screen kept on for the life of the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        // Snaps heights within a band to a standard value; bounds are exclusive, so 1200 becomes
        // 1080, 768 becomes 720, and 1000 or 900 stay unchanged.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Same snapping for width: 1900 becomes 1920, 1300 becomes 1280, and 1850 stays 1850.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }


        DisplayMetrics metrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics1);

        mHeight = metrics1.heightPixels;
        mWidth = metrics1.widthPixels;

        try {
            // The navigation bar height is added to the width, so 1794 with a 126 pixel bar gives
            // 1920; if the lookup throws, the width stays as measured.
            mWidth += getNavigationBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onCreate: " + mWidth + " " + mHeight + " " + getNavigationBarHeight());

        mSurface = (SurfaceView) findViewById(R.id.surface);
        holder = mSurface.getHolder();

        next = (ImageView) findViewById(R.id.next);
        prev = (ImageView) findViewById(R.id.prev);

        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        handler = new Handler();

        logo_info = findViewById(R.id.channel_info);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);

        // The launching intent must carry extras, since every read below calls getExtras()
        // directly.
        currentChannelIndex = getIntent().getExtras().getInt("currentChannelIndex");
        listItemRowId = getIntent().getExtras().getLong("listItemRowId");
        listItemPostion = getIntent().getExtras().getInt("listItemPosition");

        // This deserialized object, not the list entry at currentChannelIndex, is what plays
        // first.
        LiveChannels tempToPlay = (LiveChannels) getIntent().getExtras().getSerializable("currentChannelObj");

        currentCategoryIs = getIntent().getExtras().getString("CurCategory");
        // The list is filled before playingChannelIndex is set, so next and prev index into the
        // chosen category.
        getCategoryChannels(listItemRowId, listItemPostion, currentCategoryIs);
        playingChannelIndex = currentChannelIndex;

        if (tempToPlay != null && playingChannel != null) {
            if (playingChannel.getNum() == null || !playingChannel.getNum().equalsIgnoreCase(tempToPlay.getNum())) {
                playingChannel.getName().equalsIgnoreCase(tempToPlay.getName());
            }
        }

        Log.d("Bala","ijkVideoView Starts ");

        // playChannel ignores null, so a missing channel object leaves the screen without
        // playback.
        playChannel(tempToPlay);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 2000);

                        }
                    }
                });

        // The first hide comes after 3 seconds; later touches and clicks use 5 seconds.
        handler.postDelayed(hideButtons, 3000);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing before reposting restarts the timer; otherwise an earlier post would
                // hide the buttons sooner.
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);

                if(currentCategoryIs.equals("searchedCat")) {
                    return;
                }
                playNextChannel();
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);

                if(currentCategoryIs.equals("searchedCat")) {
                    return;
                }

                playPrevChannel();
            }
        });

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name and returns 0 when it is not defined.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getStatusBarHeight for the navigation bar, returning 0 when the resource is
     * absent.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int heightIeId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (heightIeId > 0) {
            return resources.getDimensionPixelSize(heightIeId);
        }
        return 0;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN acts: if the overlay is shown the hide timer restarts, otherwise the
        // overlay fades in and a new hide is scheduled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if(next.isShown()) {
                Log.d("LEE","it is visible");
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);
            } else {
                next.startAnimation(animationFadeIn);
                prev.startAnimation(animationFadeIn);
                logo_info.startAnimation(animationFadeIn);

                next.setVisibility(View.VISIBLE);
                prev.setVisibility(View.VISIBLE);
                logo_info.setVisibility(View.VISIBLE);

                handler.postDelayed(hideButtons, 5000);
            }

        }
        return super.onTouchEvent(event);
    }


    /**
     * Row id 0 selects all channels, 1 the favourites, and any other value the category named by
     * curCategory. The outer catch leaves whatever was added before a failure; a null category
     * from getNamedCategory, for example, leaves the list empty.
     */
    private void getCategoryChannels(long listItemRowId, int listItemPosition, String curCategory) {
        try {

            currentChannels.clear();
            if(listItemRowId == 0) {
                currentChannels.addAll(ChannelManager1.getAllChannels());
            } else if(listItemRowId == 1) {
                // Favourite ids are resolved through LiveChannels.channelMap, and ids not in the
                // map are skipped; the inner catch lets the remaining ids still load when one
                // fails.
                for (String id : fav.allChannels()) {
                    try {
                    if(LiveChannels.channelMap.get(id) != null) {
                        currentChannels.add(LiveChannels.channelMap.get(id));
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                LiveCategory cc = ChannelManager1.getNamedCategory(curCategory);
                for (LiveChannels obj : cc.getChannels()) {
                    currentChannels.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * At the last index the current channel is replayed rather than wrapping; with 5 channels and
     * index 4, a press replays index 4 and rebuilds its player.
     */
    void playNextChannel() {
        if ((playingChannelIndex + 1) < currentChannels.size()) {
            playingChannelIndex++;
            playChannel(currentChannels.get(playingChannelIndex));
        } else {
            playChannel(playingChannel);
        }
    }

    /**
     * At index 0 the current channel is replayed rather than wrapping to the end.
     */
    void playPrevChannel() {
        if ((playingChannelIndex - 1) >= 0) {
            playingChannelIndex--;
            playChannel(currentChannels.get(playingChannelIndex));
        } else {
            playChannel(playingChannel);
        }
    }


    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }


    /**
     * Builds server, user, password and stream id joined by "/"; stream id 42 gives ServerName +
     * "/" + user + "/" + password + "/42".
     */
    private String makeLiveUrl(String streamId) {
        return Constants.ServerName + "/" + sUserName + "/" + sPassword + "/" + streamId;
    }

    void playChannel(LiveChannels channel) {
        if (channel != null) {

            // Cancels a pending replay so that it cannot restart an earlier channel after a
            // switch.
            reconnectHandler.removeCallbacks(replayRunnable);

            Log.d("Bala","inside play channel ");

            isErrorOccured = false;
            String uri = makeLiveUrl(channel.getStreamId());
            // Any previous player is torn down first, because a new LibVLC instance is built for
            // every channel.
            if (libvlc != null) {
                releasePlayer();
            }

            ArrayList<String> options = new ArrayList<String>();
            // OpenSL ES audio output, audio time stretching and verbose VLC logging.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv");

            libvlc = new LibVLC(this, options);
            holder.setKeepScreenOn(true);
            libvlc.setUserAgent("User-Agent","Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            libvlc.setUserAgent("X-User-Agent","Model: MAG250; Link: Ethernet");


            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            // The picture is forced to 16:9 regardless of the stream's own ratio.
            mMediaPlayer.setAspectRatio("16:9");

            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.setWindowSize(mWidth, mHeight);
            // Added for each new player and removed in releasePlayer, so one registration exists
            // per live player.
            vout.addCallback(this);
            vout.attachViews();

            Media m = new Media(libvlc, Uri.parse(uri));
            mMediaPlayer.setMedia(m);
            // Following the usual LibVLC pattern, the player keeps its own reference after
            // setMedia, so the local one is released here.
            m.release();
            mMediaPlayer.play();

            Log.d("Bala","ijkVideoView Actually Starts ");

            // Assigned only after play() has been called, so during setup playingChannel still
            // refers to the previous channel.
            playingChannel = channel;

            // Shows the number and name, for example "12: News".
            channelFullText.setText(channel.getNum() + ": " + channel.getName());


            // A missing or empty icon loads the placeholder, and a failing load falls back to it;
            // any exception here is swallowed so the logo never stops playback.
            try {
                if (channel.getStreamIcon() != null && !channel.getStreamIcon().isEmpty()) {
                    Picasso.with(MobileChannelsPlayer.this)
                            .load(channel.getStreamIcon()).
                            placeholder(R.drawable.placefinal)
                            .error(R.drawable.placefinal).into(channelFullLogo);
                } else {
                    Picasso.with(MobileChannelsPlayer.this).load(R.drawable.placefinal).into(channelFullLogo);
                }
            } catch(Exception e) {

            }
        }
    }

    public void setRedrawList() {
        redrawList = true;
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;
    }

    public boolean isShowingChannelNumber() {
        // True only when the flag is set and at least one digit is buffered.
        return isShowingNumber && chNumber.length() > 0;
    }

    public String getChannelNumber() {
        return chNumber.toString();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed so it has no effect in the player.
        if(keyCode == KeyEvent.KEYCODE_SEARCH) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the decoder while paused; onResume rebuilds the player for
        // playingChannel.
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the holder makes setSize return early once the activity is going away.
        holder = null;
        destroying = true;
        releasePlayer();
    }

    private void releasePlayer() {
        // The null check makes repeated calls, such as onPause followed by onDestroy, harmless.
        if (libvlc == null)
            return;
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        // The MediaPlayer object is released but not cleared; because libvlc is set to null here,
        // the next playChannel builds a new one.
        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;

        // Resets the stored video size so a new player starts from 0 x 0.
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG,"onStop: channels Player");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.d(TAG,"onResume: channels Player");
            // onPause releases the player, so returning from a pause or a stop is where playback
            // of the last channel is rebuilt.
            if(libvlc == null && playingChannel != null) {
                playChannel(playingChannel);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG,"onRestart: channels Player");
    }


    /**
     * Built during field initialization and attached to each new MediaPlayer in playChannel.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private int mVideoHeight;
    private int mVideoWidth;

    /**
     * Static and holding the activity weakly, so the native player's listener does not keep the
     * activity alive.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<MobileChannelsPlayer> mOwner;

        public MyPlayerListener(MobileChannelsPlayer owner) {
            mOwner = new WeakReference<MobileChannelsPlayer>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // The weak reference can already be cleared after the activity is gone; the event is
            // then dropped.
            MobileChannelsPlayer player = mOwner.get();
            if (player == null)
                return;

            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    // Releasing sets libvlc to null, so onResume or a next or prev press builds a
                    // fresh player.
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    // Errors only show a toast; no replay is scheduled from here.
                    Toast.makeText(player, "Stream Error.........", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }

    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A size whose product is at most 1, such as 0 x 0, is stored but causes no layout change.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        if (holder == null || mSurface == null)
            return;

        // get screen size
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // swap the decor view's width and height to match the current orientation
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps when the decor view's longer side does not match the reported orientation, e.g.
        // 1920 x 1080 while portrait becomes 1080 x 1920.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;


        // Fits the video inside the screen while keeping its ratio: 1280 x 720 (1.78) on 1080 x
        // 1920 (0.56) gives height 1080 / 1.78 = 607, so the view is 1080 x 607.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);


        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }


    /**
     * Surface
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    /**
     * Both surface callbacks do nothing.
     */
    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

}
