// Stand-in for the ExoPlayer engine class DefaultHttpDataSourceFactory, written from the app's calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/** Creates data sources that read through a plain HttpURLConnection. */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
  private static final int TIMEOUT_MS = 8000;

  private final String userAgent;
  private final TransferListener listener;

  public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
    this.userAgent = userAgent;
    this.listener = listener;
  }

  @Override
  public HttpDataSource createDataSource() {
    return new Source(userAgent, listener);
  }

  private static final class Source implements HttpDataSource {
    private final String userAgent;
    private final TransferListener listener;
    private final Map<String, String> requestProperties = new HashMap<>();
    private HttpURLConnection connection;
    private InputStream input;

    Source(String userAgent, TransferListener listener) {
      this.userAgent = userAgent;
      this.listener = listener;
    }

    @Override
    public void setRequestProperty(String name, String value) {
      requestProperties.put(name, value);
    }

    /** A status outside 2xx throws InvalidResponseCodeException. */
    @Override
    public long open(Uri uri, byte[] postBody) throws IOException {
      URLConnection urlConnection = new URL(uri.toString()).openConnection();
      if (!(urlConnection instanceof HttpURLConnection)) {
        throw new IOException("Not an HTTP URI: " + uri);
      }
      connection = (HttpURLConnection) urlConnection;
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setRequestProperty("User-Agent", userAgent);
      for (Map.Entry<String, String> property : requestProperties.entrySet()) {
        connection.setRequestProperty(property.getKey(), property.getValue());
      }
      if (postBody != null) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(postBody.length);
        try (OutputStream output = connection.getOutputStream()) {
          output.write(postBody);
        }
      }
      int responseCode = connection.getResponseCode();
      if (responseCode < 200 || responseCode > 299) {
        close();
        // The exception carries only the status code; ExoPlayer's InvalidResponseCodeException
        // also carries the response headers and the request's DataSpec.
        throw new InvalidResponseCodeException(responseCode);
      }
      input = connection.getInputStream();
      if (listener != null) listener.onTransferStart(this);
      long length = connection.getContentLengthLong();
      return length < 0 ? C.LENGTH_UNSET : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
      int read = input.read(buffer, offset, readLength);
      if (read > 0 && listener != null) listener.onBytesTransferred(this, read);
      return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() throws IOException {
      try {
        if (input != null) {
          input.close();
          if (listener != null) listener.onTransferEnd(this);
        }
      } finally {
        input = null;
        if (connection != null) connection.disconnect();
        connection = null;
      }
    }
  }
}
