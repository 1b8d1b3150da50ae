/*
 * Opens the camera app with an output file uri from getImageFile, kept in mProcessingPhotoUri, so
 * TempActivity can read the photo back when the result arrives.
 */
package com.valretia.chatjim.CropImage;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class CameraPickerManager extends PickerManager{

    public CameraPickerManager(Activity context) {
        super(context);
    }

    @Override
    protected void sendToExternalApp() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mProcessingPhotoUri = getImageFile();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mProcessingPhotoUri);
        // Request code 200 is the case TempActivity handles to start cropping the captured photo.
        activity.startActivityForResult(cameraIntent,200);
    }
}
