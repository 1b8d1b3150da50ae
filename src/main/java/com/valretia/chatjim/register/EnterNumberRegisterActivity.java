/*
 * Signs a user in, or registers them, with a phone number and password on one screen. onCreate
 * binds the views and shows a guest link when the google market build gets a "yes" from the
 * server. It also stores a device serial if none exists, then wires the text watchers and click
 * handlers. The OK handler checks the phone format, the password length and connectivity, then
 * posts the serial, the phone without its leading zero, version, market and password to the
 * register endpoint. The status in the JSON reply decides whether profile fields are saved and
 * MainActivity opens, or a warning is shown along with the forgot-password link.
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
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.TermsActivity;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.setting.MainActivity;

import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterNumberRegisterActivity extends AppCompatActivity {

    public static String phone = "";
    TextView tvOk, tvWrongNumber, tvTherms, tvSignin, tvWrongPassword,tvGuest,tvForgotPass;
    ProgressBar pb;
    EditText etPhone, etPassword;
    int flagOk = 0;
    /**
     * Requires "09" followed by exactly nine digits, 11 characters in all; for example
     * "09123456789" passes and "9123456789" does not.
     */
    private Pattern PHONE_PATTERN = Pattern.compile("09[0-9]{9}");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // getSupportActionBar can return null when the theme has no action bar, so any
            // exception is swallowed and the layout still loads.
            getSupportActionBar().hide();
        }catch (Exception e){}

        setContentView(R.layout.activity_signin);

        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        pb = (ProgressBar) findViewById(R.id.pb);
        tvWrongNumber = (TextView) findViewById(R.id.tv_wrong_number);
        tvWrongPassword = (TextView) findViewById(R.id.tv_wrong_password);
        tvTherms = (TextView) findViewById(R.id.tv_therms);
        tvGuest = (TextView) findViewById(R.id.tv_guest);
        tvForgotPass = (TextView) findViewById(R.id.tv_forgot_pass);

        tvSignin = (TextView) findViewById(R.id.tv_signin);
        tvSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterNumberRegisterActivity.this, EnterNumberLogInActivity.class);
                startActivity(intent);
                // Finishing here means pressing back on the login screen does not return to this
                // screen.
                finish();
            }
        });

        tvGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores a fixed profile before moving on, so that InsertNameActivity and later
                // screens find ID, PHONE and the other keys already set.
                Config.save(EnterNumberRegisterActivity.this,"PHONE","9000000000");
                Config.save(EnterNumberRegisterActivity.this,"ID","1");
                Config.save(EnterNumberRegisterActivity.this,"USERNAME","Test Account");
                Config.save(EnterNumberRegisterActivity.this,"AGE","18");
                Config.save(EnterNumberRegisterActivity.this,"CITY","1");
                Config.save(EnterNumberRegisterActivity.this,"CITY2","1");
                Config.save(EnterNumberRegisterActivity.this,"PICLINK","Test Account");

                Intent intent = new Intent(EnterNumberRegisterActivity.this, InsertNameActivity.class);
                startActivity(intent);
                finish();
            }
        });

        if (Config.market.equals("google")){

            // The guest check runs only for the google market, and the request starts while the
            // rest of onCreate continues.
            ServerRequest.getInstance(this, Config.getGuest, new ServerRequest.ResponseResult() {

                @Override
                public void onServerResponse(String response) {

                    try{
                        // This is a substring test, so any reply containing "yes" reveals the
                        // guest link. Any other reply, and a server error, leave the link as the
                        // layout defines it.
                        if (!response.contains("yes")){
                        }else{
                            tvGuest.setVisibility(View.VISIBLE);
                        }

                    }catch (Exception e){
                    }

                }

                @Override
                public void onServerError() {

                }
            }).execute();

        }
        ////////////////////////////////////// TheRMs //////////////////////////

        tvTherms = (TextView) findViewById(R.id.tv_therms);
        tvTherms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterNumberRegisterActivity.this, TermsActivity.class);
                startActivity(intent);
            }
        });
        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterNumberRegisterActivity.this, ForGotActivity.class);
                // Forwards the typed number only when it fully matches the pattern, otherwise an
                // empty string. ForGotActivity uses the length of this extra to decide whether to
                // enable its button at once.
                if (checkPhone(etPhone.getText().toString())){
                    intent.putExtra("phone",etPhone.getText().toString());
                }else{
                    intent.putExtra("phone","");
                }
                startActivity(intent);
                finish();
            }
        });
        tvOk.setPadding(25, 25, 25, 25);

        // Generate a random 8-digit device serial once
        if (Config.loadUnicNumber(this).equals("0")) {

            Random rand = new Random();
            // nextInt(90000000) yields 0 to 89,999,999, and adding 10,000,000 shifts this to
            // 10,000,000 to 99,999,999, so the serial always has eight digits. The guard above
            // means it is generated only while the stored value is "0".
            int n = rand.nextInt(90000000);
            n += 10000000;
            Config.save(this, "UNICNUMBER", "" + n);

        }


        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher only clears the error once the number becomes valid; the error is
                // shown only by the OK handler.
                if (checkPhone(etPhone.getText().toString())){
                    tvWrongNumber.setVisibility(View.GONE);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A length above 3 is the same rule as the OK handler's minimum of 4 characters,
                // so the error disappears exactly when the password would be accepted.
                if (etPassword.getText().
                        toString().length()>3){
                    tvWrongPassword.setVisibility(View.GONE);
                }
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: phone format, password length of at least 4, then
                // connectivity. Each failure shows its own message and sends nothing.
                if (!checkPhone(etPhone.getText().toString())) {
                    tvWrongNumber.setVisibility(View.VISIBLE);
                    Toast.makeText(EnterNumberRegisterActivity.this,"لطفا شماره موبایل خود را به درستی وارد نمایید",Toast.LENGTH_SHORT).show();
                } else {
                    if (etPassword.getText().toString().length()<4){
                        tvWrongPassword.setVisibility(View.VISIBLE);
                        Toast.makeText(EnterNumberRegisterActivity.this,"لطفا یک پسورد مناسب انتخاب کنید (حداقل ۴ کارکتر)",Toast.LENGTH_SHORT).show();
                    }else{
                        if (isOnline()) {
                            if (!checkPhone(etPhone.getText().toString())) {
                                tvWrongNumber.setVisibility(View.VISIBLE);
                            } else {




                                // The button stays disabled while the request is in flight, which
                                // prevents duplicate submissions. Both callbacks turn it back on
                                // and hide the progress bar.
                                pb.setVisibility(View.VISIBLE);
                                tvOk.setEnabled(false);



                                // The request sends the stored serial and the phone with its
                                // leading zero removed by substring(1), for example "09123456789"
                                // becomes "9123456789". The regex check above guarantees the
                                // string is long enough.
                                ServerRequest.getInstance(EnterNumberRegisterActivity.this, Config.registerByPassword, new ServerRequest.ResponseResult() {

                                    @Override
                                    public void onServerResponse(String response) {
                                        // The button is re-enabled before parsing, so it stays
                                        // usable after a wrong password or a parse failure.
                                        tvOk.setEnabled(true);
                                        pb.setVisibility(View.GONE);
                                        try {

                                            // The reply is expected to be a JSON array, and each
                                            // object in it is handled in turn by its "status"
                                            // string.
                                            JSONArray arr = new JSONArray(response);

                                            for (int i = 0; i < arr.length(); i++) {
                                                JSONObject obj = arr.getJSONObject(i);
                                                // "testing" and "wrongpass" both reveal the
                                                // forgot-password link, each with its own toast. An
                                                // unknown status does nothing.
                                                if (obj.getString("status").equals("testing")){

                                                    Toast.makeText(EnterNumberRegisterActivity.this,"پسورد رو بار ها اشتباه زدی،فراموشی رو بزن یا  فردا مجدد تلاش کن",Toast.LENGTH_SHORT).show();
                                                    tvForgotPass.setVisibility(View.VISIBLE);

                                                }else if (obj.getString("status").equals("wrongpass")){
                                                    tvForgotPass.setVisibility(View.VISIBLE);
                                                    Toast.makeText(EnterNumberRegisterActivity.this,"پسورد یا شماره تلفن اشتباه است",Toast.LENGTH_SHORT).show();
                                                }else if (obj.getString("status").equals("correct")){

                                                    // A "correct" status saves the full profile (id,
                                                    // phone, coin, score, username, piclink) before
                                                    // opening MainActivity.
                                                    Config.save(EnterNumberRegisterActivity.this, "ID", obj.getString("id"));
                                                    Config.save(EnterNumberRegisterActivity.this, "PHONE", obj.getString("phone"));

                                                    Config.save(EnterNumberRegisterActivity.this, "COIN", obj.getString("coin"));
                                                    Config.save(EnterNumberRegisterActivity.this, "SCORE", obj.getString("score"));
                                                    Config.save(EnterNumberRegisterActivity.this, "USERNAME", obj.getString("username"));
                                                    Config.save(EnterNumberRegisterActivity.this, "PICLINK", obj.getString("piclink"));

                                                    Intent intent = new Intent(EnterNumberRegisterActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();

                                                }else  if  (obj.getString("status").equals("register")){

                                                    // A "register" status saves only id, phone, coin and
                                                    // score, so USERNAME and PICLINK keep any earlier
                                                    // values.
                                                    Config.save(EnterNumberRegisterActivity.this, "ID", obj.getString("id"));
                                                    Config.save(EnterNumberRegisterActivity.this, "PHONE", obj.getString("phone"));

                                                    Config.save(EnterNumberRegisterActivity.this, "COIN", obj.getString("coin"));
                                                    Config.save(EnterNumberRegisterActivity.this, "SCORE", obj.getString("score"));


                                                    Intent intent = new Intent(EnterNumberRegisterActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }

                                            }
                                        } catch (Exception e) {

                                            // Reached when the reply is not a JSON array or an
                                            // object lacks a read key, because getString throws on
                                            // a missing key.
                                            new SweetAlertDialog(EnterNumberRegisterActivity.this).setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.").show();

                                        }

                                    }


                                    @Override
                                    public void onServerError() {
                                        tvOk.setEnabled(true);
                                        pb.setVisibility(View.GONE);
                                    }

                                }, new Pair<>("phone_serial1", Config.loadUnicNumber(EnterNumberRegisterActivity.this)), new Pair<>("phone1",etPhone.getText().toString().substring(1)),new Pair<>("version",Config.version),new Pair<>("market",Config.market),new Pair<>("password",etPassword.getText().toString())).execute();

                            }
                        } else {

                            new SweetAlertDialog(EnterNumberRegisterActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("اشکال در اتصال").setContentText("اتصالات اینترنتی خود را بررسی نمایید.").show();

                        }


                    }



                }
            }

        });
    }

    ////////////////////////////////////// METHODES ////////////////////////////////////////////////

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. A connection still
        // being set up also counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private boolean checkPhone(String phone) {

        // matches() requires the whole string to fit the pattern, so extra characters before or
        // after the number fail.
        return PHONE_PATTERN.matcher(phone).matches();
    }


}
