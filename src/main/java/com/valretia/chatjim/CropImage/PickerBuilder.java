package com.valretia.chatjim.CropImage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sets up a photo pick: start() keeps the manager in GlobalHolder and opens TempActivity, which
 * runs permission, camera and crop, and hands the cropped file's uri to onImageReceived.
 */
public class PickerBuilder {

    public interface onImageReceivedListener {
        void onImageReceived(Uri imageUri);
    }

    public interface onPermissionRefusedListener {
        void onPermissionRefused();
    }

    private Activity activity;
    private PickerManager pickerManager;

    // type 0 is the camera, the only type the app uses.
    public PickerBuilder(Activity activity, int type) {
        this.activity = activity;
        pickerManager = new CameraPickerManager(activity);
    }

    public PickerBuilder setOnImageReceivedListener(onImageReceivedListener listener) {
        pickerManager.imageReceivedListener = listener;
        return this;
    }

    public PickerBuilder setOnPermissionRefusedListener(onPermissionRefusedListener listener) {
        pickerManager.permissionRefusedListener = listener;
        return this;
    }

    public PickerBuilder setImageName(String imageName) {
        pickerManager.imageName = imageName;
        return this;
    }

    public PickerBuilder setImageFolderName(String folderName) {
        pickerManager.folderName = folderName;
        return this;
    }

    public PickerBuilder setCropScreenColor(int color) {
        pickerManager.cropScreenColor = color;
        return this;
    }

    public void start() {
        GlobalHolder.getInstance().setPickerManager(pickerManager);
        activity.startActivity(new Intent(activity, TempActivity.class));
    }
}
