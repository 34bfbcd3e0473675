// A stand-in for ExoPlayer 2 (not served by any registry here): the extractors factory interface; it makes nothing.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
