// Stand-in for the ExoPlayer engine class DefaultBandwidthMeter, written from the app's calls.
package com.google.android.exoplayer2.upstream;

/** Estimates bytes transferred over the wall-clock time during which any transfer was open. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
  private long bytes;
  private long elapsedNs;
  private long startNs;
  private int openTransfers;

  @Override
  public synchronized long getBitrateEstimate() {
    return elapsedNs > 0 && bytes > 0 ? bytes * 8_000_000_000L / elapsedNs : NO_ESTIMATE;
  }

  @Override
  public synchronized void onTransferStart(DataSource source) {
    if (openTransfers++ == 0) startNs = System.nanoTime();
  }

  @Override
  public synchronized void onBytesTransferred(DataSource source, int bytesTransferred) {
    bytes += bytesTransferred;
  }

  @Override
  public synchronized void onTransferEnd(DataSource source) {
    if (--openTransfers == 0) elapsedNs += System.nanoTime() - startNs;
  }
}
