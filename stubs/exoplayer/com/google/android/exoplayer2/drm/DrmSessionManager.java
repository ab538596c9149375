// Stand-in for the ExoPlayer engine interface DrmSessionManager, written from the app's calls.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
  /** Stand-in: opens a session for protected content and requests its keys. */
  void acquireSession(byte[] initData);

  /** Stand-in: closes the session opened by acquireSession, if any. */
  void releaseSession();
}
