// Stand-in for the ExoPlayer engine class DefaultLoadControl, written from the app's calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

/** Holds the buffering settings; the stand-in never buffers, so nothing reads them. */
public class DefaultLoadControl implements LoadControl {
  private final DefaultAllocator allocator;
  private final int minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs;
  private final int targetBufferBytes, backBufferDurationMs;
  private final boolean prioritizeTimeOverSizeThresholds, retainBackBufferFromKeyframe;
  private final PriorityTaskManager priorityTaskManager;

  public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
      int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int targetBufferBytes,
      boolean prioritizeTimeOverSizeThresholds, PriorityTaskManager priorityTaskManager,
      int backBufferDurationMs, boolean retainBackBufferFromKeyframe) {
    // Stores the arguments without the range checks ExoPlayer's DefaultLoadControl makes, so
    // values it would reject are accepted here.
    this.allocator = allocator;
    this.minBufferMs = minBufferMs;
    this.maxBufferMs = maxBufferMs;
    this.bufferForPlaybackMs = bufferForPlaybackMs;
    this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    this.targetBufferBytes = targetBufferBytes;
    this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
    this.priorityTaskManager = priorityTaskManager;
    this.backBufferDurationMs = backBufferDurationMs;
    this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
  }

  @Override
  public DefaultAllocator getAllocator() {
    return allocator;
  }
}
