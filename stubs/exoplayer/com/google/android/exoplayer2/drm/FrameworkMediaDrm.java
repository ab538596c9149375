// Stand-in for the ExoPlayer engine class FrameworkMediaDrm, written from the app's calls.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.UUID;

/** Knows Widevine and PlayReady; opens no android.media.MediaDrm. */
public final class FrameworkMediaDrm {
  private final UUID uuid;

  private FrameworkMediaDrm(UUID uuid) {
    this.uuid = uuid;
  }

  public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
    if (!C.WIDEVINE_UUID.equals(uuid) && !C.PLAYREADY_UUID.equals(uuid)) {
      throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }
    return new FrameworkMediaDrm(uuid);
  }
}
