/*
 * Drives the image pick flow from end to end under Robolectric. A PickerBuilder started from a
 * bare host activity launches TempActivity. The test then answers its permission request (code
 * 201), plays the camera app's result (code 200) and then the crop screen's result, and checks
 * what reaches the two listeners. The fields are written only by the listener lambdas set in
 * startPick, and JUnit makes a new test instance for each test, so each test starts from null and
 * false. The static helpers must be called in flow order: answerPermissions first, then camera or
 * takeAndCrop.
 */
package com.valretia.chatjim.CropImage;

import static org.junit.Assert.assertArrayEquals;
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The photo pick as the app starts it: PickerBuilder, TempActivity, permission, camera app, crop screen. */
@RunWith(RobolectricTestRunner.class)
public class PickerBuilderTest {

    /**
     * Written by the image-received listener; stays null when no cropped image is delivered.
     */
    private Uri received;
    /**
     * Written by the permission-refused listener.
     */
    private boolean refused;

    /**
     * Uses a fixed image name and folder so that the camera output path can be predicted as
     * chatgym/img09121234.jpg under external storage. The cyan crop colour later shows up as the
     * crop toolbar extra. Returns the TempActivity that start() launched from the host, as
     * AppDriver.next hands it back.
     */
    private TempActivity startPick() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new PickerBuilder(host, 0)
                .setOnImageReceivedListener(imageUri -> received = imageUri)
                .setImageName("img09121234")
                .setImageFolderName("chatgym")
                .setCropScreenColor(Color.CYAN)
                .setOnPermissionRefusedListener(() -> refused = true)
                .start();
        return AppDriver.next(host, TempActivity.class);
    }

    /** The user answers TempActivity's permission dialog (request 201). */
    static void answerPermissions(TempActivity temp, int answer) {
        // Reads the last permission request TempActivity made; its code must be 201, the same code
        // passed back to the callback below.
        ShadowActivity.PermissionsRequest request = shadowOf(temp).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        shadowOf(temp).clearNextStartedActivities(); // the dialog and the activities started before it
        // Only a grant changes the shadow application's permission state, so any check the
        // activity makes after the callback finds the permissions held; a denial leaves them
        // unheld.
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Builds one result per requested permission, all with the same answer; for example, two
        // permissions denied give {DENIED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        // Calls the callback directly, as the system would once the dialog closes.
        temp.onRequestPermissionsResult(201, request.requestedPermissions, results);
    }

    static ShadowActivity.IntentForResult camera(TempActivity temp) {
        // Takes the next activity started for result and removes it from the shadow's queue, so a
        // second call would see the crop request instead.
        ShadowActivity.IntentForResult camera = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(200, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    /**
     * Encodes a blank 16x16 RGB image as JPEG with desktop ImageIO, so that the camera file and
     * the crop output hold real picture bytes.
     */
    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /**
     * The camera app writes a photo to EXTRA_OUTPUT and answers RESULT_OK without data; the crop
     * screen started next writes the cropped picture to its output uri and answers with that uri.
     */
    static Intent takeAndCrop(TempActivity temp, byte[] croppedPicture) throws Exception {
        ShadowActivity.IntentForResult camera = camera(temp);
        // The file the camera must write is the EXTRA_OUTPUT uri that TempActivity put into the
        // capture intent; writing JPEG bytes there plays the camera app's part.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), jpeg());
        // The null data means TempActivity can only find the photo through the uri it chose
        // itself.
        shadowOf(temp).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The crop request must come right after the camera result, carry UCrop's request code and
        // take the photo's uri as its input.
        ShadowActivity.IntentForResult crop = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // These bytes, written to the crop output uri, are what the listener's file must later
        // contain.
        Files.write(new File(cropped.getPath()).toPath(), croppedPicture);
        // The result intent names the output uri in the extra that UCrop reads back.
        shadowOf(temp).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        return crop.intent;
    }

    @Test
    public void photoGoesThroughCameraAndCropToListener() throws Exception {
        TempActivity temp = startPick();
        answerPermissions(temp, PackageManager.PERMISSION_GRANTED);
        byte[] cropped = jpeg();
        Intent crop = takeAndCrop(temp, cropped);

        // The folder and name from startPick plus ".jpg" give the exact input path of the crop.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "chatgym/img09121234.jpg").getPath(),
                ((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop intent must resolve to a declared activity, or it could not be started outside
        // the test.
        assertNotNull(temp.getPackageManager().resolveActivity(crop, 0));
        // Building UCropActivity from the very same intent checks that it accepts these extras and
        // inflates its toolbar.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        assertNotNull(cropScreen.findViewById(com.yalantis.ucrop.R.id.toolbar));
        assertEquals(Color.CYAN, crop.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, 0));
        // The received uri must point at the file holding the cropped bytes, not at the raw photo.
        assertArrayEquals(cropped, Files.readAllBytes(new File(received.getPath()).toPath()));
        assertTrue(temp.isFinishing());
    }

    @Test
    public void cameraAnswerWithoutAPictureUriCropsTheFileItWasToWrite() {
        TempActivity temp = startPick();
        answerPermissions(temp, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult camera = camera(temp);
        // An empty data intent has no picture uri, so the crop must still take the EXTRA_OUTPUT
        // uri as its input.
        shadowOf(temp).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                shadowOf(temp).getNextStartedActivityForResult().intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void refusedPermissionClosesWithoutCamera() {
        TempActivity temp = startPick();
        // A denial must call the refused listener, finish TempActivity and never start the camera.
        answerPermissions(temp, PackageManager.PERMISSION_DENIED);

        assertTrue(refused);
        assertTrue(temp.isFinishing());
        assertNull(shadowOf(temp).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledCameraClosesWithoutImage() {
        TempActivity temp = startPick();
        answerPermissions(temp, PackageManager.PERMISSION_GRANTED);
        // A cancelled camera must start no crop, leave the received uri null and close
        // TempActivity.
        shadowOf(temp).receiveResult(camera(temp).intent, Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(temp).getNextStartedActivityForResult());
        assertNull(received);
        assertTrue(temp.isFinishing());
    }
}
