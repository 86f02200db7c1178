package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dortevik.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Android's media provider (authority "media"), which Robolectric does not have. It
 * answers queries on the external files, images, audio and video tables from the files under the
 * storage folder, as the media scanner would have indexed them: hidden entries and folders holding
 * a ".nomedia" file are left out. Columns: _data, _display_name, _size, date_modified (seconds);
 * the sort order is one of them followed by ASC or DESC. The start and the tests register it.
 */
public class MediaProvider extends ContentProvider {

    private static final String[] COLUMNS = {
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String kind = path.contains("/images/") ? "image/" : path.contains("/audio/") ? "audio/"
                : path.contains("/video/") ? "video/" : "";
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), kind, MimeTypes.getInstance(getContext()), files);
        if (sortOrder != null) {
            String[] parts = sortOrder.trim().split("\\s+");
            final int column = indexOf(parts[0]);
            Comparator<File> order = new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    Object x = value(a, column), y = value(b, column);
                    return x instanceof String ? ((String) x).compareToIgnoreCase((String) y) : Long.compare((Long) x, (Long) y);
                }
            };
            Collections.sort(files, parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? Collections.reverseOrder(order) : order);
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(file, indexOf(columns[i]));
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File folder, String kind, MimeTypes mimeTypes, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null || (!kind.isEmpty() && new File(folder, ".nomedia").exists())) {
            return;
        }
        for (File child : children) {
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, kind, mimeTypes, files);
            } else if (mimeTypes.getMimeType(child.getName()).startsWith(kind)) {
                files.add(child);
            }
        }
    }

    private static int indexOf(String column) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no such column: " + column);
    }

    private static Object value(File file, int column) {
        switch (column) {
            case 0:
                return file.getPath();
            case 1:
                return file.getName();
            case 2:
                return file.length();
            default:
                return file.lastModified() / 1000;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused here, while Android's provider accepts inserts, deletes and updates
        // on its tables.
        throw new UnsupportedOperationException("the media index is read-only here");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media index is read-only here");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media index is read-only here");
    }
}
