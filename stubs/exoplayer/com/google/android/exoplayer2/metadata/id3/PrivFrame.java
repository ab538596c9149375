// Stand-in for the ExoPlayer engine class PrivFrame, written from the app's calls.
package com.google.android.exoplayer2.metadata.id3;

public final class PrivFrame extends Id3Frame {
  public final String owner;
  public final byte[] privateData;

  public PrivFrame(String owner, byte[] privateData) {
    super("PRIV");
    this.owner = owner;
    this.privateData = privateData;
  }
}
