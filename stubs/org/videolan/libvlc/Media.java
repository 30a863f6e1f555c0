package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for libVLC's Media (see LibVLC): the address to play.
 */
public class Media {
    final LibVLC libVLC;
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    /** Drops the caller's hold; the player keeps its own, and the stand-in holds nothing native. */
    public void release() {
    }
}
