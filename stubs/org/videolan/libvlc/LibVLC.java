package org.videolan.libvlc;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for libVLC's LibVLC: libVLC is served, but its engine is native Android code that
 * cannot load on the JVM. It only keeps the HTTP headers that MediaPlayer sends with a stream.
 */
public class LibVLC {
    final Map<String, String> headers = new HashMap<String, String>();
    boolean released;

    /**
     * Ignores options; libVLC applies them.
     */
    public LibVLC(Context context, List<String> options) {
    }

    public void setUserAgent(String name, String value) {
        headers.put(name, value);
    }

    public void release() {
        released = true;
    }
}
