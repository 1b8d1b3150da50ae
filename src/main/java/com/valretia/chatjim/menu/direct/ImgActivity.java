/*
 * Shows one stored message's image at full size. onCreate reads a message id from the "path" extra
 * and fetches that message from the shared InsertNameActivity.dbHandler. It then base64-decodes
 * the message's type1 text into a bitmap through decodeImage and sets the bitmap on the PhotoView.
 */
package com.valretia.chatjim.menu.direct;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.github.chrisbanes.photoview.PhotoView;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;

public class ImgActivity extends Activity {
    PhotoView iv;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_img);
         iv=findViewById(R.id.iv);
         String path = getIntent().getStringExtra("path");
         // The "path" extra is used as a message id for the database lookup, not as a file path.
         String imgs= InsertNameActivity.dbHandler.getMassageByMsgId(path).getType1();
         Bitmap bitmap=decodeImage(imgs);
         iv.setImageBitmap(bitmap);


     }
    /**
     * Decodes with Base64.DEFAULT, then with BitmapFactory; BitmapFactory returns null when the
     * bytes are not a decodable image.
     */
    private Bitmap decodeImage(String imgs) {
        byte[] decodedString = Base64.decode(imgs, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        return decodedByte;

    }
}
