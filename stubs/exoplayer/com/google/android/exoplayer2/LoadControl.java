// Stand-in for the ExoPlayer engine interface LoadControl, written from the app's calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public interface LoadControl {
  DefaultAllocator getAllocator();
}
