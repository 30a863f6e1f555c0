/*
 * setVideoView and setWindowSize do nothing here, unlike libVLC, where they set the output surface
 * and its size.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's video output (see LibVLC): it draws nothing and tells its callbacks when
 * views are attached and detached.
 */
public class IVLCVout {
    private final List<Callback> callbacks = new ArrayList<Callback>();

    public interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    public void setVideoView(SurfaceView view) {
    }

    public void setWindowSize(int width, int height) {
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void attachViews() {
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onSurfacesCreated(this);
        }
    }

    public void detachViews() {
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onSurfacesDestroyed(this);
        }
    }
}
