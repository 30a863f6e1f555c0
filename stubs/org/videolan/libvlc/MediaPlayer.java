/*
 * Unlike libVLC, no media is decoded: play() only requests the address over HTTP, so listeners
 * here get Playing or EncounteredError and never Buffering, Paused or EndReached.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for libVLC's MediaPlayer (see LibVLC). play() opens the media's address over HTTP with
 * the LibVLC headers and reports Playing, or EncounteredError for a failed or refused request.
 */
public class MediaPlayer {
    private final LibVLC libVLC;
    private final IVLCVout vout = new IVLCVout();
    private EventListener listener;
    private Media media;
    private int playId;

    public static class Event {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int Buffering = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setAspectRatio(String aspect) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play() {
        final int id = ++playId;
        final String address = media.uri.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                    for (Map.Entry<String, String> header : libVLC.headers.entrySet()) {
                        c.setRequestProperty(header.getKey(), header.getValue());
                    }
                    ok = c.getResponseCode() / 100 == 2;
                    c.disconnect();
                } catch (Exception e) {
                    ok = false;
                }
                final Event event = new Event(ok ? Event.Playing : Event.EncounteredError);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == playId && listener != null) {
                            listener.onEvent(event);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike libVLC, stop() halts nothing and sends no Stopped event; it only makes the pending
     * play() result be dropped.
     */
    public void stop() {
        playId++;
    }

    /** Frees the player: it stops and reports no more events. */
    public void release() {
        stop();
        listener = null;
    }
}
