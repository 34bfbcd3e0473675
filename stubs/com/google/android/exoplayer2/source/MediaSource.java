// A stand-in for ExoPlayer 2 (not served by any registry here): the media source interface.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
