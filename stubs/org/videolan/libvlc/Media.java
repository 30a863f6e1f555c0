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
}
