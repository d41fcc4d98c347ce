/*
 * Stand-in for the device's media store: a ContentProvider for MediaStore's authority that lists
 * the video files of one folder (system property mediastore.folder, by default stubs/media/storage)
 * with the columns that the app reads; durations come from each file's movie header.
 */
package com.zenbenia.listentube.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class MediaStoreProvider extends ContentProvider {

    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, selection and its arguments are ignored, so every file is listed, unlike
        // Android's media store, which filters by them; sortOrder only picks ascending or
        // descending by modification time, then name.
        File[] files = new File(System.getProperty("mediastore.folder", "stubs/media/storage")).listFiles(File::isFile);
        files = files == null ? new File[0] : files;
        Comparator<File> order = Comparator.comparingLong(File::lastModified).thenComparing(File::getName);
        boolean descending = sortOrder != null && sortOrder.toUpperCase().endsWith("DESC");
        Arrays.sort(files, descending ? order.reversed() : order);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Video.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Video.Media.TITLE: row[c] = file.getName().replaceFirst("\\.[^.]*$", ""); break;
                    case MediaStore.Video.Media.DATA: row[c] = file.getAbsolutePath(); break;
                    case MediaStore.Video.Media.DURATION: row[c] = durationMillis(file); break;
                    case MediaStore.Video.Media.DATE_ADDED: row[c] = file.lastModified() / 1000; break;
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Reads the duration and time scale of the file's mvhd box.
     */
    private static long durationMillis(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            for (int p = 0; p + 36 < bytes.length; p++) {
                if (bytes[p] == 'm' && bytes[p + 1] == 'v' && bytes[p + 2] == 'h' && bytes[p + 3] == 'd') {
                    ByteBuffer box = ByteBuffer.wrap(bytes, p + 4, bytes.length - p - 4);
                    boolean v1 = box.get() == 1;
                    box.position(box.position() + 3 + (v1 ? 16 : 8));
                    long scale = box.getInt() & 0xffffffffL;
                    long duration = v1 ? box.getLong() : box.getInt() & 0xffffffffL;
                    return duration * 1000 / scale;
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is inserted and null returned, where Android's media store adds a row and
        // returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
