package com.dorlalin.loadimage;

import android.net.Uri;

/**
 * One status file found through the storage tree: its display name, last modified time, document
 * URI and document id.
 */
public class myDetails {
    private final String name;
    private final long lastModified;
    private final Uri uri;
    private final String documentId;

    public myDetails(String name, long lastModified, Uri uri, String documentId) {
        this.name = name;
        this.lastModified = lastModified;
        this.uri = uri;
        this.documentId = documentId;
    }

    public Uri getUri() {
        return uri;
    }
}
