/*
 * Starts camera capture, image picking or PDF selection from an Activity, and hands the resulting
 * file path back through an OnImageChosen callback. The callback and the camera output file live
 * in static fields, so each new call replaces the previously stored callback. The Activity must
 * route its onActivityResult to ImageTemp.onActivityResult, which uses the request code to decide
 * where the path comes from. Helper methods compare content Uri authorities, read a media DATA
 * column, open an image and split off a file extension.
 */
package com.app.magicmoneyguest.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class ImageTemp {
    private static final String TAG = "ImageTemp";
    /**
     * Output file of the last takePicture call. onActivityResult reads it and then resets it to
     * null.
     */
    private static File file;
    /**
     * Callback from the most recent takePicture, choosePicture or selectFile call. It is cleared
     * after a non-null path is delivered.
     */
    private static OnImageChosen onImageChoosen;
    /**
     * Distinct request codes let onActivityResult tell the three flows apart. The host Activity
     * receives them in its own onActivityResult.
     */
    public final static int REQUEST_PICK_PICTURE = 1001;
    public final static int REQUEST_CAPTURE_PICTURE = 1002;
    public final static int REQUEST_SELECT_FILE = 1003;

    /**
     * Queries the Uri for the single MediaStore DATA column and returns that value from the first
     * row. It returns null when the query gives no cursor or no rows. The finally block closes the
     * cursor even when getColumnIndexOrThrow throws for a missing column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Each of these authority checks compares the Uri's authority to a fixed provider string. A
     * Uri without an authority yields null there and so gives false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhothotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    //Method for capturing picture.
    public static void takePicture(Context context, OnImageChosen onImageChosen) {

        // The callback is stored before the file is created, so it stays registered even when file
        // creation fails and nothing is launched.
        ImageTemp.onImageChoosen = onImageChosen;
        Uri photoURI = null;
        try {
            // createImageFile creates an empty file on external storage, and getUriForFile wraps
            // it in a content Uri under this authority. Only IOException is caught here;
            // FileProvider's IllegalArgumentException for an unconfigured authority or path is
            // not.
            file = createImageFile(context);
            photoURI = FileProvider.getUriForFile(context, "com.app.magicmoneyguest.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoURI != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image into the prepared file. That is
            // why onActivityResult takes the path from the saved file rather than from the result
            // Intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The intent is launched only when the context is an Activity, which gets the result;
            // from any other context nothing starts and the callback is never called.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(cameraIntent, REQUEST_CAPTURE_PICTURE);
            }
        } else {
            // Reached when createImageFile threw IOException and no Uri was produced.
            Toast.makeText(context, "problem exits with file storage.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void choosePicture(Context context, OnImageChosen onImageChosen) {

        ImageTemp.onImageChoosen = onImageChosen;
        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");


            // As with capture, a non-Activity context launches nothing, leaving the stored
            // callback uncalled.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(pickIntent, REQUEST_PICK_PICTURE);
            }
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException is raised when no app can handle the Intent. It is only
            // logged, and the stored callback stays registered.
            e.printStackTrace();
        }
    }


    public static void selectFile(Context context, OnImageChosen onImageChosen) {

        ImageTemp.onImageChoosen = onImageChosen;
        try {
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits choices to PDF content that can be
            // opened as a stream. The result is handled under REQUEST_SELECT_FILE.
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("application/pdf");
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);


            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(pickIntent, REQUEST_SELECT_FILE);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a finished request into a path and passes it to the stored callback. For capture, the
     * path is the prepared file's absolute path. For pick and select, the path comes from
     * ImageFilePath.getPath on the result Intent's data Uri. Any other request code leaves path
     * null, and the callback still receives null.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

        String path = null;
        if (requestCode == REQUEST_CAPTURE_PICTURE) {
            if (file != null) {
                path = file.getAbsolutePath();
            } else {
                // A capture result with no prepared file shows a toast and returns before the
                // callback runs, so the callback is left registered.
                Toast.makeText(context, "problem exits with capturing image.", Toast.LENGTH_SHORT).show();
                return;
            }//End else part if capturing from camera.
        } else if (requestCode == REQUEST_PICK_PICTURE) {
            path = ImageFilePath.getPath(context, data.getData());
        }//End else part if pick from gallery.
        else if (requestCode == REQUEST_SELECT_FILE) {
            path = ImageFilePath.getPath(context, data.getData());
        }//End else part if selecting a file.

        if (onImageChoosen != null)
            onImageChoosen.onImageChosen(path);

        // The callback is cleared only after a non-null path. After a null result, the same
        // listener still receives the next result.
        if (path != null)
            onImageChoosen = null;//End if we get image path.
        // Reset on every call that gets this far. A second capture result without a new
        // takePicture therefore takes the toast branch above.
        file = null;
    }

    private static File createImageFile(Context context) throws IOException {
        // The random UUID keeps prefixes unique. createTempFile adds its own characters plus the
        // .png suffix, e.g. GuestAppAndroid_<uuid>_<random>.png, and creates the empty file in the
        // external storage root.
        String imageFileName = "GuestAppAndroid_" + UUID.randomUUID().toString() + "_";

        Utility.log(">>>>", imageFileName);
        return File.createTempFile(imageFileName, ".png",
                Environment.getExternalStorageDirectory());
    }

    public static void openImage(Context context, String path) {
        if (Utility.isEmpty(path))
            return;

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        context.startActivity(intent);
    }

    public static String getExtension(String uri) {
        if (uri == null) {
            return null;
        }

        // The last dot in the whole string is used, e.g. "photo.v2.png" gives "png". A trailing
        // dot gives "". A dot only in a directory, as in "a.b/c", gives "b/c".
        int dot = uri.lastIndexOf(".");
        if (dot >= 0) {
            return uri.substring(dot + 1);
        } else {
            // No extension.
            return "";
        }
    }

    /**
     * Receives the resolved path, or null when no path was resolved.
     */
    public interface OnImageChosen {
        void onImageChosen(final String path);
    }
}
