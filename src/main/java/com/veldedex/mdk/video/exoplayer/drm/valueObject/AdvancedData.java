/*
 * Holds optional playback settings in public mutable fields, along with the JSON key names that
 * AdvancedDataParser looks up for each field.
 */
package com.veldedex.mdk.video.exoplayer.drm.valueObject;

public class AdvancedData {
  public static String FIELD_MAX_BITRATE = "maxBitrate";
  public static String FIELD_LA_URL = "laUrl";
  public static String FIELD_USE_L3 = "useL3";
  public static String FIELD_CUSTOM_DATA = "customData";
  public static String FIELD_CUSTOM_DATA_FOR_AUDIO = "customDataForAudio";

  public int maxBitrate;
  public String laUrl;
  public boolean useL3;
  public String customData;
  public String customDataForAudio;
}
