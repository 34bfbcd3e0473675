// A stand-in for ExoPlayer 2 (not served by any registry here): a player that decodes and renders nothing;
// it records the MediaSource (and its Uri) it is asked to play and its state, so that a test can check them.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public class SimpleExoPlayer {

    public enum State { IDLE, PREPARED, PLAYING, STOPPED, RELEASED }

    private final Context context;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private State state = State.IDLE;

    SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        this.context = context;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        state = playWhenReady ? State.PLAYING : State.PREPARED;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state == State.PREPARED || state == State.PLAYING) {
            state = playWhenReady ? State.PLAYING : State.PREPARED;
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void stop() {
        state = State.STOPPED;
    }

    public void release() {
        state = State.RELEASED;
    }

    public State getState() {
        return state;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    /** The Uri of the source last prepared, or null. */
    public Uri getUri() {
        return mediaSource instanceof ExtractorMediaSource ? ((ExtractorMediaSource) mediaSource).getUri() : null;
    }
}
