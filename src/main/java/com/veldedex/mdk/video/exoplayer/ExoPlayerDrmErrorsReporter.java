/*
 * Forwards DRM session manager errors to a Notificator under onDrmSessionManagerError, while the
 * other DRM events do nothing or fall to the interface defaults. The notificator is held through a
 * weak reference, so once it is collected, errors are silently dropped.
 */
package com.veldedex.mdk.video.exoplayer;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.veldedex.mdk.video.exoplayer.enums.ResponseType;

import java.lang.ref.WeakReference;

public class ExoPlayerDrmErrorsReporter implements DefaultDrmSessionManager.EventListener {
    /**
     * The empty reference is always replaced by the constructor.
     */
    private WeakReference<Notificator> notificatorReference = new WeakReference<>(null);

    public ExoPlayerDrmErrorsReporter(Notificator notificator) {
        this.notificatorReference = new WeakReference<>(notificator);
    }


    @Override
    public void onDrmSessionManagerError(Exception e) {
        Notificator notificator = this.notificatorReference.get();
        if (notificator == null) return;

        notificator.error(ResponseType.onDrmSessionManagerError, e);
    }

    @Override
    public void onDrmKeysLoaded() {
    }

    @Override
    public void onDrmKeysRestored() {
    }

    @Override
    public void onDrmKeysRemoved() {
    }

    @Override
    public void onDrmSessionAcquired() {
        DefaultDrmSessionManager.EventListener.super.onDrmSessionAcquired();
    }

    @Override
    public void onDrmSessionReleased() {
        DefaultDrmSessionManager.EventListener.super.onDrmSessionReleased();
    }
}
