/*
 * Checks a one-time code against the server for a typed phone number and, when the code is
 * accepted, moves on to setting a new password. The typed number is checked before any request is
 * sent, and connectivity is checked next. The request is sent through ServerRequest to
 * Config.setCodeForgotPassword. While it is pending, the progress bar shows and the OK label is
 * disabled. Both callbacks undo that first. The reply is read as a JSON array of objects whose
 * "status" decides what the screen does.
 */
package com.valretia.chatjim.register;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;
import com.valretia.chatjim.connect_to_server.ServerRequest;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the code that was sent to the phone and checks it with the server. On "yes" it opens
 * SetNewPasswordActivity with the phone without its leading 0.
 */
public class VerificationCodeActivity extends AppCompatActivity {

    EditText etPhone, etCode;
    TextView tvOk, tvWrongCode;
    ProgressBar pb;
    /**
     * matches() needs the whole text to match, so only 11 digits starting "09" pass. For example,
     * "09123456789" passes, while "9123456789" and "+989123456789" fail.
     */
    private Pattern PHONE_PATTERN = Pattern.compile("09[0-9]{9}");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar() returns null when the theme has no action bar; the empty catch
        // absorbs the resulting exception.
        try{getSupportActionBar().hide();}catch (Exception e){}

        setContentView(R.layout.activity_verification_code);

        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        pb = (ProgressBar) findViewById(R.id.pb);
        tvWrongCode = (TextView) findViewById(R.id.tv_wrong_code);

        // ForGotActivity puts the typed "09…" number as "phone"; SetNewPassword puts none, so the
        // field then stays empty for the user to fill.
        etPhone.setText(getIntent().getStringExtra("phone"));

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked first, so a malformed number never reaches the connectivity check or the
                // server.
                if (!PHONE_PATTERN.matcher(etPhone.getText().toString()).matches()) {
                    Toast.makeText(VerificationCodeActivity.this,"لطفا شماره موبایل خود را به درستی وارد نمایید",Toast.LENGTH_SHORT).show();
                } else if (isOnline()) {
                    // Disabling the label blocks a second request while one is pending. Both
                    // onServerResponse and onServerError enable it again.
                    pb.setVisibility(View.VISIBLE);
                    tvOk.setEnabled(false);
                    // Safe because the pattern guarantees 11 characters with a leading 0:
                    // "09123456789" gives "9123456789". It is final so the callback can pass the
                    // same value on.
                    final String phone1 = etPhone.getText().toString().substring(1);
                    // Sent like the other register screens: the phone without its leading 0 and
                    // the device serial, plus the code as typed.
                    ServerRequest.getInstance(VerificationCodeActivity.this, Config.setCodeForgotPassword, new ServerRequest.ResponseResult() {

                        @Override
                        public void onServerResponse(String response) {
                            // Reset before parsing, so the UI is usable again whether the reply
                            // parses or not.
                            pb.setVisibility(View.GONE);
                            tvOk.setEnabled(true);

                            try {
                                // A reply that is not a JSON array, or an element without
                                // "status", throws into the catch below.
                                JSONArray arr = new JSONArray(response);
                                // Each element is acted on. Any status other than "no" or "yes" is
                                // ignored.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    if (obj.getString("status").equals("no")){
                                        tvWrongCode.setVisibility(View.VISIBLE);
                                        Toast.makeText(VerificationCodeActivity.this,"کد وارد شده اشتباه است",Toast.LENGTH_SHORT).show();
                                    }else if (obj.getString("status").equals("yes")){
                                        Intent intent = new Intent(VerificationCodeActivity.this, SetNewPasswordActivity.class);
                                        intent.putExtra("phone", phone1);
                                        startActivity(intent);
                                        // finish() removes this screen, so Back from the password
                                        // screen does not return here.
                                        finish();
                                    }
                                }

                            } catch (Exception e) {

                                // The progress bar is already hidden here. Only a generic dialog
                                // tells the user that something went wrong.
                                new SweetAlertDialog(VerificationCodeActivity.this).setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.").show();
                            }

                        }


                        @Override
                        public void onServerError() {
                            // A server error only restores the UI, with no message to the user.
                            pb.setVisibility(View.GONE);
                            tvOk.setEnabled(true);
                        }

                    }, new Pair<>("phone_serial1", Config.loadUnicNumber(VerificationCodeActivity.this)), new Pair<>("phone1", phone1), new Pair<>("code", etCode.getText().toString())).execute();

                } else {

                    // Reached only with a well-formed number and no usable network, so nothing is
                    // sent.
                    new SweetAlertDialog(VerificationCodeActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("اشکال در اتصال").setContentText("اتصالات اینترنتی خود را بررسی نمایید.").show();

                }
            }
        });
    }

    /**
     * getActiveNetworkInfo() returns null with no active network, which gives false. A connecting
     * network already counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
