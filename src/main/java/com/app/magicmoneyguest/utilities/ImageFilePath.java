/*
 * Resolves a Uri to a file path by its kind. Document Uris go by provider (external storage,
 * downloads, media), other content Uris go to a data-column query, and file Uris use their own
 * path. Any branch that cannot produce a path ends in null.
 */
package com.app.magicmoneyguest.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked picture or file into a path on the device, with the provider checks
 * kept in ImageTemp.
 */
public class ImageFilePath {

    /**
     * The file path behind the Uri, or null when it has none that can be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            // Document ids look like "type:rest". split[0] is the volume or media type, and
            // split[1] is the relative path or row id, which is why the branches below check
            // split.length > 1 before reading it.
            final String[] split = docId.split(":");

            if (ImageTemp.isExternalStorageDocument(uri)) {
                // Only the primary volume maps to a path. For example, "primary:DCIM/a.jpg" gives
                // the external storage directory plus "/DCIM/a.jpg", and other volumes give null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (ImageTemp.isDownloadsDocument(uri)) {
                // A "raw:" id already holds the path, so "raw:/x/y.pdf" gives "/x/y.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                final long id;
                try {
                    // An id that is not a number cannot be appended as a row id, so it gives null
                    // instead of throwing.
                    id = Long.parseLong(docId);
                } catch (NumberFormatException e) {
                    return null;
                }
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id);
                return ImageTemp.getDataColumn(context, contentUri, null, null);
            } else if (ImageTemp.isMediaDocument(uri)) {
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Any type other than image, video or audio leaves contentUri null and gives null.
                // For "image:42", the images table is queried for _id 42.
                if (contentUri != null && split.length > 1) {
                    return ImageTemp.getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (ImageTemp.isGooglePhothotosUri(uri)) {
                // For these Uris, the last path segment is returned without any query.
                return uri.getLastPathSegment();
            }
            return ImageTemp.getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            return uri.getPath();
        }
        return null;
    }
}
