// A stand-in for ExoPlayer 2 (not served by any registry here): the track selection interface and its factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
