/*
 * Receives timed metadata from ExoPlayer's metadata renderer and forwards it, converted by
 * JsonUtils.metadataToJson, as an onId3Metadata event. The Notificator is held weakly and starts
 * empty, so metadata is dropped until setNotificator is called or after the Notificator is
 * collected.
 */
package com.veldedex.mdk.video.exoplayer;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.veldedex.mdk.video.exoplayer.enums.ResponseType;

import java.lang.ref.WeakReference;

public class ExoPlayerMetadataRendererOutput implements MetadataRenderer.Output {

  private WeakReference<Notificator> notificatorReference = new WeakReference<>(null);
  @Override public void onMetadata(Metadata metadata) {
    Notificator notificator = notificatorReference.get();
    if (notificator == null) return;
    notificator.success(ResponseType.onId3Metadata, JsonUtils.metadataToJson(metadata));
  }

  public void setNotificator(Notificator notificator) {
    notificatorReference = new WeakReference<>(notificator);
  }
}
