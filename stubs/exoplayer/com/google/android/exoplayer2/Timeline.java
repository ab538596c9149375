// Stand-in for the ExoPlayer engine class Timeline, written from the app's calls.
package com.google.android.exoplayer2;

public abstract class Timeline {
  public static final class Window {
    /**
     * In this stub a window that has not been filled in reports an unset duration, whereas
     * ExoPlayer's Window starts with a durationUs of 0.
     */
    public long durationUs = C.TIME_UNSET;
    public boolean isSeekable;
    public boolean isDynamic;

    public long getDurationMs() {
      return C.usToMs(durationUs);
    }
  }

  public static final class Period {
    public long durationUs = C.TIME_UNSET;

    public long getDurationMs() {
      return C.usToMs(durationUs);
    }
  }

  public static final Timeline EMPTY = new Timeline() {
    @Override public int getWindowCount() { return 0; }

    @Override public Window getWindow(int windowIndex, Window window) {
      throw new IndexOutOfBoundsException();
    }

    @Override public int getPeriodCount() { return 0; }

    @Override public Period getPeriod(int periodIndex, Period period) {
      throw new IndexOutOfBoundsException();
    }
  };

  public final boolean isEmpty() {
    return getWindowCount() == 0;
  }

  public abstract int getWindowCount();

  /** Fills in and returns window. */
  public abstract Window getWindow(int windowIndex, Window window);

  public abstract int getPeriodCount();

  /** Fills in and returns period. */
  public abstract Period getPeriod(int periodIndex, Period period);
}
