/*
 * Converts ExoPlayer objects into org.json values for Notificator payloads: formats, timelines,
 * ID3 metadata and load events. Each converter catches JSONException and returns what was filled
 * in so far, so callers always get an object, possibly a partial one. Formats come in two shapes.
 * The short one describes the format in use, and the longer one is used for each entry in a list
 * of formats.
 */
package com.veldedex.mdk.video.exoplayer;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.GeobFrame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  /**
   * Keeps the list order, and an empty list gives an empty array. A null list throws a
   * NullPointerException in the for-each loop.
   */
  @NonNull static JSONArray getListMediaFormatToJsonArray(List<Format> mediaFormat) {
    JSONArray jsonArray = new JSONArray();
    for(Format format : mediaFormat) {
      jsonArray.put(mediaFormatToJson(format));
    }
    return jsonArray;
  }

  /**
   * Short shape with ten fields. Unset numbers are copied as they are, for example
   * Format.NO_VALUE. Android's JSONObject drops a key whose value is null, so a null id, codec or
   * language leaves that key out.
   */
  static JSONObject formatToJson(Format mediaFormat) {
    JSONObject json = new JSONObject();

    try {
      json.put("id", mediaFormat.id);
      json.put("sampleMimeType", mediaFormat.sampleMimeType);
      json.put("bitrate", mediaFormat.bitrate);
      json.put("width", mediaFormat.width);
      json.put("height", mediaFormat.height);
      json.put("frameRate", mediaFormat.frameRate);
      json.put("sampleRate", mediaFormat.sampleRate);
      json.put("codecs", mediaFormat.codecs);
      json.put("language", mediaFormat.language);
      json.put("channelCount", mediaFormat.channelCount);
    }
    catch (JSONException e) { }
    return json;
  }

  /**
   * Longer shape, which adds buffer size, rotation and pixel ratio, PCM encoding, encoder delay
   * and padding, and the subsample offset.
   */
  private static JSONObject mediaFormatToJson(Format mediaFormat) {
    JSONObject json = new JSONObject();

    try {
      json.put("id", mediaFormat.id);
      // Format
      json.put("sampleMimeType", mediaFormat.sampleMimeType); // Format type
      json.put("bitrate", mediaFormat.bitrate);
      json.put("maxInputSize", mediaFormat.maxInputSize);

      // Video
      json.put("width", mediaFormat.width);
      json.put("height", mediaFormat.height);
      json.put("rotationDegrees", mediaFormat.rotationDegrees);
      json.put("pixelWidthHeightRatio", mediaFormat.pixelWidthHeightRatio);

      // Audio
      json.put("channelCount", mediaFormat.channelCount);
      json.put("sampleRate", mediaFormat.sampleRate);
      json.put("pcmEncoding", mediaFormat.pcmEncoding);
      json.put("encoderDelay", mediaFormat.encoderDelay);
      json.put("encoderPadding", mediaFormat.encoderPadding);

      // Text
      json.put("language", mediaFormat.language);
      json.put("subsampleOffsetUs", mediaFormat.subsampleOffsetUs);
    }
    catch (JSONException e) { }
    return json;
  }

  /**
   * Writes one entry per period and per window, in timeline order. One Period and one Window
   * object are reused, and getPeriod and getWindow overwrite them on each step. A duration of
   * C.TIME_UNSET becomes 0.
   */
  static JSONObject timelineToJson(Timeline timeline) {
    Timeline.Period period = new Timeline.Period();
    Timeline.Window window = new Timeline.Window();

    int periodCount = timeline.getPeriodCount();
    int windowCount = timeline.getWindowCount();
    JSONObject jsonTimeline = new JSONObject();
    try {
      JSONArray periods = new JSONArray();
      JSONArray windows = new JSONArray();

      for(int i = 0; i < periodCount; i++) {
        JSONObject jsonPeriod = new JSONObject();
        timeline.getPeriod(i, period);
        jsonPeriod.put("duration", period.getDurationMs() == C.TIME_UNSET ? 0 : period.getDurationMs());
        periods.put(jsonPeriod);
      }

      for(int i = 0; i < windowCount; i++) {
        JSONObject jsonWindow = new JSONObject();
        timeline.getWindow(i, window);
        jsonWindow.put("duration", window.getDurationMs() == C.TIME_UNSET ? 0 : window.getDurationMs());
        jsonWindow.put("isSeekable", window.isSeekable);
        jsonWindow.put("isDynamic", window.isDynamic);
        windows.put(jsonWindow);
      }

      jsonTimeline.put("periods", periods);
      jsonTimeline.put("windows", windows);
    }
    catch (JSONException e) { }
    return jsonTimeline;
  }

  /**
   * Every frame writes into one shared object, so a later frame overwrites keys set by an earlier
   * one. For example, two text frames leave only the second frame's type, description and value. A
   * private frame followed by a text frame keeps owner and privateData next to the text keys.
   * Entry types other than these three are skipped. Byte arrays become JSON arrays of numbers.
   */
  public static JSONObject metadataToJson(Metadata metadata) {
    JSONObject jsonMetadata = new JSONObject();
    try {
      for(int i = 0; i < metadata.length(); i++) {
        Metadata.Entry entry = metadata.get(i);

        if (entry instanceof TextInformationFrame) {
          TextInformationFrame frame = (TextInformationFrame) entry;
          jsonMetadata.put("type", frame.id);
          jsonMetadata.put("description", frame.description);
          jsonMetadata.put("value", frame.value);
        }

        else if (entry instanceof PrivFrame) {
          PrivFrame frame = (PrivFrame) entry;
          jsonMetadata.put("type", frame.id);
          jsonMetadata.put("owner", frame.owner);
          jsonMetadata.put("privateData", new JSONArray(frame.privateData));
        }

        else if (entry instanceof GeobFrame) {
          GeobFrame frame = (GeobFrame) entry;
          jsonMetadata.put("type", frame.id);
          jsonMetadata.put("mimeType", frame.mimeType);
          jsonMetadata.put("filename", frame.filename);
          jsonMetadata.put("description", frame.description);
          jsonMetadata.put("data", new JSONArray(frame.data));
        }
      }
    } catch (JSONException e) {
    }
    return jsonMetadata;
  }

  @NonNull static JSONObject loadCompletedToJson(int dataType, int trackType, Format trackFormat, int trackSelectionReason,
    long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, long duration) {
    JSONObject json = new JSONObject();
    try {
      json.put("dataType", dataType);
      json.put("trackType", trackType);
      // The trackFormat key is left out when no format was given, while every other key is always
      // written.
      if (trackFormat != null) {
        json.put("trackFormat", formatToJson(trackFormat));
      }
      json.put("trackSelectionReason", trackSelectionReason);
      json.put("mediaStartTimeMs", mediaStartTimeMs);
      json.put("mediaEndTimeMs", mediaEndTimeMs);
      json.put("elapsedRealtimeMs", elapsedRealtimeMs);
      json.put("loadDurationMs", loadDurationMs);
      json.put("bytesLoaded", bytesLoaded);
      json.put("duration", duration);
    }
    catch (JSONException ignored) {
    }
    return json;
  }

  /**
   * The current format uses the short shape, and the list of available formats uses the longer
   * one.
   */
  @NonNull static JSONObject formatToJson(Format format, int trigger, long mediaTimeMs, List<Format> availableQualities) {
    JSONObject response = new JSONObject();
    try {
      JSONArray qualities = getListMediaFormatToJsonArray(availableQualities);
      response.put("format", formatToJson(format));
      response.put("formats", qualities);
      response.put("trigger", trigger);
      response.put("mediaTimeMs", mediaTimeMs);
    }
    catch (JSONException ignored) {
    }
    return response;
  }
}
