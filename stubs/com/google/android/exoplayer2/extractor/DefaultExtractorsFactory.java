// A stand-in for ExoPlayer 2 (not served by any registry here): the default extractors factory; it holds no state.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
