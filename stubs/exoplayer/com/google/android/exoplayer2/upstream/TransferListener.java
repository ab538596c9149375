// Stand-in for the ExoPlayer engine interface TransferListener, written from the app's calls.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
  void onTransferStart(DataSource source);

  void onBytesTransferred(DataSource source, int bytesTransferred);

  void onTransferEnd(DataSource source);
}
