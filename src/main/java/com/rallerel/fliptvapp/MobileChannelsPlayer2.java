/*
 * Full-screen player for live TV channels. onCreate reads the chosen channel, its category and its
 * list position from the intent extras, loads that category's channels, starts the chosen channel
 * and wires the player listeners. A single replayRunnable on reconnectHandler restarts the current
 * channel. It is scheduled when buffering starts, on an error or on completion, and is cancelled
 * when playback resumes, when playChannel runs or when the activity pauses. A prev/next and
 * channel-info overlay fades out after a few seconds and comes back on touch. Screen sizes
 * computed in onCreate are also exposed through static getters.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class MobileChannelsPlayer2 extends Activity  {

    final static String TAG = "MobileChannelsPlayer2";

    private int mVideoWidth, mVideoHeight;

    /**
     * Channel passed most recently to playChannel; replayRunnable, end-of-list next/prev and
     * onResume all restart this one.
     */
    LiveChannels playingChannel;

    TextView channelFullText;
    TextView channelFullProgram;
    IjkVideoView videoView;
    /**
     * Filled by getCategoryChannels; playNextChannel and playPrevChannel index it through
     * playingChannelIndex.
     */
    ArrayList<LiveChannels> currentChannels = new ArrayList<LiveChannels>();

    int listItemPostion;
    long listItemRowId;
    int currentChannelIndex;
    int playingChannelIndex = -1;
    ImageView channelFullLogo;

    Animation animationFadeOut = null;
    Animation animationFadeIn = null;
    Handler handler = null;
    /**
     * Created during construction, so it posts to the thread that built the activity; every replay
     * is scheduled and cancelled through this one handler.
     */
    Handler reconnectHandler = new Handler();
    ImageView prev;
    ImageView next;
    /**
     * Set by the error listener and cleared by playChannel, so a completion reported after an
     * error does not queue its own 200 ms replay on top of the 4 s one.
     */
    boolean isErrorOccured;

    View logo_info;

    /**
     * Restarts the current channel; playChannel removes every pending copy of this runnable first,
     * so at most the newest schedule survives a replay.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };



    public int mWidth;
    public int mHeight;

    String currentCategoryIs = "";
    String sUserName;
    String sPassword;
    boolean redrawList;
    boolean destroying;

    /**
     * Fades out and hides both buttons and the info panel; posted 3 s after onCreate and 5 s after
     * each touch or button press.
     */
    private Runnable hideButtons = new Runnable() {
        @Override
        public void run() {

            Log.d("LEE", "here");
            next.startAnimation(animationFadeOut);
            prev.startAnimation(animationFadeOut);
            logo_info.startAnimation(animationFadeOut);
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            logo_info.setVisibility(View.GONE);


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.channels_mobile_player2);

        // Static, so the favourites store is built once from the first instance's context and
        // shared by later instances.
        if (fav == null) {
            fav = new FavouriteDB(this);
        }


        sUserName = Constants.ServerUserName;
        sPassword = Constants.ServerPassword;

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);





        DisplayMetrics metricsB = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metricsB);
        Log.d(TAG, "metrics density: " + metricsB.density);

        WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Raw heights are snapped to common sizes: 1000 to 1400 (exclusive) become 1080, 650 to
        // 800 become 720, e.g. 1200 gives 1080; anything else is kept.
        displayHeight = w.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = w.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Same snapping for width: 1850 to 2000 become 1920 and 1200 to 1350 become 1280, e.g.
        // 1300 gives 1280.
        if (displayWidth > 1850 && displayWidth < 2000)
            displayWidth = 1920;
        else if (displayWidth > 1200 && displayWidth < 1350)
            displayWidth = 1280;


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mHeight = metrics.heightPixels;
        mWidth = metrics.widthPixels;

        try {
            // Adds the navigation bar height to the width, e.g. 1794 plus 126 gives 1920; any
            // failure only leaves mWidth at the metric width.
            mWidth += getNavigationBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onCreate: " + mWidth + " " + mHeight + " " + getNavigationBarHeight());


        videoView = (IjkVideoView) findViewById(R.id.video_window);

        next = (ImageView) findViewById(R.id.next);
        prev= (ImageView)findViewById(R.id.prev);

        animationFadeOut = AnimationUtils.loadAnimation(this,
                R.anim.fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(this,
                R.anim.fade_in);
        handler = new Handler();
        logo_info = findViewById(R.id.channel_info);

        channelFullLogo = (ImageView)findViewById(R.id.channel_full_logo);
        channelFullText = (TextView)findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView)findViewById(R.id.channel_full_program);

        videoView.clearFocus();
        videoView.setFocusable(false);
        // The info listener is attached to each player instance once it is prepared, since a new
        // stream yields a new IMediaPlayer.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {

                mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer mp, int what, int extra) {

                        switch (what)
                        {
                            // Any of these events means data is flowing again, so a replay armed
                            // by an earlier buffering start is dropped.
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:

                                runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      reconnectHandler.removeCallbacks(replayRunnable);
                                                  }
                                              }
                                );

                                // not stuck
                                break;
                            // Buffering arms a replay 20 s ahead; if neither buffering end nor
                            // rendering start cancels it first, the channel restarts. Both
                            // scheduling and cancelling go through runOnUiThread so they run on
                            // the UI thread.
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:



                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        reconnectHandler.postDelayed(replayRunnable,  20000);



                                    }
                                });


                                // probably stuck


                                break;
                        }

                        Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                        return false;
                    }
                });
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {



                // The error schedules a replay in 4 s and, if the info panel is hidden, shows it
                // for 2 s so the user sees which channel is retrying.
                isErrorOccured = true;
                reconnectHandler.postDelayed(replayRunnable, 4* 1000);




                if (logo_info.getVisibility() == View.GONE) {
                    logo_info.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logo_info.setVisibility(View.GONE);
                        }
                    }, 2000);
                }


                Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 3 * 1000);

                    }
                });
                return false;
            }
        });

        // A live stream that ends without an error is simply restarted after 200 ms.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("CHANNEL", "\n\n========= onCompletion " + isErrorOccured);
                if (!isErrorOccured)
                    reconnectHandler.postDelayed(replayRunnable, 200);

            }
        });

        // The index, row id and position come from the caller; the row id picks the channel source
        // in getCategoryChannels.
        currentChannelIndex = getIntent().getExtras().getInt("currentChannelIndex");
        listItemRowId = getIntent().getExtras().getLong("listItemRowId");
        listItemPostion = getIntent().getExtras().getInt("listItemPosition");

        LiveChannels lChannel = (LiveChannels) getIntent().getExtras()
                .getSerializable("currentChannelObj");
        currentCategoryIs = getIntent().getExtras().getString("CurCategory");


        // The list must be loaded before playback so next and prev have something to index.
        getCategoryChannels(listItemRowId, listItemPostion, currentCategoryIs);

        // Next and prev step from the caller's index, which is taken to be the passed channel's
        // position in currentChannels.
        playingChannelIndex = currentChannelIndex;
        if (lChannel != null && playingChannel != null &&
                !((playingChannel.getNum() != null) && playingChannel.getNum().equalsIgnoreCase(lChannel.getNum())) &&
                !playingChannel.getName().equalsIgnoreCase(lChannel.getName()))
        {

        }


        Log.d("Bala", "ijkVideoView Starts ");

        // Does nothing when the extra held no channel, since playChannel ignores null.
        playChannel(lChannel);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange( int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN)== 0
                        ) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);

                }
            }
        });

        // The overlay starts visible and hides itself after 3 s.
        handler.postDelayed(hideButtons,3000);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each press restarts the 5 s hide timer so the buttons stay up while being used.
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);

                // For the searchedCat category the buttons only keep the overlay visible and never
                // change channel.
                if (!currentCategoryIs.equals("searchedCat")) {
                    playNextChannel();
                }
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);

                if (!currentCategoryIs.equals("searchedCat")) {
                    playPrevChannel();
                }
            }
        });

    }

    /**
     * Looks up the platform status_bar_height dimension; returns 0 when the resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup for navigation_bar_height, in pixels, or 0 when absent.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (next.isShown())
            {
                Log.d("LEE","it is visible");
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);
            }

            else
            {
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
     * Row id 0 loads every channel, row id 1 loads the favourites and any other value loads the
     * category named CurCategory. Favourite names missing from LiveChannels.channelMap are
     * skipped; an exception while reading favourites skips only that name, while any other
     * exception is printed and leaves the list as far as it got.
     */
    private void getCategoryChannels(long _listItemRowId, int _listItemPosition, String CurCategory) {
        try {
            currentChannels.clear();
            if (_listItemRowId == 0) {
                currentChannels.addAll(ChannelManager1.getAllChannels());
            } else if (_listItemRowId == 1) {
                for (String ch : fav.allChannels()) {
                    try {
                        if (LiveChannels.channelMap.get(ch) != null) {
                            currentChannels.add(LiveChannels.channelMap.get(ch));

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                for (LiveChannels channels : ChannelManager1.getNamedCategory(CurCategory).getChannels()) {
                    currentChannels.add(channels);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * At the end of the list the current channel is replayed rather than wrapping, e.g. with 5
     * channels and index 4 the index stays 4.
     */
    void playNextChannel() {
        if ((playingChannelIndex + 1) < currentChannels.size()) {
            ++playingChannelIndex;
            playChannel(currentChannels.get(playingChannelIndex));
        } else {
            playChannel(playingChannel);
        }
    }

    /**
     * At index 0 the current channel is replayed and the index stays 0.
     */
    void playPrevChannel() {
        if ((playingChannelIndex - 1) >= 0) {
            --playingChannelIndex;
            playChannel(currentChannels.get(playingChannelIndex));
        } else {
            playChannel(playingChannel);
        }
    }



    static FavouriteDB fav;

    /**
     * Set by onCreate and shared by all instances; the getters return 0 until an instance has been
     * created.
     */
    static int displayWidth;
    static int displayHeight;

    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Builds ServerName/user/password/streamId from the credentials copied in onCreate.
     */
    private String makeLiveUrl(String streamId) {
        return Constants.ServerName + "/" + sUserName + "/" + sPassword + "/" + streamId;
    }

    /**
     * A null channel is ignored. Otherwise the method drops pending replays, clears the error
     * flag, stops any running stream, starts the new address and only then records the channel and
     * updates the name and logo.
     */
    void playChannel(LiveChannels channel) {

        if (channel != null) {

            reconnectHandler.removeCallbacks(replayRunnable);
            Log.d("Bala", "inside play channel ");

            isErrorOccured = false;

            String ch = makeLiveUrl(channel.getStreamId());

            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            // The same fixed User-Agent and X-User-Agent headers go with every stream request.
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

            headers.put( "X-User-Agent","Model: MAG250; Link: Ethernet");
            videoView.setVideoURI(Uri.parse(ch), headers);
            videoView.start();

            Log.d("Bala", "ijkVideoView Actually Starts ");
            playingChannel = channel;

            // Shown as "num: name"; the logo falls back to the placeholder when the icon is empty
            // or fails, and any image-loading exception is swallowed.
            channelFullText.setText(channel.getNum() + ": " + channel.getName());
            try {
                if (channel.getStreamIcon() != null && !channel.getStreamIcon().isEmpty()) {
                    Picasso.with(MobileChannelsPlayer2.this).load(channel.getStreamIcon()).placeholder(R.drawable.placefinal).error(R.drawable.placefinal).into(channelFullLogo);
                } else {
                    Picasso.with(MobileChannelsPlayer2.this).load(R.drawable.placefinal).into(channelFullLogo);
                }
            } catch (Exception e) {
            }

        }
    }



    public void setRedrawList() {
        redrawList = true;
    }


    static boolean isConnecting;
    static boolean isConnectRead;

    /**
     * Both flags are static, so the state is shared across instances; each call marks the new
     * state as not yet read.
     */
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;
    }

    boolean isShowingNumber;
    StringBuffer chNumber = new StringBuffer();
    long lastShowingNumber;

    /**
     * True only while the number flag is set and at least one digit is buffered.
     */
    public boolean isShowingChannelNumber() {
        return isShowingNumber && chNumber.length() > 0;
    }

    public String getChannelNumber() {
        return chNumber.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The search key is consumed so it does nothing here; every other key takes the
            // default path.
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stays true only until the first onResume has run.
     */
    boolean playOnlyOnce = true;

    /**
     * Playback stops when the activity is paused, and a pending replay is dropped so it cannot
     * restart the stream meanwhile; onResume starts the last channel again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        reconnectHandler.removeCallbacks(replayRunnable);
        if(videoView != null) {
            videoView.stopPlayback();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // The pending hide is dropped so the overlay animation cannot run against a destroyed
        // activity's views.
        destroying = true;
        handler.removeCallbacks(hideButtons);
        if(videoView != null) {
            videoView.stopPlayback();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: channels Player");

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.d(TAG, "onResume: channels Player");

            // The first resume follows onCreate, which has already started the channel.
            if (!playOnlyOnce && playingChannel != null) {
                playChannel(playingChannel);
            }
            playOnlyOnce = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: channels Player");
    }
}
