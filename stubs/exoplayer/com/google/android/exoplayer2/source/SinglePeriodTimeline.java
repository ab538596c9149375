// Stand-in for the ExoPlayer engine class SinglePeriodTimeline, written from the app's calls.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

/** One window made of one period of the same duration. */
public final class SinglePeriodTimeline extends Timeline {
  private final long durationUs;
  private final boolean isSeekable;
  private final boolean isDynamic;

  public SinglePeriodTimeline(long durationUs, boolean isSeekable, boolean isDynamic) {
    this.durationUs = durationUs;
    this.isSeekable = isSeekable;
    this.isDynamic = isDynamic;
  }

  @Override
  public int getWindowCount() {
    return 1;
  }

  @Override
  public Window getWindow(int windowIndex, Window window) {
    if (windowIndex != 0) throw new IndexOutOfBoundsException();
    window.durationUs = durationUs;
    window.isSeekable = isSeekable;
    window.isDynamic = isDynamic;
    return window;
  }

  @Override
  public int getPeriodCount() {
    return 1;
  }

  @Override
  public Period getPeriod(int periodIndex, Period period) {
    if (periodIndex != 0) throw new IndexOutOfBoundsException();
    period.durationUs = durationUs;
    return period;
  }
}
