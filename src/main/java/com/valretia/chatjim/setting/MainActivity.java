/*
 * Runs a three-step setup wizard for sex, city and age, then sends the choices to the server and
 * stores them locally. The step fragments write their picks into the static fields below, and the
 * right-hand button's submit branch reads those fields to build the request and the saved
 * settings. currentStep tracks the button state: values 0 to 2 match pager pages, and 3 means the
 * finish label is showing, so the next click submits. Swiping is blocked, so the page changes only
 * through the two buttons or the step indicator.
 */
package com.valretia.chatjim.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.badoualy.stepperindicator.StepperIndicator;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.profile.InfoActivity;

public class MainActivity extends AppCompatActivity {

    RelativeLayout rlLeft, rlRight;
    TextView tvLeft, tvRight;
    /**
     * Ranges from 0 to 3. The value 3 is not a page: it marks that the pager is on page 2 with the
     * finish label shown.
     */
    int currentStep = 0;
    ViewPager pager;
    /**
     * These static choices are shared with the step fragments. The defaults apply until onCreate
     * loads the saved values. city2 and age2 are either a copy of city and age or 0, depending on
     * the fragments' checkboxes.
     */
    public static int city = 1;
    public static int age = 18;
    public static int age2 = 18;
    public static int city2 = 1;

    public static int sex = 0;
    public static int w = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the saved age, sex and city before the fragments are built, so their pickers start
        // from the stored values. age2 and city2 are not loaded here; the fragments set them.
        age = Integer.parseInt(Config.loadAge(this));
        sex = Integer.parseInt(Config.loadSex(this));
        city = Integer.parseInt(Config.loadCity(this));
        setContentView(R.layout.activity_stepper_main);
        rlRight = (RelativeLayout) findViewById(R.id.rl_right);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
        rlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 0. From state 3 a click goes back to 2, which is already the pager's
                // page, so only the label changes back to next.
                if (currentStep > 0) {
                    currentStep--;
                }
                pager.setCurrentItem(currentStep, true);
                tvRight.setText("بعدی");
                if (currentStep == 0) {
                    tvLeft.setVisibility(View.INVISIBLE);
                }
            }
        });
        rlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checks run one after the other. Going from 1 to 2 moves the pager, then
                // the second block sees 2 at once, shows the finish label and raises the step to
                // 3. Trace: the first click goes 0 to 1, the second goes 1 to 2 to 3, and the
                // third submits.
                if (currentStep < 2) {
                    currentStep++;
                    pager.setCurrentItem(currentStep, true);
                    tvLeft.setVisibility(View.VISIBLE);
                }
                if (currentStep == 2) {
                    tvRight.setText("تمام");
                    pager.setCurrentItem(currentStep, true);
                    tvLeft.setVisibility(View.VISIBLE);
                    currentStep++;
                } else if (currentStep == 3) {
                    // The progress dialog can't be cancelled, so it blocks further clicks until
                    // either callback closes it.
                    final SweetAlertDialog pDialog;
                    pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#fd5193"));
                    pDialog.setTitleText("در حال ثبت در سرور");
                    pDialog.setCancelable(false);
                    pDialog.show();

                    // Posts the current static choices along with the stored id and phone as
                    // name/value pairs.
                    ServerRequest.getInstance(MainActivity.this, Config.set_info, new ServerRequest.ResponseResult() {
                        @Override
                        public void onServerResponse(String aResponse) {
                            pDialog.cancel();
                            try {
                                // A response is stored only if it contains "success". Any other
                                // body just closes the dialog and leaves the wizard open at step
                                // 3.
                                if (aResponse.contains("success")) {
                                    Config.save(MainActivity.this, "SEX", sex + "");
                                    Config.save(MainActivity.this, "AGE", age + "");
                                    Config.save(MainActivity.this, "AGE2", age2 + "");
                                    Config.save(MainActivity.this, "CITY", city + "");
                                    Config.save(MainActivity.this, "CITY2", city2 + "");
                                    // A SETINFO value containing "0" marks first-time setup. The
                                    // flag becomes 1, a default picture link is chosen by sex (0
                                    // or any other value), and InfoActivity opens. Otherwise the
                                    // wizard simply closes.
                                    if (Config.loadSetInfo(MainActivity.this).contains("0")) {
                                        Config.save(MainActivity.this, "SETINFO", 1 + "");
                                        if (sex == 0) {
                                            Config.save(MainActivity.this, "PICLINK", "http://pics.example/profilepic/p21.jpg");
                                        } else {
                                            Config.save(MainActivity.this, "PICLINK", "http://pics.example/profilepic/p20.jpg");
                                        }
                                        Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                                        startActivity(intent);
                                        MainActivity.this.finish();
                                    } else {
                                        MainActivity.this.finish();
                                    }

                                }
                            } catch (Exception e) {
                                // An exception thrown while saving or navigating shows the same
                                // generic error dialog as a server error.
                                new SweetAlertDialog(MainActivity.this).setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.").show();
                            }
                        }

                        @Override
                        public void onServerError() {
                            pDialog.cancel();
                            new SweetAlertDialog(MainActivity.this).setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.").show();
                        }
                    }, new Pair<>("city", city + ""), new Pair<>("city2", city2 + ""), new Pair<>("age", age + ""), new Pair<>("age2", age2 + ""), new Pair<>("sex", sex + ""), new Pair<>("id", Config.loadId(MainActivity.this)), new Pair<>("phone", Config.loadPhone(MainActivity.this))).execute();
                }
            }
        });

        // The adapter supplies four pages, but the buttons only ever reach pages 0 to 2.
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        StepperIndicator indicator = (StepperIndicator) findViewById(R.id.stepper_indicator);
        indicator.setViewPager(pager, true);
        // Tapping a step jumps to it and resets currentStep and both labels. The finish label
        // comes back only after a right-button click on step 2.
        indicator.addOnStepClickListener(new StepperIndicator.OnStepClickListener() {
            @Override
            public void onStepClicked(int step) {
                currentStep = step;
                tvRight.setText("بعدی");
                tvLeft.setVisibility(step == 0 ? View.INVISIBLE : View.VISIBLE);
                pager.setCurrentItem(step, true);
            }
        });
        // Returning true consumes every touch, so swipes never change the page and currentStep
        // stays in step with the pager.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
