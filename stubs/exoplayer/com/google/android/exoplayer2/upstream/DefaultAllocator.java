// Stand-in for the ExoPlayer engine class DefaultAllocator, written from the app's calls.
package com.google.android.exoplayer2.upstream;

/** Holds its settings; the stand-in allocates nothing. */
public final class DefaultAllocator {
  private final boolean trimOnReset;
  private final int individualAllocationSize;

  public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    this.trimOnReset = trimOnReset;
    this.individualAllocationSize = individualAllocationSize;
  }

  public int getIndividualAllocationLength() {
    return individualAllocationSize;
  }
}
