// Stand-in for the ExoPlayer engine class HttpMediaDrmCallback, written from the app's calls.
package com.google.android.exoplayer2.drm;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** POSTs key requests to the license URL through the HttpDataSource factory. */
public final class HttpMediaDrmCallback {
  private final String defaultLicenseUrl;
  private final HttpDataSource.Factory dataSourceFactory;
  private final Map<String, String> keyRequestProperties = new HashMap<>();

  public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
    this.defaultLicenseUrl = defaultLicenseUrl;
    this.dataSourceFactory = dataSourceFactory;
  }

  public void setKeyRequestProperty(String name, String value) {
    keyRequestProperties.put(name, value);
  }

  /**
   * Sends Content-Type (text/xml plus SOAPAction for PlayReady, else application/octet-stream),
   * then the key request properties; returns the response body.
   */
  public byte[] executeKeyRequest(UUID uuid, byte[] request) throws IOException {
    if (TextUtils.isEmpty(defaultLicenseUrl)) {
      throw new IOException("No license URL");
    }
    HttpDataSource dataSource = dataSourceFactory.createDataSource();
    if (C.PLAYREADY_UUID.equals(uuid)) {
      dataSource.setRequestProperty("Content-Type", "text/xml");
      dataSource.setRequestProperty("SOAPAction",
          "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
    } else {
      dataSource.setRequestProperty("Content-Type", "application/octet-stream");
    }
    for (Map.Entry<String, String> property : keyRequestProperties.entrySet()) {
      dataSource.setRequestProperty(property.getKey(), property.getValue());
    }
    return Util.readFully(dataSource, Uri.parse(defaultLicenseUrl), request);
  }
}
