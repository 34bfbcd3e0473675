// A stand-in for ExoPlayer 2 (not served by any registry here): the transfer listener interface.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
