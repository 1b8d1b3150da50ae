/*
 * Runs the sign-in screen. It checks a mobile number and password on the device, then sends them
 * to the server along with a stored device number, the version and the market, and routes the user
 * by the status the server returns. onCreate wires every control, and the OK click is the main
 * path: pattern check, then length check, then connectivity check, then the asynchronous
 * ServerRequest. That request's callback saves profile values through Config and opens
 * MainActivity. Other links lead to registration, password recovery, the terms screen, or a guest
 * login that writes fixed profile values. onCreate creates the device number in Config on first
 * run, because every login request sends it.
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

public class EnterNumberLogInActivity extends AppCompatActivity {

    EditText etPhone , etPassword;
    ProgressBar pb;
    public static String phone = "";
    TextView tvOk, tvWrongNumber,tvSignin, tvWrongPassword,tvTherms , tvGuest , tvForgotPass;
    int flagOk = 0;
    /**
     * Accepts exactly 11 digits starting with 09, e.g. "09123456789". matches() requires the whole
     * string to fit, so spaces, a leading +98 or a twelfth digit are rejected.
     */
    private  Pattern PHONE_PATTERN = Pattern.compile("09[0-9]{9}");

    @Override
    protected void onCreate(final Bundle savedstate) {
        super.onCreate(savedstate);
        try{
            // getSupportActionBar() returns null when the theme has no action bar, and the
            // exception that follows is swallowed so the screen still loads.
            getSupportActionBar().hide();
        }catch (Exception e){}
        setContentView(R.layout.activity_signin);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        pb = (ProgressBar) findViewById(R.id.pb);
        tvWrongNumber = (TextView) findViewById(R.id.tv_wrong_number);
        tvWrongPassword = (TextView) findViewById(R.id.tv_wrong_password);
        tvTherms =  (TextView) findViewById(R.id.tv_therms);
        tvGuest =  (TextView) findViewById(R.id.tv_guest);
        tvForgotPass =  (TextView) findViewById(R.id.tv_forgot_pass);


        tvSignin = (TextView) findViewById(R.id.tv_signin);
        tvSignin.setText("اگر حساب کاربری نداری صبت نام کن");
        tvSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EnterNumberLogInActivity.this , EnterNumberRegisterActivity.class);
                startActivity(intent);
                // Finishing removes the sign-in screen from the back stack, so pressing Back on
                // the registration screen does not return here.
                finish();
            }
        });

        tvGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes a fixed placeholder profile into Config without contacting the server,
                // then continues to InsertNameActivity as a signed-in user would.
                Config.save(EnterNumberLogInActivity.this , "PHONE","9000000000");
                Config.save(EnterNumberLogInActivity.this , "ID", "1");
                Config.save(EnterNumberLogInActivity.this , "USERNAME", "Test Account");
                Config.save(EnterNumberLogInActivity.this , "AGE", "18");
                Config.save(EnterNumberLogInActivity.this , "CITY", "1");
                Config.save(EnterNumberLogInActivity.this , "CITY2", "1");
                Config.save(EnterNumberLogInActivity.this , "PICLINK","Test Account");

                Intent intent = new Intent(EnterNumberLogInActivity.this , InsertNameActivity.class);
                startActivity(intent);
                finish();
            }
        });

        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EnterNumberLogInActivity.this, ForGotActivity.class);
                // Only a number that matches PHONE_PATTERN is handed to the recovery screen;
                // anything else is passed as an empty string, so that screen never receives
                // partial input.
                if(checkPhone(etPhone.getText().toString())) {
                    intent.putExtra("phone", etPhone.getText().toString());

                } else {
                    intent.putExtra("phone", "");
                }
                startActivity(intent);
                finish();
            }
        });

        // The guest link is made visible only for the "google" market and only when the getGuest
        // response text contains "yes". Any exception during the check is ignored, and a server
        // error only shows a short toast.
        if(Config.market.equals("google")) {
            ServerRequest.getInstance(EnterNumberLogInActivity.this, Config.getGuest, new ServerRequest.ResponseResult() {
                @Override
                public void onServerResponse(String value) {
                    try{
                        if(value.contains("yes")){
                            tvGuest.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){

                    }

                }

                @Override
                public void onServerError() {
                    Toast.makeText(EnterNumberLogInActivity.this, "chom", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        }

        tvTherms = (TextView) findViewById(R.id.tv_therms);
        tvTherms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent(EnterNumberLogInActivity.this , TermsActivity.class);
                startActivity(intent);

            }
        });
        tvOk.setPadding(25,25,25,25);
        // A value of "0" from loadUnicNumber is treated as not yet created. nextInt(90000000)
        // yields 0..89999999, and adding 10000000 gives 10000000..99999999, so the stored number
        // always has eight digits. It is sent as phone_serial1 with each login.
        if(Config.loadUnicNumber(this).equals("0")) {
            Random rand = new Random();

            int n = rand.nextInt(90000000) + 10000000;
            Config.save(this, "UNICNUMBER", n + "");
        }
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides the number error as soon as the text forms a full valid number. Typing
                // never shows the error; only pressing OK does.
                if(checkPhone(etPhone.getText().toString())) {
                    tvWrongNumber.setVisibility(View.GONE);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Four or more characters hides the password error, the same minimum that the OK
                // handler enforces.
                if(etPassword.getText().toString().length()>3) {
                    tvWrongPassword.setVisibility(View.GONE);
                }
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled while a check or request is in flight, which blocks
                // repeated submissions. Every branch that keeps the user on this screen enables it
                // again.
                tvOk.setEnabled(false);
              // Checks run in a fixed order: number format, then password length, then
              // connectivity. Each failure re-enables OK, marks the field or shows a dialog, and
              // stops before any request is sent.
              if(!checkPhone(etPhone.getText().toString())){
                  tvOk.setEnabled(true);
                  tvWrongNumber.setVisibility(View.VISIBLE);
                  Toast.makeText(EnterNumberLogInActivity.this,"لطفا شماره موبایل خود را به درستی وارد نمایید",Toast.LENGTH_SHORT).show();
              } else {
                  // checking password
                  if(etPassword.getText().toString().length()<4) {
                      tvOk.setEnabled(true);
                      tvWrongPassword.setVisibility(View.VISIBLE);
                      Toast.makeText(EnterNumberLogInActivity.this,"لطفا یک پسورد مناسب انتخاب کنید (حداقل ۴ کاراکتر)",Toast.LENGTH_SHORT).show();
                  } else {
                      // checking connection
                      if (isOnline()) {
                          // The number is checked once more just before sending; a failure here
                          // shows only the error label, with no toast.
                          if(!checkPhone(etPhone.getText().toString())){
                              tvOk.setEnabled(true);
                              tvWrongNumber.setVisibility(View.VISIBLE);
                          } else {
                              // Sends phone_serial1, phone1, version, market and password to
                              // registerByPassword. phone1 drops the leading zero with
                              // substring(1), so "09123456789" is sent as "9123456789". The
                              // progress bar stays visible until one of the two callbacks hides
                              // it.
                              pb.setVisibility(View.VISIBLE);

                              // here we will check if password is correct then user log in
                              // then set ( id , phone , coin , score , user_name , img_link) in config
                              // else show a toast like wrong password
                              ServerRequest.getInstance(EnterNumberLogInActivity.this, Config.registerByPassword, new ServerRequest.ResponseResult() {
                                  @Override
                                  public void onServerResponse(String value) {
                                      // Both callbacks first restore the button and hide the
                                      // progress bar, so the screen is usable again whatever the
                                      // response holds.
                                      tvOk.setEnabled(true);
                                      pb.setVisibility(View.GONE);
                                      try{
                                          // The response must be a JSON array of objects, each
                                          // with a status field. A body that is not an array, or a
                                          // missing key, throws and falls into the catch, which
                                          // shows a generic failure dialog.
                                          JSONArray jsonArray = new JSONArray(value);
                                          for(int i=0 ; i<jsonArray.length()  ; i++) {
                                              JSONObject jsonObject = jsonArray.getJSONObject(i);
                                              // For a "testing" status only a toast is shown, and
                                              // the form stays as it is.
                                              if(jsonObject.getString("status").equals("testing")) {
                                                  Toast.makeText(EnterNumberLogInActivity.this , "پسورد رو بار ها اشتباه زدی،فراموشی رو بزن یا  فردا مجدد تلاش کن",Toast.LENGTH_SHORT).show();
                                              }
                                              else if(jsonObject.getString("status").equals("wrongpass")) {
                                                  // Reveals the forgot-password link so the user can
                                                  // start recovery after a rejected password.
                                                  tvForgotPass.setVisibility(View.VISIBLE);
                                                  Toast.makeText(EnterNumberLogInActivity.this , "پسورد یا شماره تلفن اشتباه است",Toast.LENGTH_SHORT).show();
                                              } if(jsonObject.getString("status").equals("correct")) {
                                                  Config.save(EnterNumberLogInActivity.this,"ID", jsonObject.getString("id"));
                                                  Config.save(EnterNumberLogInActivity.this,"PHONE", jsonObject.getString("phone"));
                                                  Config.save(EnterNumberLogInActivity.this,"COIN", jsonObject.getString("coin"));
                                                  Config.save(EnterNumberLogInActivity.this,"SCORE", jsonObject.getString("score"));
                                                  Config.save(EnterNumberLogInActivity.this,"USERNAME", jsonObject.getString("username"));
                                                  Config.save(EnterNumberLogInActivity.this,"PICLINK", jsonObject.getString("piclink"));

                                                  Intent intent = new Intent(EnterNumberLogInActivity.this,MainActivity.class);
                                                  startActivity(intent);
                                                  finish();
                                              }
                                              else if (jsonObject.getString("status").equals("register")) {
                                                  // A "register" status saves only ID, PHONE, COIN and
                                                  // SCORE; USERNAME and PICLINK are not written before
                                                  // MainActivity opens.
                                                  Config.save(EnterNumberLogInActivity.this,"ID", jsonObject.getString("id"));
                                                  Config.save(EnterNumberLogInActivity.this,"PHONE", jsonObject.getString("phone"));
                                                  Config.save(EnterNumberLogInActivity.this,"COIN", jsonObject.getString("coin"));
                                                  Config.save(EnterNumberLogInActivity.this,"SCORE", jsonObject.getString("score"));


                                                  Intent intent = new Intent(EnterNumberLogInActivity.this,MainActivity.class);
                                                  startActivity(intent);
                                                  finish();
                                              }
                                          }
                                      }catch(Exception e) {
                                          new SweetAlertDialog(EnterNumberLogInActivity.this)
                                                  .setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.")
                                                  .show();
                                      }

                                  }

                                  @Override
                                  public void onServerError() {
                                      // A server error shows no message here, and the re-enabled
                                      // button lets the user try again.
                                      tvOk.setEnabled(true);
                                      pb.setVisibility(View.GONE);
                                  }
                              }, new Pair("phone_serial1", Config.loadUnicNumber(EnterNumberLogInActivity.this)), new Pair("phone1", etPhone.getText().toString().substring(1)),new Pair("version" , Config.version) ,new Pair("market" , Config.market) ,new Pair("password" , etPassword.getText().toString())).execute();

                          }
                      } else {
                          // When offline, no request is made and an error dialog asks the user to
                          // check the connection.
                          tvOk.setEnabled(true);
                          new SweetAlertDialog(EnterNumberLogInActivity.this,SweetAlertDialog.ERROR_TYPE)
                                  .setTitleText("اشکال در اتصال")
                                  .setContentText("اتصالات اینترنتی خود را بررسی نمایید.")
                                  .show();
                      }
                  }


              }
            }
        });
    }

    /**
     * Returns false when there is no active network, and true for a network that is connected or
     * still connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Used by the text watcher, the OK handler and the forgot-password link, so all three apply
     * the same PHONE_PATTERN rule.
     */
    private boolean checkPhone(String phone){
        return PHONE_PATTERN.matcher(phone).matches();
    }
}
