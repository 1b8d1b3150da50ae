/*
 * Runs a photo pick in steps. pickPhotoWithPermission or handlePermissionResult leads to the
 * subclass's sendToExternalApp, startCropActivity crops whatever setUri last stored, and
 * handleCropResult delivers the output. Name, folder, color and both listeners are set through
 * PickerBuilder and are only read at these later steps, so they must be set before start().
 */
package com.valretia.chatjim.CropImage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * One photo pick, run from TempActivity: permission (request 201), the external app
 * (sendToExternalApp), the crop (uCrop, request 69), then onImageReceived with the cropped file.
 */
public abstract class PickerManager {

    /**
     * Both permissions are requested together, so one missing permission asks for the whole array
     * again.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected Activity activity;
    protected Uri mProcessingPhotoUri;
    private Uri uri;

    // set by PickerBuilder
    PickerBuilder.onImageReceivedListener imageReceivedListener;
    PickerBuilder.onPermissionRefusedListener permissionRefusedListener;
    String imageName;
    String folderName;
    int cropScreenColor;

    public PickerManager(Activity activity) {
        this.activity = activity;
    }

    protected abstract void sendToExternalApp();

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void pickPhotoWithPermission() {
        // Stops at the first permission not granted and requests all of them under code 201. Only
        // when every permission is already held does it go straight to the external app.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 201);
                return;
            }
        }
        sendToExternalApp();
    }

    public void handlePermissionResult(int[] grantResults) {
        // An empty result, as from a cancelled request, counts as refused; otherwise every entry
        // must be granted. Example: {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;

        if (granted) {
            sendToExternalApp();
        } else {
            // The refusal listener must have been set through PickerBuilder. The host activity
            // then finishes, ending the pick.
            permissionRefusedListener.onPermissionRefused();
            activity.finish();
        }
    }

    /** The photo file: imageName.jpg in folderName on external storage. */
    public Uri getImageFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        // The folder path is created if absent. Example: folder "a" and name "pro5" give
        // a/pro5.jpg under external storage.
        folder.mkdirs();
        return Uri.fromFile(new File(folder, imageName + ".jpg"));
    }

    /** Crops uri into the photo file; the result returns under request code 69. */
    public void startCropActivity() {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(cropScreenColor);
        // The result is written to getImageFile(), and the crop toolbar takes cropScreenColor.
        UCrop.of(uri, getImageFile()).withOptions(options).start(activity);
    }

    public void handleCropResult(Intent data) {
        // UCrop.getOutput reads the output uri from the result intent.
        imageReceivedListener.onImageReceived(UCrop.getOutput(data));
        activity.finish();
    }
}
