// Stand-in for the ExoPlayer engine class FrameworkMediaCrypto, written from the app's calls.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
  private FrameworkMediaCrypto() {}
}
