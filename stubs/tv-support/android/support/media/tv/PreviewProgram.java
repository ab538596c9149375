// Stand-in for the support library's android.support.media.tv.PreviewProgram, written from the
// app's calls (TvUtil); a ContentValues keyed by the framework's
// android.media.tv.TvContract.PreviewPrograms column names. Null values are left out.
package android.support.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;

public final class PreviewProgram {

    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    public String getContentId() {
        return values.getAsString(PreviewPrograms.COLUMN_CONTENT_ID);
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    @Override
    public String toString() {
        return "PreviewProgram{" + values + "}";
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        /**
         * A null value leaves the column out here, where the support library's builder stores the
         * null.
         */
        private Builder put(String column, String value) {
            if (value != null) {
                values.put(column, value);
            }
            return this;
        }

        private Builder put(String column, Uri value) {
            return put(column, value == null ? null : value.toString());
        }

        private Builder put(String column, int value) {
            values.put(column, value);
            return this;
        }

        public Builder setChannelId(long channelId) {
            values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setTitle(String title) {
            return put(PreviewPrograms.COLUMN_TITLE, title);
        }

        public Builder setReleaseDate(String releaseDate) {
            return put(PreviewPrograms.COLUMN_RELEASE_DATE, releaseDate);
        }

        public Builder setCanonicalGenres(String[] genres) {
            return put(PreviewPrograms.COLUMN_CANONICAL_GENRE,
                    genres == null ? null : TvContract.Programs.Genres.encode(genres));
        }

        public Builder setAudioLanguages(String[] languages) {
            return put(PreviewPrograms.COLUMN_AUDIO_LANGUAGE,
                    languages == null ? null : String.join(",", languages));
        }

        public Builder setAuthor(String author) {
            return put(PreviewPrograms.COLUMN_AUTHOR, author);
        }

        public Builder setDescription(String description) {
            return put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            return put(PreviewPrograms.COLUMN_POSTER_ART_URI, posterArtUri);
        }

        public Builder setIntentUri(Uri intentUri) {
            return put(PreviewPrograms.COLUMN_INTENT_URI, intentUri);
        }

        public Builder setReviewRating(String reviewRating) {
            return put(PreviewPrograms.COLUMN_REVIEW_RATING, reviewRating);
        }

        public Builder setReviewRatingStyle(int reviewRatingStyle) {
            return put(PreviewPrograms.COLUMN_REVIEW_RATING_STYLE, reviewRatingStyle);
        }

        public Builder setDurationMillis(int durationMillis) {
            return put(PreviewPrograms.COLUMN_DURATION_MILLIS, durationMillis);
        }

        public Builder setItemCount(int itemCount) {
            return put(PreviewPrograms.COLUMN_ITEM_COUNT, itemCount);
        }

        public Builder setType(int type) {
            return put(PreviewPrograms.COLUMN_TYPE, type);
        }

        public Builder setPreviewVideoUri(Uri previewVideoUri) {
            return put(PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI, previewVideoUri);
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
