/*
 * Stand-in for Android's storage documents provider (authority com.android.externalstorage.documents),
 * which Robolectric does not have. It serves Environment.getExternalStorageDirectory() for real,
 * with document ids "primary:<path>": it lists a document's children with the columns asked, in
 * the sort order asked ("<column> [asc|desc]"), and opens a document for reading.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The stub lists the children of whatever document the URI names, whatever the URI's form.
        // The real provider answers a document URI with that document alone and lists children
        // only for a children URI.
        File[] children = file(uri).listFiles();
        List<Object[]> rows = new ArrayList<>();
        for (File child : children == null ? new File[0] : children) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(child, projection[i]);
            }
            rows.add(row);
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            int index = Arrays.asList(projection).indexOf(order[0]);
            Comparator<Object[]> comparator = Comparator.comparing(row -> (Comparable) row[index]);
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? comparator.reversed() : comparator);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        rows.forEach(cursor::addRow);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file is always opened read-only, unlike the real provider,
        // which opens in the mode asked.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static File file(Uri uri) {
        String documentId = DocumentsContract.getDocumentId(uri);
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(documentId.indexOf(':') + 1));
    }

    private static Object column(File file, String column) {
        switch (column) {
            case Document.COLUMN_DOCUMENT_ID:
                return "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
            case Document.COLUMN_DISPLAY_NAME:
                return file.getName();
            case Document.COLUMN_MIME_TYPE:
                String type = URLConnection.guessContentTypeFromName(file.getName());
                return file.isDirectory() ? Document.MIME_TYPE_DIR : type == null ? "application/octet-stream" : type;
            case Document.COLUMN_LAST_MODIFIED:
                return file.lastModified();
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // The stub gives null, unlike a documents provider, which returns the document's MIME
        // type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
