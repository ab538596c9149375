// Stand-in for the ExoPlayer engine class Format, written from the app's calls.
package com.google.android.exoplayer2;

/** One track's properties as a manifest declares them; every unset number is NO_VALUE. */
public final class Format {
  public static final int NO_VALUE = -1;

  public final String id;
  public final String containerMimeType;
  public final String sampleMimeType;
  public final String codecs;
  public final int bitrate;
  public final int maxInputSize;
  // Video.
  public final int width;
  public final int height;
  public final float frameRate;
  public final int rotationDegrees;
  public final float pixelWidthHeightRatio;
  // Audio.
  public final int channelCount;
  public final int sampleRate;
  public final int pcmEncoding;
  public final int encoderDelay;
  public final int encoderPadding;
  // Text and audio.
  public final String language;
  public final long subsampleOffsetUs;

  public Format(String id, String containerMimeType, String sampleMimeType, String codecs,
      int bitrate, int width, int height, float frameRate, int channelCount, int sampleRate,
      String language) {
    this.id = id;
    this.containerMimeType = containerMimeType;
    this.sampleMimeType = sampleMimeType;
    this.codecs = codecs;
    this.bitrate = bitrate;
    this.width = width;
    this.height = height;
    this.frameRate = frameRate;
    this.channelCount = channelCount;
    this.sampleRate = sampleRate;
    this.language = language;
    // These stay NO_VALUE here, whereas ExoPlayer's Format turns an unset rotationDegrees,
    // encoderDelay or encoderPadding into 0.
    maxInputSize = rotationDegrees = pcmEncoding = encoderDelay = encoderPadding = NO_VALUE;
    // ExoPlayer's Format uses 1 for an unset pixel ratio, while this stub keeps NO_VALUE.
    pixelWidthHeightRatio = NO_VALUE;
    subsampleOffsetUs = NO_VALUE;
  }

  @Override
  public String toString() {
    return "Format(" + id + ", " + containerMimeType + ", " + sampleMimeType + ", " + codecs + ", "
        + bitrate + ", " + language + ", [" + width + ", " + height + ", " + frameRate + "], ["
        + channelCount + ", " + sampleRate + "])";
  }
}
