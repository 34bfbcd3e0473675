// A stand-in for ExoPlayer 2 (not served by any registry here): the bandwidth meter interface.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
