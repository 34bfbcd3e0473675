// A stand-in for ExoPlayer 2 (not served by any registry here): the default load control; it holds no state.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
