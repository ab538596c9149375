// Stand-in for the ExoPlayer engine class UnsupportedDrmException, written from the app's calls.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
  public static final int REASON_UNSUPPORTED_SCHEME = 1;
  public static final int REASON_INSTANTIATION_ERROR = 2;

  public final int reason;

  public UnsupportedDrmException(int reason) {
    super(reason == REASON_UNSUPPORTED_SCHEME
        ? "Unsupported DRM scheme" : "DRM instantiation error");
    this.reason = reason;
  }
}
