/*
 * Plays one catch-up stream full screen through an IjkVideoView, taken from the intent's "url"
 * extra and opened with fixed request headers, under a custom control bar made of a play button, a
 * seek bar and time labels. mUpdateTimeTask refreshes the seek bar and elapsed label every 500 ms
 * on mHandler until destroying is set. The same handler hides the controls seven seconds after
 * startHandler, and each user interaction restarts that delay. Left and right keys collect
 * ten-second steps shown in forwardTimeTV, and channelInfoTimer applies the total in one seek once
 * the keys have been idle for two seconds. onPause records the position in pausedAt, onResume
 * reopens the stream there, and onPrepared starts playback.
 */
package com.rallerel.fliptvapp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * onCreate registers the activity as the error, completion and prepared listener of videoView and
 * as the change listener of progressBar.
 */
public class CatchUpPlayerActivity extends Activity implements
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
    IjkVideoView videoView;
    private static final String TAG = "PlayerActivity";
    private MediaPlayer mediaPlayer;
    private LinearLayout playerControlsLayout;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    AlertDialog downDialog;

    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();
    private Utilities utils;
    private ImageView btnPly;
    private SeekBar progressBar;
    /**
     * Updates the elapsed time label and the progress bar while the activity is alive
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            Log.d(TAG, "run: called...");
            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            // Displaying current position
            songCurrentDurationLabel.setText(""
                    + utils.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration,
                    totalDuration);
            progressBar.setProgress(progress);
            // Running this thread again after 500 milliseconds
            if (!destroying)
                mHandler.postDelayed(this, 500);
        }
    };

    MediaController mediaController;

    /**
     * Pending jump in seconds: forwardTime grows by 10 for each right press and backwardTime falls
     * by 10 for each left press; channelInfoTimer scales them to milliseconds, seeks, and resets
     * both to 0.
     */
    int forwardTime, backwardTime;
    TextView forwardTimeTV;
    /**
     * These flags tell channelInfoTimer which direction to apply; a press in one direction clears
     * the other direction's flag and total.
     */
    boolean isForward, isBackward;

    /**
     * Set in onDestroy so that mUpdateTimeTask stops posting itself again.
     */
    boolean destroying;
    /** Where onPause stopped the video, for onResume to play on from; -1 before any pause. */
    int pausedAt = -1;
    Map<String,String> headers;

    /**
     * Uptime in ms of the last left or right press; channelInfoTimer waits until more than 2000 ms
     * have passed since then.
     */
    long lastShowing;

    /**
     * Set once the pending jump has been applied, which stops channelInfoTimer from posting again;
     * cleared when a first press shows the label and starts the timer.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Checks once a second while presses keep coming and seeks after two quiet seconds. For
     * example, three right presses give forwardTime 30, scaled to 30000 ms, so playback at 60000
     * ms moves to 90000 ms; a target past the duration is clamped to the end.
     */
    Runnable channelInfoTimer = new Runnable() {
        public void run() {
            try {

                if (SystemClock.uptimeMillis() - lastShowing > 2000) {
                    dismissChannelInfoLayout = true;
                    if (forwardTimeTV != null) {

                        if (isForward && videoView != null) {
                            int videoCurPosition = videoView
                                    .getCurrentPosition();
                            forwardTime = forwardTime * 1000;
                            if ((videoCurPosition + forwardTime) <= videoView.getDuration()) {
                                videoView
                                        .seekTo(videoCurPosition + forwardTime);
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }
                        if (isBackward && videoView != null) {
                            int videoCurPosition = videoView
                                    .getCurrentPosition();
                            // backwardTime is negative, e.g. -20 after two presses, scaled to
                            // -20000 ms; a jump past the start lands at the start.
                            backwardTime = backwardTime * 1000;
                            if ((videoCurPosition + backwardTime) >= 0) {
                                videoView.seekTo(videoCurPosition + backwardTime);
                            } else {
                                videoView.seekTo(0);
                            }
                        }
                        // Clearing the totals and flags lets the next press start a fresh count;
                        // the controls are then shown and set to hide again after seven seconds.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        forwardTimeTV.setVisibility(View.GONE);
                        showControls();
                        startHandler();

                    }
                } else {
                    // While presses continue, the check runs again a second later on a new
                    // Handler.
                    if (!dismissChannelInfoLayout) {
                        Handler myHandler1 = new Handler();
                        myHandler1.postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Launcher.hideActionBar(this);
        setContentView(R.layout.activity_player);
        Log.d(TAG, "onCreate: called catch up player.");
        // The jump label starts hidden, and onKeyDown uses its visibility to tell a first press
        // from a repeated one.
        forwardTimeTV = (TextView) findViewById(R.id.sec_forward);
        forwardTimeTV.setVisibility(View.GONE);
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;

        Launcher.hideActionBar(this);

        videoView = (IjkVideoView) findViewById(R.id.movie);

        DisplayMetrics dm = new DisplayMetrics();
        Display d = getWindowManager().getDefaultDisplay();

        d.getMetrics(dm);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();

        // The view fills the screen, sized in pixels.
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;

        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        videoView.setLayoutParams(params);

        // onResume reads the same "url" extra again when it reopens the stream.
        String url = getIntent().getStringExtra("url");
        String description = getIntent().getStringExtra("description");

        channelName = getIntent().getStringExtra("name");

        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        btnPly = (ImageView) findViewById(R.id.btnPly);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        // The "duration" extra is multiplied by 60 and then shown as a count of seconds, e.g. 90
        // becomes 5400; getExtras() must be non-null here.
        int duration = getIntent().getExtras().getInt(
                "duration");
        duration = duration * 60;
        songTotalDurationLabel.setText("" + Utils.secondsToTimeConversion(duration));
        // Listeners
        progressBar.setOnSeekBarChangeListener(this);

        utils = new Utilities();

        // These headers go with every opening of the stream, both here and in onResume.
        headers = new HashMap<String, String>() ;
        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

        // show() is overridden to call hide, so this controller never becomes visible; the video
        // view itself is given no controller.
        if (mediaController == null) {
            // create MediaController once
            mediaController = new MediaController(CatchUpPlayerActivity.this, true) {
                @Override
                public void show() {
                    super.hide();
                }
            };
            mediaController.hide();
        }

        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);

        videoView.requestFocus();

        videoView.setOnPreparedListener(this);
        // Key, touch and system-UI changes on the video each schedule hideActionBar; returning
        // false leaves the events to normal handling.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                hideActionBar();
                return false;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                hideActionBar();
                return false;
            }
        });
        videoView
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {

                        hideActionBar();
                    }
                });
        videoView.setAspectRatio(0);
        // The stream prepares after this call, and onPrepared then starts playback.
        videoView.setVideoURI(Uri.parse(url), headers);

        btnPly.setImageResource(R.drawable.pauseplay);
        // Updating progress bar
        progressBar.setProgress(0);
        progressBar.setMax(100); // It means 100%

        // Updating progress bar
        updateProgressBar();
        getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Runs when the navigation bar or the status bar has become visible, that
                        // is, when either hide flag is cleared.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            hideActionBar();
                        }
                    }
                });

        btnPly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check for already playing
                playControl();

            }
        });

        // Keeps the seek bar out of D-pad focus so that left and right presses go to onKeyDown as
        // jump keys.
        progressBar.setFocusable(false);

    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Each call posts its own 3-second delayed call to Launcher.hideActionBar on a new Handler, so
     * a burst of events queues several calls.
     */
    void hideActionBar() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Launcher.hideActionBar(CatchUpPlayerActivity.this);

            }
        };
        handler.postDelayed(runnable, 3000);
    }

    /**
     * channelName comes from the "name" extra, and onPrepared copies it into updatechannelName.
     */
    String channelName, updatechannelName;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu only re-hides the bars and is consumed; the other keys handled below also fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            hideActionBar();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("Orvik", "up/down button is pressed");
            showControls();
            startHandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            playControl();
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The first left press shows the label and starts channelInfoTimer; later presses
            // while the label is visible only add -10 and refresh lastShowing, e.g. three presses
            // give -30.
            forwardTime = 0;
            isForward = false;
            isBackward = true;
            if (forwardTimeTV.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                backwardTime = backwardTime - 10;
                forwardTimeTV.setText(backwardTime + " seconds backward");
            } else {
                dismissChannelInfoLayout = false;
                Handler myHandler1 = new Handler();
                myHandler1.postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                forwardTimeTV.setVisibility(View.VISIBLE);
                backwardTime = backwardTime - 10;
                forwardTimeTV.setText(backwardTime + " seconds backward");
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Mirrors the left branch: each press adds 10 to forwardTime and discards any backward
            // total.
            backwardTime = 0;
            isForward = true;
            isBackward = false;
            if (forwardTimeTV.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
                forwardTime = forwardTime + 10;
                forwardTimeTV.setText(forwardTime + " seconds forward");
            } else {
                dismissChannelInfoLayout = false;
                Handler myHandler1 = new Handler();
                myHandler1.postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                forwardTimeTV.setVisibility(View.VISIBLE);
                forwardTime = forwardTime + 10;
                forwardTimeTV.setText(forwardTime + " seconds forward");
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The position is saved before playback stops so that onResume can seek back to it; a
            // failure here is logged and ignored.
            pausedAt = videoView.getCurrentPosition();
            videoView.stopPlayback();
        } catch (Exception e) {
            Log.d("Orvik", "Exception of playeractivity quarto");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The video that onPause stopped is opened again and plays on from where it was left.
        if (pausedAt >= 0) {
            videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")), headers);
            videoView.seekTo(pausedAt);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back stops playback before finishing the activity and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (videoView != null) {
                videoView.stopPlayback();

            }
            finish();

            return (true);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("Orvik", "center button is pressed");
            showControls();
            startHandler();
            return (true);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
        hideActionBar();

        // Only user drags seek; progress set by mUpdateTimeTask arrives with fromTouch false.
        if (fromTouch) {
            int totalDuration = videoView.getDuration();

            Log.d(TAG, "onProgressChanged: " + progress);
            // The seek target comes from progress + 1 measured against the duration in ms, and the
            // label then shows the position read back after the seek.
            int currentPosition = utils.progressToTimer(progress + 1, totalDuration);
            videoView.seekTo(currentPosition);

            videoView.getDuration();
            long currentposition = videoView.getCurrentPosition();

            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentposition));
        }
    }

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        hideActionBar();
    }

    /**
     * When user stops moving the progress hanlder
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hideActionBar();
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {

        hideActionBar();

        updatechannelName = channelName;
        Log.d("Orvik", "comes in else");
        // Movies and episodes bring no duration extra; their total is the video's own length.
        if (!getIntent().hasExtra("duration")) {
            songTotalDurationLabel.setText("" + Utils.secondsToTimeConversion(videoView.getDuration() / 1000));
        }

        // Playback starts here both on the first open and after onResume reopens the stream; the
        // controls then get their 7-second hide timer.
        videoView.start();
        startHandler();
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {

        hideActionBar();

        try {
            Log.d(TAG, "onCompletion: called...");
            // Playback is stopped four seconds after the end, on a Handler of its own.
            final Handler myHandler1 = new Handler();
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    if (videoView != null)
                        videoView.stopPlayback();

                }
            };
            myHandler1.postDelayed(r, 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int i, int i1) {
        // Shows a short toast and returns false, which reports the error to the view as not
        // handled.
        Toast.makeText(this, "Streamxxxx playback error...", Toast.LENGTH_SHORT).show();
        hideActionBar();
        return false;
    }

    @Override
    protected void onDestroy() {
        // With destroying set, mUpdateTimeTask no longer posts itself again.
        destroying = true;
        // The progress updates and the pending hide of the controls stop with the activity.
        mHandler.removeCallbacksAndMessages(null);
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        super.onDestroy();

    }

    public void playControl() {
            // Toggles according to the view's playing state and swaps the button icon to match:
            // startplay while paused, pauseplay while playing.
            if (videoView.isPlaying()) {
                if (videoView != null) {
                    videoView.pause();
                    btnPly.setImageResource(R.drawable.startplay);

                }
            } else {
                if (videoView != null) {
                    videoView.start();
                    btnPly.setImageResource(R.drawable.pauseplay);
                }
            }
    }


    public void showControls() {
        if (playerControlsLayout.getVisibility() == View.GONE)
            playerControlsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Posted by startHandler; when it runs it hides the control bar whatever its state.
     */
    private Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            playerControlsLayout.setVisibility(View.GONE);
        }
    };

    public void startHandler() {
        // Each call adds another pending hide, and stopHandler removes all of them.
        mHandler.postDelayed(mHideControls, 7000);
    }

    public void stopHandler() {
        Log.d(TAG, "stopHandler: remove call backs...");
        mHandler.removeCallbacks(mHideControls);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();
        startHandler();
    }

}
