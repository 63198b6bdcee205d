package com.app.magicmoneyguest.activity.manageband;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * J18, rename a band and change its photo: the name goes to the server; the photo the camera takes goes to the upload
 * bucket with the credentials the app fetched, and its URL to the server; both come back on refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameBandTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void renameAndChangePhoto() throws Exception {
        ManageWristbandActivity manage = ManageBandJobs.openBand("0412A7C9");
        StubState.Band band = StubServers.state().band("0412A7C9");
        EditText name = manage.findViewById(R.id.edtBandUserName);
        name.setText("Jamie R.");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ManageBandJobs.idle();
        assertEquals("Jamie R.", band.name);

        shadowOf(manage.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        manage.findViewById(R.id.imgProfile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 160, 90));
        // The camera writes the picture where the app's file provider points it.
        File file = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(manage).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JobTest.waitFor(() -> band.photoUrl.startsWith("https://" + StubServers.state().aws.bucket + ".s3.amazonaws.com/"));
        ManageBandJobs.idle();
        String key = band.photoUrl.substring(band.photoUrl.lastIndexOf('/') + 1);
        StubState.StoredObject photo = StubServers.state().objects.get(StubServers.state().aws.bucket + "/" + key);
        assertEquals("public-read", photo.acl);
        assertEquals((byte) 0xFF, photo.data[0]);
        assertEquals((byte) 0xD8, photo.data[1]);

        manage.findViewById(R.id.imgActionRight).performClick();
        ManageBandJobs.idle();
        assertEquals("Jamie R.", name.getText().toString());
        assertEquals(band.photoUrl, AppGuestMM.myAllWristbandList.get(0).getPhotoURL());
        try (InputStream in = new URL(band.photoUrl).openStream()) {
            assertArrayEquals(photo.data, readAll(in));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
