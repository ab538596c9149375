// Stand-in for the ExoPlayer engine class DefaultDataSourceFactory, written from the app's calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates data sources that read file:// (and scheme-less) URIs from the file system and hand
 * every other URI to the base factory's data source.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
  private final TransferListener listener;
  private final DataSource.Factory baseDataSourceFactory;

  public DefaultDataSourceFactory(Context context, TransferListener listener,
      DataSource.Factory baseDataSourceFactory) {
    this.listener = listener;
    this.baseDataSourceFactory = baseDataSourceFactory;
  }

  @Override
  public DataSource createDataSource() {
    return new Source(baseDataSourceFactory, listener);
  }

  private static final class Source implements DataSource {
    private final DataSource.Factory baseDataSourceFactory;
    private final TransferListener listener;
    private DataSource base;
    private InputStream file;

    Source(DataSource.Factory baseDataSourceFactory, TransferListener listener) {
      this.baseDataSourceFactory = baseDataSourceFactory;
      this.listener = listener;
    }

    @Override
    public long open(Uri uri, byte[] postBody) throws IOException {
      String scheme = uri.getScheme();
      // Only file and scheme-less URIs are read locally here; ExoPlayer's DefaultDataSource also
      // reads asset and content URIs itself, where this stub hands them to the base source.
      if (!TextUtils.isEmpty(scheme) && !"file".equals(scheme)) {
        base = baseDataSourceFactory.createDataSource();
        return base.open(uri, postBody);
      }
      File path = new File(uri.getPath());
      file = new FileInputStream(path);
      if (listener != null) listener.onTransferStart(this);
      return path.length();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
      if (base != null) return base.read(buffer, offset, readLength);
      int read = file.read(buffer, offset, readLength);
      if (read > 0 && listener != null) listener.onBytesTransferred(this, read);
      return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() throws IOException {
      if (base != null) {
        base.close();
        base = null;
      } else if (file != null) {
        file.close();
        file = null;
        if (listener != null) listener.onTransferEnd(this);
      }
    }
  }
}
