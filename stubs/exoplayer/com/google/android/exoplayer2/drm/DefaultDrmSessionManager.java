// Stand-in for the ExoPlayer engine class DefaultDrmSessionManager, written from the app's calls.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Performs the key request synchronously when a session is acquired and posts its outcome to the
 * event listener on the event handler.
 */
public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {
  public interface EventListener extends DefaultDrmSessionEventListener {}

  private final UUID uuid;
  private final HttpMediaDrmCallback callback;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private boolean acquired;

  public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm,
      HttpMediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters,
      Handler eventHandler, EventListener eventListener) {
    this.uuid = uuid;
    this.callback = callback;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  /**
   * Posts onDrmSessionAcquired, then onDrmKeysLoaded or onDrmSessionManagerError. The request body
   * is the init data, or the scheme UUID's text when the manifest carries none.
   */
  @Override
  public void acquireSession(byte[] initData) {
    acquired = true;
    post(DefaultDrmSessionEventListener::onDrmSessionAcquired);
    byte[] request = initData.length > 0 ? initData
        : uuid.toString().getBytes(StandardCharsets.UTF_8);
    try {
      callback.executeKeyRequest(uuid, request);
      post(DefaultDrmSessionEventListener::onDrmKeysLoaded);
    } catch (Exception e) {
      post(listener -> listener.onDrmSessionManagerError(e));
    }
  }

  @Override
  public void releaseSession() {
    if (acquired) {
      acquired = false;
      post(DefaultDrmSessionEventListener::onDrmSessionReleased);
    }
  }

  private void post(Consumer<EventListener> event) {
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(() -> event.accept(eventListener));
    }
  }
}
