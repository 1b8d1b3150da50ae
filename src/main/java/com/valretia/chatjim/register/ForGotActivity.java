/*
 * Requests a password-reset code for a phone number. The number may arrive prefilled through the
 * "phone" extra. A watcher enables OK only when exactly 11 characters form a valid number, and
 * then hides the keyboard. A click checks connectivity and format, then sends the device serial
 * and the number without its leading zero to the forgot-password endpoint. A "yes" status opens
 * VerificationCodeActivity with the full number, while "no" and "wait" only show a toast. The
 * screen also creates the 8-digit device serial if none is stored.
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
import android.view.inputmethod.InputMethodManager;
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

import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForGotActivity extends AppCompatActivity {

    public static String phone = "";
    TextView tvOk, tvWrongNumber, tvTherms;
    ProgressBar pb;
    EditText etPhone;
    int flagOk = 0;
    private Pattern PHONE_PATTERN = Pattern.compile("09[0-9]{9}");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{getSupportActionBar().hide();}catch (Exception e){}

        setContentView(R.layout.activity_forget_pass1);

        etPhone = (EditText) findViewById(R.id.et_phone);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        pb = (ProgressBar) findViewById(R.id.pb);
        tvWrongNumber = (TextView) findViewById(R.id.tv_wrong_number);
        tvTherms = (TextView) findViewById(R.id.tv_therms);
        // EnterNumberRegisterActivity passes either a fully valid number or an empty string here.
        phone = getIntent().getStringExtra("phone");

        etPhone.setText(phone);
        // A non-empty prefill has already passed the same pattern in the caller, so the button
        // starts enabled and green.
        if (phone.length()>0){
            tvOk.setBackgroundResource(R.drawable.back_green);
            // setBackgroundResource can replace the view's padding with the drawable's own, so the
            // padding is set again after each background change.
            tvOk.setPadding(25, 25, 25, 25);
            tvOk.setEnabled(true);
        }
        ////////////////////////////////////// TheRMs ////////////////////////////////////////////////

        tvTherms = (TextView) findViewById(R.id.tv_therms);
        tvTherms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ForGotActivity.this, TermsActivity.class);
                startActivity(intent);
            }
        });
        tvOk.setPadding(25, 25, 25, 25);

        // Generate a random 8-digit device serial once
        if (Config.loadUnicNumber(this).equals("0")) {

            Random rand = new Random();
            // 0 to 89,999,999 plus 10,000,000 gives an eight-digit serial between 10,000,000 and
            // 99,999,999, created only while the stored value is "0".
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

                // Eleven characters is the full length of a valid number. Shorter or longer input
                // disables the button without showing an error, so errors appear only on complete
                // input.
                if (s.length() == 11) {
                    if (!checkPhone(etPhone.getText().toString())) {
                        tvWrongNumber.setVisibility(View.VISIBLE);
                        tvOk.setEnabled(false);
                    } else {
                        tvOk.setBackgroundResource(R.drawable.back_green);
                        tvOk.setPadding(25, 25, 25, 25);
                        tvOk.setEnabled(true);
                        // flagOk is only assigned here and is not read in this file.
                        flagOk = 2;

                        try{
                            // Hiding the keyboard uses the field's window token, and a failure
                            // only leaves the keyboard open.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                        }catch (Exception e){}
                    }

                } else {
                    // Any length other than 11 resets the screen to its neutral state: the error
                    // is hidden, the button is disabled and it gets the back_green1 background.
                    tvWrongNumber.setVisibility(View.GONE);
                    tvOk.setBackgroundResource(R.drawable.back_green1);
                    tvOk.setPadding(25, 25, 25, 25);
                    tvOk.setEnabled(false);
                }
            }
        });


        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isOnline()) {
                    // The format is checked again on click because the button may have been
                    // enabled by the prefill rather than by the watcher.
                    if (!checkPhone(etPhone.getText().toString())) {
                        tvWrongNumber.setVisibility(View.VISIBLE);
                    } else {

                        pb.setVisibility(View.VISIBLE);
                        // The field is locked while the request runs so the number cannot change
                        // before it is passed on. Both the error callback and the parse-failure
                        // path unlock it.
                        etPhone.setEnabled(false);
                        ServerRequest.getInstance(ForGotActivity.this, Config.setForgotPassword, new ServerRequest.ResponseResult() {

                            @Override
                            public void onServerResponse(String response) {
                                pb.setVisibility(View.GONE);

                                try {
                                    // The reply is read as a JSON array of objects, each handled
                                    // in turn by its "status" string.
                                    JSONArray arr = new JSONArray(response);
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.getJSONObject(i);
                                        // "no" and "wait" each show a toast and keep the user on
                                        // this screen. A status not listed here does nothing.
                                        if (obj.getString("status").equals("no")){
                                            Toast.makeText(ForGotActivity.this,"درخواست های زیادی فرستادی فردا دوباره تلاش کن",Toast.LENGTH_SHORT).show();
                                        }else if (obj.getString("status").equals("wait")){
                                            Toast.makeText(ForGotActivity.this,"یکم صبر کنی کد برات میاد",Toast.LENGTH_SHORT).show();
                                        }else if (obj.getString("status").equals("yes")){
                                            // The full number, including its leading zero, is
                                            // forwarded, even though the request sent it without
                                            // the zero.
                                            Intent intent = new Intent(ForGotActivity.this, VerificationCodeActivity.class);
                                            intent.putExtra("phone",etPhone.getText().toString());
                                            startActivity(intent);
                                            finish();
                                        }
                                    }




                                } catch (Exception e) {

                                    // Reached when the reply is not a JSON array or an object
                                    // lacks "status".
                                    new SweetAlertDialog(ForGotActivity.this).setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.").show();
                                    etPhone.setEnabled(true);
                                }

                            }


                            @Override
                            public void onServerError() {
                                pb.setVisibility(View.GONE);
                                etPhone.setEnabled(true);
                            }

                        }, new Pair<>("phone_serial1", Config.loadUnicNumber(ForGotActivity.this)), new Pair<>("phone1",etPhone.getText().toString().substring(1))).execute();

                    }
                } else {

                    new SweetAlertDialog(ForGotActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("اشکال در اتصال").setContentText("اتصالات اینترنتی خود را بررسی نمایید.").show();

                }
            }
        });
    }

    ////////////////////////////////////// METHODES ////////////////////////////////////////////////

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A missing active network gives null and counts as offline, while a connection still
        // being set up counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private boolean checkPhone(String phone) {

        return PHONE_PATTERN.matcher(phone).matches();
    }

}
