// Stand-in for the ExoPlayer engine class DefaultExtractorsFactory, written from the app's calls.
package com.google.android.exoplayer2.extractor;

/** A type only: the stand-in extracts nothing. */
public final class DefaultExtractorsFactory {}
