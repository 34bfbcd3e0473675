// A stand-in for ExoPlayer 2 (not served by any registry here): the load control interface; it controls nothing.
package com.google.android.exoplayer2;

public interface LoadControl {
}
