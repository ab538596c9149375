// Stand-in for the ExoPlayer engine interface AudioSink, written from the app's calls.
package com.google.android.exoplayer2.audio;

/** Only the exception types the app inspects. */
public interface AudioSink {
  final class InitializationException extends Exception {
    public final int audioTrackState;

    public InitializationException(int audioTrackState, int sampleRate, int channelConfig,
        int bufferSize) {
      super("AudioTrack init failed: " + audioTrackState + ", Config(" + sampleRate + ", "
          + channelConfig + ", " + bufferSize + ")");
      this.audioTrackState = audioTrackState;
    }
  }

  final class WriteException extends Exception {
    public final int errorCode;

    public WriteException(int errorCode) {
      super("AudioTrack write failed: " + errorCode);
      this.errorCode = errorCode;
    }
  }
}
