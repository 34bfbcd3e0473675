// A stand-in for ExoPlayer 2 (not served by any registry here): the base track selector; it selects nothing.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
