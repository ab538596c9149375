/*
 * DefaultLoadControl preset with fixed buffering limits. It buffers between 13 s and 55 s ahead,
 * starts playback after 5 s of buffer (8 s after a rebuffer), caps the buffer at 128 MiB with time
 * thresholds taking priority over size, and keeps a 55 s back buffer retained from a keyframe.
 */
package com.veldedex.mdk.video.exoplayer;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

public class CustomLoadControl extends DefaultLoadControl {
    static final int backBufferDurationMs = 55000;
    static final boolean retainBackBufferFromKeyframe = true;
    /**
     * 128 * 1024 * 1024 = 134,217,728 bytes.
     */
    static final int targetBufferBytes = 128 * 1024 * 1024;
    static final boolean prioritizeTimeOverSizeThresholds = true;
    static final int DEFAULT_MIN_BUFFER_MS = 13000;
    static final int DEFAULT_MAX_BUFFER_MS = 55000;
    static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 5000;
    static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 8000;

    /**
     * No priority task manager is passed, so loading is not coordinated with other tasks.
     */
    static PriorityTaskManager priorityTaskManager = null;

    public CustomLoadControl(DefaultAllocator allocator) {
        super(allocator, DEFAULT_MIN_BUFFER_MS,
                DEFAULT_MAX_BUFFER_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
                targetBufferBytes,
                prioritizeTimeOverSizeThresholds,
                priorityTaskManager,
                backBufferDurationMs,
                retainBackBufferFromKeyframe);
    }

}
