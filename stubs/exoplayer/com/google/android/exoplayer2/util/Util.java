// Stand-in for the ExoPlayer engine class Util, written from the app's calls.
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Util {
  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private Util() {}

  /** e.g. "VideoLoad/1.0 (Linux;Android 15) ExoPlayerLib/2.9.6". */
  public static String getUserAgent(Context context, String applicationName) {
    String versionName = null;
    try {
      versionName = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException ignored) {
      // Reported as "?" below.
    }
    return applicationName + "/" + (versionName == null ? "?" : versionName)
        + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.9.6";
  }

  /**
   * Requests READ_EXTERNAL_STORAGE and returns true if a local file URI (file:// or no scheme)
   * needs it and it is not granted; false otherwise.
   */
  public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
    if (SDK_INT < 23) return false;
    for (Uri uri : uris) {
      String scheme = uri.getScheme();
      if ((TextUtils.isEmpty(scheme) || "file".equals(scheme))
          && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {
        activity.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        return true;
      }
    }
    return false;
  }

  /** The real size of the default display, in pixels. */
  public static Point getPhysicalDisplaySize(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Point size = new Point();
    windowManager.getDefaultDisplay().getRealSize(size);
    return size;
  }

  /** Stand-in: opens uri on dataSource (POSTing postBody if not null) and reads it to the end. */
  public static byte[] readFully(DataSource dataSource, Uri uri, byte[] postBody)
      throws IOException {
    try {
      dataSource.open(uri, postBody);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int read;
      while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
        output.write(buffer, 0, read);
      }
      return output.toByteArray();
    } finally {
      dataSource.close();
    }
  }
}
