// Stand-in for the ExoPlayer engine class DashMediaSource, written from the app's calls.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the MPD: each AdaptationSet of the first Period becomes a TrackGroup of its
 * Representations; the manifest object is the parsed DOM Document.
 */
public final class DashMediaSource extends BaseMediaSource {
  private static final Pattern XS_DURATION = Pattern.compile(
      "P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?"
          + "(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d*)?)S)?)?");
  /** Codec prefix, sample mime type. */
  private static final String[][] CODECS = {
      {"avc1", "video/avc"}, {"avc3", "video/avc"}, {"hev1", "video/hevc"}, {"hvc1", "video/hevc"},
      {"vp09", "video/x-vnd.on2.vp9"}, {"av01", "video/av01"}, {"mp4a", "audio/mp4a-latm"},
      {"ac-3", "audio/ac3"}, {"ec-3", "audio/eac3"}, {"opus", "audio/opus"},
      {"wvtt", "text/vtt"}, {"stpp", "application/ttml+xml"}};

  public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
      DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
      MediaSourceEventListener eventListener) {
    super(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
  }

  @Override
  protected Content parse(byte[] data) throws IOException {
    Document document;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler());
      document = builder.parse(new ByteArrayInputStream(data));
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException("Malformed DASH manifest", e);
    }
    Element mpd = document.getDocumentElement();
    if (!"MPD".equals(mpd.getLocalName())) {
      throw new IOException("Not a DASH manifest: <" + mpd.getNodeName() + ">");
    }
    boolean dynamic = "dynamic".equals(mpd.getAttribute("type"));
    long durationUs = parseDurationUs(mpd.getAttribute("mediaPresentationDuration"));
    List<TrackGroup> groups = new ArrayList<>();
    byte[] drmInitData = null;
    List<Element> periods = children(mpd, "Period");
    // Only the first Period is read, and the timeline always has one period. ExoPlayer's
    // DashMediaSource gives each Period of a multi-period MPD its own timeline period.
    for (Element set : periods.isEmpty() ? periods : children(periods.get(0), "AdaptationSet")) {
      drmInitData = contentProtection(set, drmInitData);
      List<Format> formats = new ArrayList<>();
      for (Element representation : children(set, "Representation")) {
        drmInitData = contentProtection(representation, drmInitData);
        formats.add(format(set, representation));
      }
      if (!formats.isEmpty()) {
        groups.add(new TrackGroup(formats.toArray(new Format[0])));
      }
    }
    SinglePeriodTimeline timeline = new SinglePeriodTimeline(durationUs,
        !dynamic && durationUs != C.TIME_UNSET, dynamic);
    return new Content(timeline, document, new TrackGroupArray(groups.toArray(new TrackGroup[0])),
        drmInitData);
  }

  private static Format format(Element set, Element representation) {
    String mimeType = attribute(representation, set, "mimeType");
    String codecs = attribute(representation, set, "codecs");
    String sampleMimeType = sampleMimeType(mimeType, codecs);
    // The channel value is read as a plain decimal count, whatever the schemeIdUri. ExoPlayer
    // reads it according to the scheme and gives Format.NO_VALUE for schemes it doesn't know.
    List<Element> channels = children(representation, "AudioChannelConfiguration");
    if (channels.isEmpty()) {
      channels = children(set, "AudioChannelConfiguration");
    }
    return new Format(emptyToNull(representation.getAttribute("id")), mimeType, sampleMimeType,
        codecs, parseInt(representation.getAttribute("bandwidth")),
        parseInt(attribute(representation, set, "width")),
        parseInt(attribute(representation, set, "height")),
        parseFrameRate(attribute(representation, set, "frameRate")),
        channels.isEmpty() ? Format.NO_VALUE : parseInt(channels.get(0).getAttribute("value")),
        parseInt(attribute(representation, set, "audioSamplingRate")),
        attribute(representation, set, "lang"));
  }

  /**
   * The sample mime type of the codec whose kind matches the container's (e.g. video/mp4 with
   * "avc1.4d401f,mp4a.40.2" gives video/avc); without a known codec, the container mime type.
   */
  private static String sampleMimeType(String mimeType, String codecs) {
    String fallback = null;
    if (codecs != null) {
      for (String codec : codecs.split(",")) {
        for (String[] entry : CODECS) {
          if (codec.trim().toLowerCase().startsWith(entry[0])) {
            if (mimeType == null || kind(mimeType).equals(kind(entry[1]))) return entry[1];
            if (fallback == null) fallback = entry[1];
          }
        }
      }
    }
    return mimeType != null ? mimeType : fallback;
  }

  private static String kind(String mimeType) {
    String kind = mimeType.substring(0, Math.max(0, mimeType.indexOf('/')));
    return kind.equals("application") ? "text" : kind;
  }

  /** Null while nothing is protected; once a ContentProtection is seen, the first pssh found. */
  private static byte[] contentProtection(Element element, byte[] drmInitData) {
    for (Element protection : children(element, "ContentProtection")) {
      // ExoPlayer keeps one DrmInitData SchemeData per protection scheme. This stub keeps a single
      // array: the first pssh that decodes, whatever its scheme.
      if (drmInitData == null) drmInitData = new byte[0];
      for (Element pssh : children(protection, "pssh")) {
        if (drmInitData.length == 0) {
          try {
            drmInitData = Base64.decode(pssh.getTextContent().trim(), Base64.DEFAULT);
          } catch (IllegalArgumentException ignored) {
            // A malformed pssh leaves the init data empty.
          }
        }
      }
    }
    return drmInitData;
  }

  /** ISO-8601 durations such as PT30S or PT1M2.5S; C.TIME_UNSET when absent. */
  private static long parseDurationUs(String value) throws IOException {
    if (value.isEmpty()) return C.TIME_UNSET;
    Matcher m = XS_DURATION.matcher(value.trim());
    if (!m.matches()) throw new IOException("Malformed duration: " + value);
    // Here a year counts as 365 days and a month as 30, so P1M gives 2,592,000 s. ExoPlayer's
    // Util.parseXsDuration uses average year and month lengths and also accepts a leading minus
    // sign, which this pattern rejects with an IOException.
    double seconds = number(m, 1) * 365 * 86400 + number(m, 2) * 30 * 86400
        + number(m, 3) * 86400 + number(m, 4) * 3600 + number(m, 5) * 60 + number(m, 6);
    return Math.round(seconds * 1000) * 1000;
  }

  private static double number(Matcher m, int group) {
    return m.group(group) == null ? 0 : Double.parseDouble(m.group(group));
  }

  private static List<Element> children(Element parent, String localName) {
    List<Element> list = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && localName.equals(n.getLocalName())) list.add((Element) n);
    }
    return list;
  }

  /** The Representation's attribute, else its AdaptationSet's, else null. */
  private static String attribute(Element representation, Element set, String name) {
    String value = representation.getAttribute(name);
    return emptyToNull(value.isEmpty() ? set.getAttribute(name) : value);
  }

  private static String emptyToNull(String value) {
    return value == null || value.isEmpty() ? null : value;
  }

  private static int parseInt(String value) {
    try {
      return value == null ? Format.NO_VALUE : Integer.parseInt(value.trim().split("\\s+")[0]);
    } catch (NumberFormatException e) {
      return Format.NO_VALUE;
    }
  }

  /** "25" or "30000/1001". */
  private static float parseFrameRate(String value) {
    try {
      if (value == null) return Format.NO_VALUE;
      String[] parts = value.split("/");
      float rate = Float.parseFloat(parts[0]);
      return parts.length > 1 ? rate / Float.parseFloat(parts[1]) : rate;
    } catch (NumberFormatException e) {
      return Format.NO_VALUE;
    }
  }
}
