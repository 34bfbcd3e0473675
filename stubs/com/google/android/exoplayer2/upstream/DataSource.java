// A stand-in for ExoPlayer 2 (not served by any registry here): the data source interface and its factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
