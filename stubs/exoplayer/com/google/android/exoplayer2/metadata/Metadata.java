// Stand-in for the ExoPlayer engine class Metadata, written from the app's calls.
package com.google.android.exoplayer2.metadata;

import java.util.List;

public final class Metadata {
  public interface Entry {}

  private final Entry[] entries;

  public Metadata(Entry... entries) {
    this.entries = entries;
  }

  public Metadata(List<? extends Entry> entries) {
    this.entries = entries.toArray(new Entry[0]);
  }

  public int length() {
    return entries.length;
  }

  public Entry get(int index) {
    return entries[index];
  }
}
