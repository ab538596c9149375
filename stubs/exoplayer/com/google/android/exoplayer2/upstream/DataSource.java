// Stand-in for the ExoPlayer engine interface DataSource, written from the app's calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
  interface Factory {
    DataSource createDataSource();
  }

  /**
   * Opens uri, POSTing postBody when it is not null; returns the length, or C.LENGTH_UNSET when
   * unknown.
   */
  long open(Uri uri, byte[] postBody) throws IOException;

  /** Returns the number of bytes read, or C.RESULT_END_OF_INPUT at the end. */
  int read(byte[] buffer, int offset, int readLength) throws IOException;

  void close() throws IOException;
}
