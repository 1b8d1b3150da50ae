package com.valretia.chatjim.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valretia.chatjim.AppDriver;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The photo pick as SendMessagesActivity starts it: permission, camera app, crop screen. */
@RunWith(RobolectricTestRunner.class)
public class PickerBuilderTest {

    private Uri received;
    private boolean refused;

    /** PickerBuilder(...).start() opens TempActivity, which asks for the permissions (201). */
    private TempActivity startPick(int grant) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new PickerBuilder(host, 0)
                .setOnImageReceivedListener(imageUri -> received = imageUri)
                .setImageName("img09121234")
                .setImageFolderName("chatgym")
                .setCropScreenColor(Color.CYAN)
                .setOnPermissionRefusedListener(() -> refused = true)
                .start();
        TempActivity temp = AppDriver.next(host, TempActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(temp).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        shadowOf(temp).clearNextStartedActivities(); // TempActivity itself and the permission dialog
        if (grant == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant);
        temp.onRequestPermissionsResult(201, request.requestedPermissions, results);
        return temp;
    }

    /** What the camera app does: writes a photo to EXTRA_OUTPUT, answers RESULT_OK without data. */
    private static ShadowActivity.IntentForResult camera(TempActivity temp) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(200, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    private static void write(Uri uri, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void photoGoesThroughCameraAndCropToListener() throws Exception {
        TempActivity temp = startPick(PackageManager.PERMISSION_GRANTED);

        ShadowActivity.IntentForResult camera = camera(temp);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "chatgym/img09121234.jpg").getPath(), photo.getPath());
        write(photo, 3000);
        shadowOf(temp).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // the crop screen (uCrop) gets the photo, writes the cropped file to its output uri
        ShadowActivity.IntentForResult crop = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertNotNull(temp.getPackageManager().resolveActivity(crop.intent, 0));
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(Color.CYAN, crop.intent.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, 0));
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        write(cropped, 1000);
        shadowOf(temp).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        assertEquals(1000, new File(received.getPath()).length());
        assertTrue(temp.isFinishing());
    }

    @Test
    public void refusedPermissionClosesWithoutCamera() {
        TempActivity temp = startPick(PackageManager.PERMISSION_DENIED);

        assertTrue(refused);
        assertTrue(temp.isFinishing());
        assertNull(shadowOf(temp).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledCameraClosesWithoutImage() throws Exception {
        TempActivity temp = startPick(PackageManager.PERMISSION_GRANTED);

        shadowOf(temp).receiveResult(camera(temp).intent, Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(temp).getNextStartedActivityForResult());
        assertNull(received);
        assertTrue(temp.isFinishing());
    }
}
