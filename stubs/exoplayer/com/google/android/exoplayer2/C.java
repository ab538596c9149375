// Stand-in for the ExoPlayer engine class C, written from the app's calls.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
  private C() {}

  public static final long TIME_UNSET = Long.MIN_VALUE + 1;
  public static final int LENGTH_UNSET = -1;
  public static final int RESULT_END_OF_INPUT = -1;

  public static final int TYPE_DASH = 0;
  public static final int TYPE_SS = 1;
  public static final int TYPE_HLS = 2;
  public static final int TYPE_OTHER = 3;

  public static final int TRACK_TYPE_UNKNOWN = -1;
  public static final int TRACK_TYPE_DEFAULT = 0;
  public static final int TRACK_TYPE_AUDIO = 1;
  public static final int TRACK_TYPE_VIDEO = 2;
  public static final int TRACK_TYPE_TEXT = 3;
  public static final int TRACK_TYPE_METADATA = 4;

  public static final int DATA_TYPE_MEDIA = 1;
  public static final int DATA_TYPE_MANIFEST = 4;

  public static final int SELECTION_REASON_UNKNOWN = 0;
  public static final int SELECTION_REASON_INITIAL = 1;

  public static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
  public static final UUID PLAYREADY_UUID = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");

  /**
   * Only TIME_UNSET passes through unchanged here. ExoPlayer's usToMs and msToUs also pass
   * TIME_END_OF_SOURCE through, which this stub does not define.
   */
  public static long usToMs(long timeUs) {
    return timeUs == TIME_UNSET ? TIME_UNSET : timeUs / 1000;
  }

  public static long msToUs(long timeMs) {
    return timeMs == TIME_UNSET ? TIME_UNSET : timeMs * 1000;
  }
}
