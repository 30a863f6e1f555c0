package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for ijkplayer's IjkVideoView (not served; its engine is native code). It decodes and
 * draws nothing: it opens the address over HTTP with the given headers, reports prepared, or an
 * error with the HTTP status as extra, and keeps a play position from start, pause and seekTo.
 * The length is the stream's X-Content-Duration header in seconds; live streams have none (0).
 */
public class IjkVideoView extends FrameLayout implements IMediaPlayer {
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private int openId;
    private boolean prepared;
    private boolean wantPlaying;
    private int duration;
    private long position;
    private long startedAt = -1;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        stopPlayback();
        final int id = openId;
        final String address = uri.toString();
        final Map<String, String> sent = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                int length = 0;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                    for (Map.Entry<String, String> header : sent.entrySet()) {
                        c.setRequestProperty(header.getKey(), header.getValue());
                    }
                    status = c.getResponseCode();
                    String seconds = c.getHeaderField("X-Content-Duration");
                    if (seconds != null) {
                        length = (int) (Double.parseDouble(seconds) * 1000);
                    }
                    c.disconnect();
                } catch (Exception e) {
                    status = -1;
                }
                final int code = status;
                final int total = length;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        opened(id, code, total);
                    }
                });
            }
        }).start();
    }

    private void opened(int id, int status, int total) {
        if (id != openId) {
            return;
        }
        if (status < 200 || status > 299) {
            if (errorListener != null) {
                errorListener.onError(this, MEDIA_ERROR_UNKNOWN, status);
            }
            return;
        }
        prepared = true;
        duration = total;
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (wantPlaying) {
            begin();
        }
    }

    /**
     * Only the rendering-start code is ever sent to the info listener here; this stub never
     * reports buffering start or end.
     */
    private void begin() {
        startedAt = SystemClock.uptimeMillis();
        if (infoListener != null) {
            infoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    public void start() {
        wantPlaying = true;
        if (prepared && startedAt < 0) {
            begin();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
        wantPlaying = false;
    }

    public boolean isPlaying() {
        return prepared && startedAt >= 0;
    }

    public void stopPlayback() {
        openId++;
        prepared = false;
        wantPlaying = false;
        startedAt = -1;
        position = 0;
        duration = 0;
    }

    public void seekTo(int msec) {
        position = msec;
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public int getCurrentPosition() {
        long played = position + (startedAt >= 0 ? SystemClock.uptimeMillis() - startedAt : 0);
        return (int) (duration > 0 ? Math.min(played, duration) : played);
    }

    public int getDuration() {
        return duration;
    }

    public void setAspectRatio(int aspectRatio) {
    }

    /**
     * The controller is ignored in this stub, unlike ijkplayer's view, which attaches it to show
     * playback controls.
     */
    public void setMediaController(MediaController controller) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * The listener is dropped, so completion is never reported in this stub, even when the
     * position reaches the duration, unlike ijkplayer's view, which calls it when playback ends.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }
}
