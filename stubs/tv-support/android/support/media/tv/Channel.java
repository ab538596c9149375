// Stand-in for the support library's android.support.media.tv.Channel, written from the app's
// calls (TvUtil); a ContentValues keyed by the framework's android.media.tv.TvContract.Channels
// column names.
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class Channel {

    /** The columns fromCursor copies, when the cursor has them. */
    private static final String[] COLUMNS = {
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_TYPE,
            TvContract.Channels.COLUMN_INPUT_ID,
            TvContract.Channels.COLUMN_DISPLAY_NAME,
            TvContract.Channels.COLUMN_DESCRIPTION,
            TvContract.Channels.COLUMN_BROWSABLE,
            TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID,
            TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
    };

    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    public String getDisplayName() {
        return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
        return browsable != null && browsable == 1;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    /**
     * Copies only the listed columns; the support library's Channel reads every channel column it
     * knows.
     */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (String column : COLUMNS) {
            int index = cursor.getColumnIndex(column);
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            if (cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
                values.put(column, cursor.getLong(index));
            } else {
                values.put(column, cursor.getString(index));
            }
        }
        return new Channel(values);
    }

    @Override
    public String toString() {
        return "Channel{" + values + "}";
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

        public Builder setType(String type) {
            return put(TvContract.Channels.COLUMN_TYPE, type);
        }

        public Builder setDisplayName(String displayName) {
            return put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
        }

        public Builder setDescription(String description) {
            return put(TvContract.Channels.COLUMN_DESCRIPTION, description);
        }

        public Builder setInternalProviderId(String internalProviderId) {
            return put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
        }

        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            return put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                    appLinkIntentUri == null ? null : appLinkIntentUri.toString());
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
