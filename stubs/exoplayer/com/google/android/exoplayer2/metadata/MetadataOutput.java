// Stand-in for the ExoPlayer engine interface MetadataOutput, written from the app's calls.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
  void onMetadata(Metadata metadata);
}
