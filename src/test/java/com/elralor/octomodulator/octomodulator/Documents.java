/*
 * Test content provider that stands in for the document picker's authority. Only getType does any
 * work, choosing a MIME type from the name's suffix, so that imports can tell zip from XML; the
 * query, insert, delete and update methods return null or 0.
 */
package com.elralor.octomodulator.octomodulator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** Test helper: the document picker's provider, which tells a document's type by its name. */
public class Documents extends ContentProvider {
    static final String AUTHORITY = "documents";

    /**
     * The name becomes the path, so an encoded name such as "document/primary%3ADownload%2Fin.xml"
     * keeps its escapes in the URI.
     */
    static Uri uri(String name) {
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    @Override
    public String getType(Uri uri) {
        // The last segment comes back decoded: the example above gives "primary:Download/in.xml",
        // which ends in .xml and maps to text/xml.
        String name = uri.getLastPathSegment();
        // "in.zip" gives application/zip; any other suffix, such as "notes.txt", falls through to
        // text/plain.
        return name.endsWith(".zip") ? "application/zip" : name.endsWith(".xml") ? "text/xml" : "text/plain";
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
