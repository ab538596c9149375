// Stand-in for the ExoPlayer engine interface AdaptiveMediaSourceEventListener, written from the app's calls.
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener extends MediaSourceEventListener {}
