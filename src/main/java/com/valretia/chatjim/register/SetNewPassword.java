/*
 * Collects a mobile number and sends it to the Config.setForgotPassword endpoint together with a
 * random per-install serial kept through Config. A text watcher enables the confirm button only
 * when the field holds a number matching the 09 pattern. The click handler checks connectivity and
 * the pattern again before calling ServerRequest. The reply is a JSON array of status objects:
 * "yes" moves on to VerificationCodeActivity and closes this screen, while the other handled
 * statuses only show a toast.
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

public class SetNewPassword extends AppCompatActivity {

    EditText etPhone;
    TextView tvOk, tvWrongNumber, tvTherms;
    ProgressBar pb;
    public static String phone = "";
    int flagOk = 0;
    /**
     * Requires exactly eleven digits, the literal 09 followed by nine more; matches() tests the
     * whole string, so a twelve-digit "091234567890" fails.
     */
    private Pattern PHONE_PATTERN = Pattern.compile("09[0-9]{9}");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar() can return null when the theme has no action bar; the empty catch
        // absorbs the resulting exception so the screen still opens.
        try {
            getSupportActionBar().hide();
        } catch (Exception ex) {
        }
        setContentView(R.layout.activity_set_new_password);
        etPhone = findViewById(R.id.et_phone);
        tvOk = findViewById(R.id.tv_ok);
        pb = findViewById(R.id.pb);
        tvWrongNumber = findViewById(R.id.tv_wrong_number);
        tvTherms = findViewById(R.id.tv_therms);
        tvTherms = findViewById(R.id.tv_therms);

        tvTherms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetNewPassword.this, TermsActivity.class);
                startActivity(intent);
            }
        });
        tvOk.setPadding(25, 25, 25, 25);

        // The serial is created only when Config.loadUnicNumber reports "0". It is then saved
        // under the same "UNICNUMBER" key, so later launches reuse the stored value.
        if (Config.loadUnicNumber(SetNewPassword.this).equals("0")) {
            // nextInt(90000000) yields 0 to 89999999, and adding 10000000 shifts that to 10000000
            // to 99999999, so the serial always has eight digits.
            String unicNumber = "" + (new Random().nextInt(90000000) + 10000000);
            Config.save(SetNewPassword.this, "UNICNUMBER", unicNumber);

        }

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The pattern is only tested once the length reaches eleven, the only length that
                // can match; shorter input is treated as still being typed.
                if (editable.length() == 11) {
                    if (!checkPhone(etPhone.getText().toString())) {
                        tvWrongNumber.setVisibility(View.VISIBLE);
                        // An invalid eleven-character number shows the error and disables the
                        // button but leaves whichever background was last set.
                        tvOk.setEnabled(false);
                    } else {
                        tvOk.setBackgroundResource(R.drawable.back_green);
                        // setBackgroundResource can replace the view's padding with the drawable's
                        // own, so the 25-pixel padding is reapplied after each background change.
                        tvOk.setPadding(25, 25, 25, 25);
                        tvOk.setEnabled(true);
                        flagOk = 2;
                        //                hide keyboard
                        try {
                            // Hides the soft keyboard once a full valid number is in; any failure
                            // here is ignored because it does not affect the request.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Any length other than eleven, including after deleting a digit from a valid
                    // number, hides the error and disables the button again.
                    tvWrongNumber.setVisibility(View.GONE);
                    tvOk.setBackgroundResource(R.drawable.back_green1);
                    tvOk.setPadding(25, 25, 25, 25);
                    tvOk.setEnabled(false);
                }
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked first; when offline, an error dialog is shown and no
                // request is built.
                if (isOnline()) {
                    // onCreate never disables the button, so a click can arrive before a full
                    // number is typed; this second pattern check stops such clicks from sending a
                    // request.
                    if (!checkPhone(etPhone.getText().toString())) {
                        tvWrongNumber.setVisibility(View.VISIBLE);
                    } else {
                        pb.setVisibility(View.VISIBLE);
                        // Posts phone_serial1 (the stored serial) and phone1, which is the number
                        // without its leading 0: "09123456789" is sent as "9123456789".
                        ServerRequest.getInstance(SetNewPassword.this, Config.setForgotPassword, new ServerRequest.ResponseResult() {
                            @Override
                            public void onServerResponse(String result) {
                                pb.setVisibility(View.GONE);
                                try {

                                    // A reply that is not a JSON array throws, and the catch below
                                    // shows the generic failure dialog.
                                    JSONArray jsonArray = new JSONArray(result);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // getString throws when an object lacks "status", which
                                        // also lands in the catch. A status other than the three
                                        // handled ones is ignored with no feedback.
                                        if (jsonObject.getString("status").equals("no")) {
                                            Toast.makeText(SetNewPassword.this, "درخواست های زیادی فرستادی فردا دوباره تلاش کن", Toast.LENGTH_SHORT).show();
                                        } else if (jsonObject.getString("status").equals("wait")) {
                                            Toast.makeText(SetNewPassword.this, "یکم صبر کنی کد برات میاد", Toast.LENGTH_SHORT).show();
                                        } else if (jsonObject.getString("status").equals("yes")) {
                                            Intent intent = new Intent(SetNewPassword.this, VerificationCodeActivity.class);
                                            startActivity(intent);
                                            // finish() removes this screen from the back stack, so
                                            // going back from verification does not return here.
                                            finish();
                                        }
                                    }

                                } catch (Exception ex) {
                                    new SweetAlertDialog(SetNewPassword.this)
                                            .setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.")
                                            .show();
                                }
                            }

                            @Override
                            public void onServerError() {
                                // A transport error only hides the progress bar; no message is
                                // shown, and the user can tap the button again.
                                pb.setVisibility(View.GONE);
                            }
                        }, new Pair<>("phone_serial1", Config.loadUnicNumber(SetNewPassword.this)), new Pair<>("phone1", etPhone.getText().toString().substring(1)))
                                .execute();
                    }
                } else {
                    new SweetAlertDialog(SetNewPassword.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("اشکال در اتصال")
                            .setContentText("اتصالات اینترنتی خود را بررسی نمایید.")
                            .show();
                }
            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when there is no active network, which is reported
        // as offline. A network that is still connecting counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private boolean checkPhone(String phone) {
        return PHONE_PATTERN.matcher(phone).matches();
    }
}
