// Stand-in for the ExoPlayer engine class MappingTrackSelector, written from the app's calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps each track group to the first renderer of its type (video/*, audio/*, text/* and
 * application/* by the first format's sample mime type) and keeps the mapping of the last
 * selection.
 */
public abstract class MappingTrackSelector extends TrackSelector {
  /** The sample mime types this "device" can play. */
  static final List<String> PLAYABLE_MIME_TYPES = Arrays.asList("video/avc", "video/hevc",
      "audio/mp4a-latm", "audio/mp4", "audio/ac3", "audio/eac3", "text/vtt",
      "application/ttml+xml", "application/x-subrip");

  public static final class MappedTrackInfo {
    public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
    public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
    public static final int RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS = 2;
    public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

    final int[] rendererTrackTypes;
    private final TrackGroupArray[] rendererTrackGroups;

    MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
      this.rendererTrackTypes = rendererTrackTypes;
      this.rendererTrackGroups = rendererTrackGroups;
    }

    public TrackGroupArray getTrackGroups(int rendererIndex) {
      return rendererTrackGroups[rendererIndex];
    }

    /**
     * This stub never returns RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS. A renderer is playable
     * once any format's sample mime type is listed, with no check of resolution or bitrate like
     * ExoPlayer's renderer capabilities make.
     */
    public int getRendererSupport(int rendererIndex) {
      TrackGroupArray groups = rendererTrackGroups[rendererIndex];
      if (groups.length == 0) return RENDERER_SUPPORT_NO_TRACKS;
      for (int g = 0; g < groups.length; g++) {
        for (int t = 0; t < groups.get(g).length; t++) {
          if (isPlayable(groups.get(g).getFormat(t))) return RENDERER_SUPPORT_PLAYABLE_TRACKS;
        }
      }
      return RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
    }

    /** The best support among the renderers of that type. */
    public int getTrackTypeRendererSupport(int trackType) {
      int support = RENDERER_SUPPORT_NO_TRACKS;
      for (int i = 0; i < rendererTrackTypes.length; i++) {
        if (rendererTrackTypes[i] == trackType) support = Math.max(support, getRendererSupport(i));
      }
      return support;
    }
  }

  private MappedTrackInfo currentMappedTrackInfo;

  public final MappedTrackInfo getCurrentMappedTrackInfo() {
    return currentMappedTrackInfo;
  }

  @Override
  public final TrackSelectionArray selectTracks(int[] rendererTrackTypes,
      TrackGroupArray trackGroups) {
    List<List<TrackGroup>> mapped = new ArrayList<>();
    for (int ignored : rendererTrackTypes) mapped.add(new ArrayList<>());
    for (int g = 0; g < trackGroups.length; g++) {
      TrackGroup group = trackGroups.get(g);
      int type = group.length == 0 ? C.TRACK_TYPE_UNKNOWN : trackType(group.getFormat(0));
      // A group whose type has no renderer is dropped. ExoPlayer keeps such groups in
      // MappedTrackInfo as unmapped track groups.
      for (int i = 0; i < rendererTrackTypes.length; i++) {
        if (rendererTrackTypes[i] == type) {
          mapped.get(i).add(group);
          break;
        }
      }
    }
    TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTrackTypes.length];
    for (int i = 0; i < rendererTrackGroups.length; i++) {
      rendererTrackGroups[i] = new TrackGroupArray(mapped.get(i).toArray(new TrackGroup[0]));
    }
    currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes.clone(), rendererTrackGroups);
    return new TrackSelectionArray(selectTracks(currentMappedTrackInfo));
  }

  /** One selection (or null) per renderer of the mapping. */
  protected abstract TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo);

  static boolean isPlayable(Format format) {
    return format.sampleMimeType != null && PLAYABLE_MIME_TYPES.contains(format.sampleMimeType);
  }

  private static int trackType(Format format) {
    String mimeType = format.sampleMimeType != null ? format.sampleMimeType : "";
    if (mimeType.startsWith("video/")) return C.TRACK_TYPE_VIDEO;
    if (mimeType.startsWith("audio/")) return C.TRACK_TYPE_AUDIO;
    if (mimeType.startsWith("text/") || mimeType.startsWith("application/")) {
      return C.TRACK_TYPE_TEXT;
    }
    return C.TRACK_TYPE_UNKNOWN;
  }
}
