// Stand-in for the ExoPlayer engine interface DefaultDrmSessionEventListener, written from the app's calls.
package com.google.android.exoplayer2.drm;

public interface DefaultDrmSessionEventListener {
  default void onDrmSessionAcquired() {}

  void onDrmKeysLoaded();

  void onDrmSessionManagerError(Exception error);

  void onDrmKeysRestored();

  void onDrmKeysRemoved();

  default void onDrmSessionReleased() {}
}
