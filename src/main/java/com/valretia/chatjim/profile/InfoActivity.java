/*
 * Runs two independent flows that share the progress bar. The OK button checks the trimmed name
 * for at least 3 characters, checks connectivity, and posts the name with the user's id, saving
 * USERNAME on "yes". A tap on the picture starts a pick and crop; the resulting file is read,
 * Base64-encoded and uploaded, and the returned link is set by a second request before PICLINK is
 * saved and reloaded into the image. Every request hides the bar when it answers or fails, and OK
 * stays disabled while the name request is running.
 */
package com.valretia.chatjim.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.CropImage.PickerBuilder;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.connect_to_server.ServerRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's own name (set_name.php) and profile picture (picked and cropped, sent to upload_profile.php,
 * then set with set_pic1.php). Saves USERNAME and PICLINK.
 */
public class InfoActivity extends AppCompatActivity {

    /**
     * Tapping this starts the pick; it shows the picture at the saved PICLINK.
     */
    CircleImageView ivPro;
    EditText etName;
    TextView tvOk, tvWrongName;
    /**
     * Shared by the name request and the picture requests; each reply path hides it again.
     */
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The support action bar may be absent, depending on the theme. Any exception from hiding
        // it is swallowed, so the screen still opens.
        try{getSupportActionBar().hide();}catch (Exception e){}

        setContentView(R.layout.activity_info);

        ivPro = findViewById(R.id.iv_pro);
        etName = (EditText) findViewById(R.id.et_name);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvWrongName = (TextView) findViewById(R.id.tv_wrong_name);
        pb = (ProgressBar) findViewById(R.id.pb);

        // "0" is what loadUserName gives while no name is saved.
        if (!Config.loadUserName(this).equals("0"))
            etName.setText(Config.loadUserName(this));
        // Shows the saved picture right away; after an upload, setPic loads it again.
        Picasso.with(this).load(Config.loadPicLink(this)).into(ivPro);

        ivPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image name joins "pro" with the saved phone, so every pick writes to the
                // same file in Config.folder. Example: phone 123 gives pro123.jpg, which each new
                // crop overwrites.
                new PickerBuilder(InfoActivity.this, 0)
                        .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                            @Override
                            public void onImageReceived(Uri imageUri) {
                                // The crop output is a file uri, so getPath gives the local path
                                // that uploadPic reads.
                                uploadPic(imageUri.getPath());
                            }
                        })
                        .setImageName("pro" + Config.loadPhone(InfoActivity.this))
                        .setImageFolderName(Config.folder)
                        .setCropScreenColor(Color.CYAN)
                        .setOnPermissionRefusedListener(new PickerBuilder.onPermissionRefusedListener() {
                            @Override
                            public void onPermissionRefused() {
                                // The picker finishes the activity it runs in right after this
                                // callback, so only this toast remains.
                                Toast.makeText(InfoActivity.this, "برای گذاشتن عکس باید اجازه دسترسی بدهید", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .start();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InsertNameActivity sends the user back here while the saved name is under 3
                // characters.
                if (etName.getText().toString().trim().length() < 3) {
                    // Rejected locally without a request. The same warning view is shown when the
                    // server answers "short".
                    tvWrongName.setVisibility(View.VISIBLE);
                    Toast.makeText(InfoActivity.this, "نام باید حداقل ۳ کارکتر باشد", Toast.LENGTH_SHORT).show();
                } else if (isOnline()) {
                    // The warning is cleared and OK disabled before sending, so further taps do
                    // nothing until a callback re-enables it.
                    tvWrongName.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    tvOk.setEnabled(false);
                    ServerRequest.getInstance(InfoActivity.this, Config.setName, new ServerRequest.ResponseResult() {

                        @Override
                        public void onServerResponse(String response) {
                            // Restored before parsing, so a parse error still leaves the button
                            // usable.
                            pb.setVisibility(View.GONE);
                            tvOk.setEnabled(true);
                            try {
                                JSONArray arr = new JSONArray(response);
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    // Server-side check: "short" only shows the warning and keeps
                                    // the screen open. Any status other than "short" or "yes"
                                    // changes nothing.
                                    if (obj.getString("status").equals("short")) {
                                        tvWrongName.setVisibility(View.VISIBLE);
                                    } else if (obj.getString("status").equals("yes")) {
                                        // Saved before the routing check, so the next screen reads
                                        // the new name.
                                        Config.save(InfoActivity.this, "USERNAME", obj.getString("username"));
                                        // During setup the caller (FCMActivity or the profile
                                        // stepper) has finished itself, so nothing is underneath
                                        // and setup goes on to InsertNameActivity, as FCMActivity
                                        // routes once a name exists. Opened to edit, it returns.
                                        if (isTaskRoot()) {
                                            Intent intent = new Intent(InfoActivity.this, InsertNameActivity.class);
                                            startActivity(intent);
                                        }
                                        // Finishes in both cases; when this is the task root, the
                                        // next screen has already been started.
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure keeps the screen open with the typed name.
                                new SweetAlertDialog(InfoActivity.this).setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.").show();
                            }
                        }

                        @Override
                        public void onServerError() {
                            // No message here; the bar is hidden and OK re-enabled so the user can
                            // try again.
                            pb.setVisibility(View.GONE);
                            tvOk.setEnabled(true);
                        }

                    }, new Pair<>("id", Config.loadId(InfoActivity.this)), new Pair<>("username", etName.getText().toString().trim())).execute();
                } else {
                    // Offline: nothing is sent and the controls stay as they were.
                    new SweetAlertDialog(InfoActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("اشکال در اتصال").setContentText("اتصالات اینترنتی خود را بررسی نمایید.").show();
                }
            }
        });
    }

    /**
     * Sends the cropped picture as Base64 to upload_profile.php, then sets the returned link as the
     * profile picture.
     */
    void uploadPic(String path) {
        String image;
        try {
            File file = new File(path);
            // The buffer is sized from the file length, and readFully either fills it or throws. A
            // missing file makes FileInputStream throw, which lands in the catch.
            byte[] b = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(b);
            in.close();
            // Base64.DEFAULT wraps lines every 76 characters, and the whole text is sent as the
            // "image" parameter.
            image = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            new SweetAlertDialog(InfoActivity.this).setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.").show();
            return;
        }

        // Shown only once the file has been read. It stays visible through setPic, whose callbacks
        // hide it.
        pb.setVisibility(View.VISIBLE);
        ServerRequest.getInstance(InfoActivity.this, Config.upload, new ServerRequest.ResponseResult() {

            @Override
            public void onServerResponse(String response) {
                try {
                    // Each "yes" object passes its link to setPic; any other status hides the bar
                    // and shows a toast.
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("status").equals("yes")) {
                            setPic(obj.getString("link"));
                        } else {
                            pb.setVisibility(View.GONE);
                            Toast.makeText(InfoActivity.this, "ارسال عکس انجام نشد", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure or missing link hides the bar, and setPic is not called.
                    pb.setVisibility(View.GONE);
                    new SweetAlertDialog(InfoActivity.this).setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.").show();
                }
            }

            @Override
            public void onServerError() {
                // Network failure only hides the bar; the old picture stays on screen.
                pb.setVisibility(View.GONE);
            }

        }, new Pair<>("id", Config.loadId(InfoActivity.this)), new Pair<>("image", image)).execute();
    }

    /**
     * Second step of a picture change: sends the uploaded link with the user's id. The reply's
     * piclink, not the link that was sent, is what gets saved and displayed.
     */
    void setPic(String link) {
        ServerRequest.getInstance(InfoActivity.this, Config.set_pic1, new ServerRequest.ResponseResult() {

            @Override
            public void onServerResponse(String response) {
                // Hidden first, whatever the outcome, ending the bar that uploadPic showed.
                pb.setVisibility(View.GONE);
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("status").equals("yes")) {
                            Config.save(InfoActivity.this, "PICLINK", obj.getString("piclink"));
                            // Reloads from Config, so the view shows exactly the value that was
                            // just saved.
                            Picasso.with(InfoActivity.this).load(Config.loadPicLink(InfoActivity.this)).into(ivPro);
                        }
                    }
                } catch (Exception e) {
                    new SweetAlertDialog(InfoActivity.this).setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.").show();
                }
            }

            @Override
            public void onServerError() {
                // Network failure leaves PICLINK and the picture on screen unchanged.
                pb.setVisibility(View.GONE);
            }

        }, new Pair<>("id", Config.loadId(InfoActivity.this)), new Pair<>("piclink", link)).execute();
    }

    /**
     * A connected or connecting network counts as online, so a request can still end in
     * onServerError. With no active network, the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
