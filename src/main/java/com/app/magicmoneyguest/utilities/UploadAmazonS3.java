package com.app.magicmoneyguest.utilities;

import android.app.Activity;
import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.app.magicmoneyguest.R;

import java.io.File;

/**
 * Uploads a picture of this device to the app's bucket as ManageWristbandActivity uploads a band
 * photo: resized to width x height, named as the file with ".jpg", readable by everyone. The
 * progress shows from the start; when the upload fails it closes and the user is told, when it
 * succeeds the listener gets the picture's address with the progress still showing.
 */
public class UploadAmazonS3 extends AsyncTask<Void, Void, String> {

    public interface OnUploaded {
        void onUploaded(String url);
    }

    private final Activity activity;
    private final String path;
    private final int width, height;
    private final OnUploaded onUploaded;

    public UploadAmazonS3(Activity activity, String path, int width, int height, OnUploaded onUploaded) {
        this.activity = activity;
        this.path = path;
        this.width = width;
        this.height = height;
        this.onUploaded = onUploaded;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Any progress dialog already open is replaced.
        Utility.showProgress(null, activity);
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = "";
        try {
            String filename = new File(path).getName();
            File desFile = Utility.resizeBitMapImage(path, width, height);
            // The name without its extension: "IMG_1.png" becomes the key "IMG_1.jpg", since the
            // resized file is a JPEG. A name with no dot makes substring throw, which ends with an
            // empty url.
            String finalFileName = filename.substring(0, filename.lastIndexOf('.'));
            BasicAWSCredentials credentials = new BasicAWSCredentials(Utility.getAWSAccessKey(), Utility.getAWSSecretKey());
            AmazonS3Client s3Client = new AmazonS3Client(credentials);
            PutObjectRequest putRequest = new PutObjectRequest(Utility.getAWSBucketName(), finalFileName + ".jpg", desFile);
            putRequest.setCannedAcl(CannedAccessControlList.PublicRead);
            s3Client.putObject(putRequest);
            // Set only after putObject returns, so any exception above leaves "" and onPostExecute
            // reports the failure.
            url = "https://" + Utility.getAWSBucketName() + ".s3.amazonaws.com/" + finalFileName + ".jpg";
            if (desFile != null) {
                // The resized copy is deleted only after a successful upload.
                desFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        // On success the progress stays open for the listener to close.
        if (Utility.isEmpty(url)) {
            Utility.cancelProgress();
            Utility.toast(activity.getString(R.string.sorry_could_not_upload_photo), activity);
        } else {
            onUploaded.onUploaded(url);
        }
    }
}
