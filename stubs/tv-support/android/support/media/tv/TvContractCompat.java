// Stand-in for the support library's android.support.media.tv.TvContractCompat, written from the
// app's calls (TvUtil); every value and call is handed on to the framework's
// android.media.tv.TvContract.
package android.support.media.tv;

import android.content.ComponentName;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {

    private TvContractCompat() {
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String _ID = TvContract.Channels._ID;
        public static final String COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME;
        public static final String COLUMN_BROWSABLE = TvContract.Channels.COLUMN_BROWSABLE;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {
        }
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final int TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE;
        public static final int TYPE_TV_SERIES = TvContract.PreviewPrograms.TYPE_TV_SERIES;

        private PreviewPrograms() {
        }
    }

    public interface PreviewProgramColumns {
        int REVIEW_RATING_STYLE_STARS = TvContract.PreviewPrograms.REVIEW_RATING_STYLE_STARS;
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    public static String buildInputId(ComponentName name) {
        return TvContract.buildInputId(name);
    }

    /**
     * Hands the call on at any API level, where the support library calls the framework only from
     * API 26 and does nothing below it.
     */
    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }
}
