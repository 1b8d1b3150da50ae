/*
 * Lets the user choose a new password for a phone number passed in through the launching Intent's
 * "phone" extra, and submits it to Config.setNewPassword. The number is kept in the static phone
 * field and shown with a 0 prefixed in a field that cannot be edited. The confirm button stays
 * disabled until the password has at least four characters. On click, the length and connectivity
 * are checked again before the phone, app version, market and password are posted. A "changed"
 * reply stores the returned account fields through Config.save and opens MainActivity in place of
 * this screen.
 */
package com.valretia.chatjim.register;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.valretia.chatjim.TermsActivity;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.setting.MainActivity;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetNewPasswordActivity extends AppCompatActivity {

    EditText etPhone, etPassword;
    TextView tvOk, tvTherms, tvWrongPassword;
    ProgressBar pb;
    int flagOk = 0;
/**
 * Holds the number from the launching Intent; it is sent as phone1 exactly as received, without
 * the 0 that is added for display.
 */
public static    String phone="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().hide();
        } catch (Exception ex) {
        }
        // The layout resource is also used by SetNewPassword. The password field and the
        // tv_wrong_password view are looked up from it as well.
        setContentView(R.layout.activity_set_new_password);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        tvOk = findViewById(R.id.tv_ok);
        pb = findViewById(R.id.pb);
        tvTherms = findViewById(R.id.tv_therms);
        tvWrongPassword = findViewById(R.id.tv_wrong_password);


       // getStringExtra returns null when the Intent carries no "phone" extra.
       phone = getIntent().getStringExtra("phone");
        etPhone.setText("0" +phone);
        // The number is shown for reference only; disabling the field keeps the displayed value in
        // line with the phone field that is actually sent.
        etPhone.setEnabled(false);
        tvTherms = findViewById(R.id.tv_therms);
        tvTherms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetNewPasswordActivity.this, TermsActivity.class);
                startActivity(intent);
            }
        });
        tvOk.setPadding(25, 25, 25, 25);

        // Creates the eight-digit serial (10000000 to 99999999) under the same "UNICNUMBER" key as
        // SetNewPassword, so whichever screen runs first creates it and the other reuses it.
        if (Config.loadUnicNumber(SetNewPasswordActivity.this).equals("0")) {
            String unicNumber = "" + (new Random().nextInt(90000000) + 10000000);
            Config.save(SetNewPasswordActivity.this, "UNICNUMBER", unicNumber);

        }

        // The button starts disabled; only the watcher below enables it, after the password
        // reaches four characters.
        tvOk.setEnabled(false);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The threshold is more than three characters: "abc" keeps the button disabled,
                // while "abcd" enables it and hides the password error.
                if (etPassword.getText().toString().length() > 3) {
                    tvWrongPassword.setVisibility(View.GONE);
                    tvOk.setBackgroundResource(R.drawable.back_green);
                    // Reapplies padding because setBackgroundResource can replace it with the
                    // drawable's own padding.
                    tvOk.setPadding(25, 25, 25, 25);
                    tvOk.setEnabled(true);
                } else {
                    tvOk.setBackgroundResource(R.drawable.back_green1);
                    tvOk.setPadding(25, 25, 25, 25);
                    tvOk.setEnabled(false);
                }
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This uses the same four-character minimum as the watcher and is checked before
                // connectivity, so a short password never reaches the network.
                if (etPassword.getText().toString().length() < 4) {
                    tvWrongPassword.setVisibility(View.VISIBLE);
                    Toast.makeText(SetNewPasswordActivity.this, "لطفا یک پسورد مناسب انتخاب کنید (حداقل ۴ کارکتر)", Toast.LENGTH_SHORT).show();
                } else {
                    if (isOnline()) {
                        pb.setVisibility(View.VISIBLE);
                        // Sends phone1, version, market and password. The password is read from
                        // the field at click time, so edits made while waiting are not included.
                        ServerRequest.getInstance(SetNewPasswordActivity.this, Config.setNewPassword, new ServerRequest.ResponseResult() {
                            @Override
                            public void onServerResponse(String result) {
                                pb.setVisibility(View.GONE);
                                try {

                                    JSONArray jsonArray = new JSONArray(result);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // Each object in the reply array is checked for "no_user",
                                        // "not_allowed" or "changed"; any other status is silently
                                        // ignored.
                                        if (jsonObject.getString("status").equals("no_user")) {
                                            Toast.makeText(SetNewPasswordActivity.this, "کابری یافت نشد", Toast.LENGTH_SHORT).show();
                                        } else if (jsonObject.getString("status").equals("not_allowed")) {
                                            Toast.makeText(SetNewPasswordActivity.this, "شما اجازه ی تغییر پسورد را ندارید", Toast.LENGTH_SHORT).show();
                                        } else if (jsonObject.getString("status").equals("changed")) {
                                            // The fields are saved one after another, and each
                                            // getString throws if its key is missing. A missing
                                            // key therefore leaves the earlier fields saved and
                                            // shows the failure dialog instead of opening
                                            // MainActivity.
                                            Config.save(SetNewPasswordActivity.this, "ID", jsonObject.getString("id"));
                                            Config.save(SetNewPasswordActivity.this, "PHONE", jsonObject.getString("phone"));
                                            Config.save(SetNewPasswordActivity.this, "COIN", jsonObject.getString("coin"));
                                            Config.save(SetNewPasswordActivity.this, "SCORE", jsonObject.getString("score"));
                                            Config.save(SetNewPasswordActivity.this, "USERNAME", jsonObject.getString("username"));
                                            Config.save(SetNewPasswordActivity.this, "PICLINK", jsonObject.getString("piclink"));

                                            Intent intent = new Intent(SetNewPasswordActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            // Closing this screen keeps the back button from
                                            // returning to the password form after a successful
                                            // change.
                                            finish();
                                        }
                                    }

                                } catch (Exception ex) {
                                    new SweetAlertDialog(SetNewPasswordActivity.this)
                                            .setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.")
                                            .show();
                                }
                            }

                            @Override
                            public void onServerError() {
                                // A transport error only hides the progress bar, with no message;
                                // the button remains enabled for another attempt.
                                pb.setVisibility(View.GONE);
                            }
                        }, new Pair<>("phone1", phone), new Pair<>("version", Config.version), new Pair<>("market", Config.market), new Pair<>("password", etPassword.getText().toString()))
                                .execute();
                    } else {
                        new SweetAlertDialog(SetNewPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("اشکال در اتصال")
                                .setContentText("اتصالات اینترنتی خود را بررسی نمایید.")
                                .show();
                    }
                }
            }

        });

    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network, which returns false. A network that is still
        // connecting is treated as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
