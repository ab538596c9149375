// Stand-in for the ExoPlayer engine class MetadataRenderer, written from the app's calls.
package com.google.android.exoplayer2.metadata;

/** Only its Output type: the stand-in renders no metadata. */
public final class MetadataRenderer {
  private MetadataRenderer() {}

  public interface Output extends MetadataOutput {}
}
