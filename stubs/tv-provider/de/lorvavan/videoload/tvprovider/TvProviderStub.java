// Test stand-in for the TV's content provider (authority "android.media.tv", the framework's
// android.media.tv.TvContract): keeps "channel" and "preview_program" rows in memory and stores
// channel logos as files in the cache dir. Register it in Robolectric with
// Robolectric.setupContentProvider(TvProviderStub.class, TvContract.AUTHORITY).
package de.lorvavan.videoload.tvprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TvProviderStub extends ContentProvider {

    private static final String CHANNEL = "channel";
    private static final String PREVIEW_PROGRAM = "preview_program";

    /** Rows by table name, then by id. */
    private final Map<String, TreeMap<Long, ContentValues>> tables = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        tables.put(CHANNEL, new TreeMap<>());
        tables.put(PREVIEW_PROGRAM, new TreeMap<>());
        return true;
    }

    /** The table the Uri names; throws for any other path. */
    private TreeMap<Long, ContentValues> table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        TreeMap<Long, ContentValues> rows = segments.isEmpty() ? null : tables.get(segments.get(0));
        if (rows == null || segments.size() > 2) {
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        return rows;
    }

    /** The row id the Uri names, or null for a whole table. */
    private static Long rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 2 ? Long.valueOf(segments.get(1)) : null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        TreeMap<Long, ContentValues> rows = table(uri);
        if (rowId(uri) != null) {
            throw new IllegalArgumentException("Insert into a row Uri " + uri);
        }
        String tableName = uri.getPathSegments().get(0);
        long id = lastIds.getOrDefault(tableName, 0L) + 1;
        lastIds.put(tableName, id);
        ContentValues row = new ContentValues(values);
        row.put(BaseColumns._ID, id);
        if (CHANNEL.equals(tableName)) {
            // As on a TV, a new preview channel is not browsable until the user allows it.
            if (!row.containsKey(TvContract.Channels.COLUMN_BROWSABLE)) {
                row.put(TvContract.Channels.COLUMN_BROWSABLE, 0);
            }
            rows.put(id, row);
            return TvContract.buildChannelUri(id);
        }
        rows.put(id, row);
        return TvContract.buildPreviewProgramUri(id);
    }

    /** Honours the projection (null = every column seen in the table); selection is ignored. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        TreeMap<Long, ContentValues> rows = table(uri);
        Long id = rowId(uri);
        Iterable<ContentValues> matches = id == null ? rows.values()
                : rows.containsKey(id) ? List.of(rows.get(id)) : List.of();
        String[] columns = projection;
        if (columns == null) {
            Set<String> all = new LinkedHashSet<>();
            all.add(BaseColumns._ID);
            for (ContentValues row : rows.values()) {
                all.addAll(row.keySet());
            }
            columns = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : matches) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Merges the values into one row; only row Uris are updated. */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        Long id = rowId(uri);
        ContentValues row = id == null ? null : table(uri).get(id);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        row.put(BaseColumns._ID, id);
        return 1;
    }

    /** Deletes one row; a channel takes its preview programs and its logo with it. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Long id = rowId(uri);
        if (id == null || table(uri).remove(id) == null) {
            return 0;
        }
        if (CHANNEL.equals(uri.getPathSegments().get(0))) {
            tables.get(PREVIEW_PROGRAM).values().removeIf(row ->
                    id.equals(row.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID)));
            logoFile(id).delete();
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Opens channel/<id>/logo, a file in the cache dir, for reading or writing. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !CHANNEL.equals(segments.get(0))
                || !"logo".equals(segments.get(2))) {
            throw new FileNotFoundException("No file at " + uri);
        }
        long id = Long.parseLong(segments.get(1));
        if (!tables.get(CHANNEL).containsKey(id)) {
            throw new FileNotFoundException("No channel " + id);
        }
        File file = logoFile(id);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private File logoFile(long channelId) {
        return new File(getContext().getCacheDir(), "tv-provider/channel-" + channelId + "-logo.png");
    }
}
