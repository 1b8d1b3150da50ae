/*
 * Hosts the photo picking flow and passes its system callbacks to the shared PickerManager taken
 * from GlobalHolder. onCreate attaches this activity to the manager and asks it to pick a photo. A
 * permission result with code 201 goes back to the manager, a camera result with code 200 becomes
 * the crop input, and a crop result goes to handleCropResult. Any result that is not RESULT_OK
 * shows a toast and closes the screen.
 */
package com.valretia.chatjim.CropImage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.UCrop;

public class TempActivity extends AppCompatActivity {

    PickerManager pickerManager ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickerManager = GlobalHolder.getInstance().getPickerManager();
        // The manager starts intents and permission requests through the activity it holds, so it
        // must be attached before pickPhotoWithPermission runs.
        pickerManager.setActivity(this);
        pickerManager.pickPhotoWithPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from the camera and from the crop screen both end here.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "برای گذاشتن و ارسال عکس باید به تاج نقره ای برسید."
                    , Toast.LENGTH_SHORT).show();
            finish();
        } else {

            switch (requestCode) {
                // crop result
                case UCrop.REQUEST_CROP:

                    // A crop result with no intent has nothing to read, so the screen just closes.
                    if (null != data)
                        pickerManager.handleCropResult(data);
                    else
                        finish();

                    break;
                case 200:

                    // With EXTRA_OUTPUT a camera app may return no data uri, so the file it was
                    // asked to write is used instead.
                    Uri imageUri = (data != null && data.getData() != null) ? data.getData() : pickerManager.mProcessingPhotoUri;
                    pickerManager.setUri( imageUri);
                    pickerManager.startCropActivity();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 201 is treated as this flow's permission request; any other code closes the
        // activity.
        if (requestCode == 201)
            pickerManager.handlePermissionResult(grantResults);
        else
            finish();
    }
}
