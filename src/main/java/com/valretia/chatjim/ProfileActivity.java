/*
 * Shows another user's profile, first from intent extras and then from the server's reply.
 * onCreate binds the views, fills them from the extras, and emits get_user_info with the user id
 * over the shared socket. The get_user_info2 listener then refreshes status, username, age, city,
 * gender, score badge and picture. The listener is registered in onCreate and removed in
 * onDestroy. While the app bar collapses, the header name slides left.
 */
package com.valretia.chatjim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.nkzawa.emitter.Emitter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;
import com.valretia.chatjim.classes.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {


    ImageView ivBack;
    TextView tvName, tvName2, tvStatus, tvUserName, tvAge, tvCity;
    FloatingActionButton fab;
    ImageView ivScore, ivSex, ivPro;
    ShimmerFrameLayout container;
    /**
     * Holds the extras first; the reply listener then overwrites its age, gender and city with
     * server values.
     */
    User user = new User();
    /** The get_user_info2 listener of this screen, removed again in onDestroy. */
    private Emitter.Listener onGetUserInfo2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Every view field is null until this binds it, so it must run before any listener or
        // setText below.
        _Set();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();
            }
        });



        try {
            Intent intent = getIntent();
            user.setServerId(intent.getStringExtra("userid"));
            user.setUserName(intent.getStringExtra("username"));
            user.setGender(intent.getStringExtra("gender"));
            user.setAge(intent.getStringExtra("age"));
            user.setCity(intent.getStringExtra("city"));
            user.setPiclink(intent.getStringExtra("piclink"));
        } catch (Exception ex) {Toast.makeText(ProfileActivity.this, "کابر از برنامه خارج شد", Toast.LENGTH_SHORT).show();
            finish();
        }

        tvName.setText(user.getUserName());
        tvName2.setText(user.getUserName());
        tvStatus.setText("");
        tvUserName.setText("");
        // The value "unknow" skips age, city and gender entirely, while "0" in a field means the
        // user hid it.
        if (!user.getAge().equals("unknow")) {
            if (user.getAge().equals("0")) {
                tvAge.setText("کاربر سن خود را مخفی کرده است");
            } else {

                tvAge.setText(user.getAge() + " ساله ");
            }
            if (user.getCity().equals("0")) {
                tvCity.setText("کاربر شهر خود را مخفی کرده است");
            } else {
                // The city value is a 1-based index into Config.cityNames, so "3" shows cityNames[2].
                tvCity.setText(Config.cityNames[Integer.parseInt(user.getCity()) - 1]);
            }
            // Gender "0" shows the boy icon and any other value shows the girl icon.
            if (user.getGender().equals("0")) {
                ivSex.setImageResource(R.drawable.boy3);

            } else {
                ivSex.setImageResource(R.drawable.girl3);
            }
        }
        // The answer comes back as a separate get_user_info2 event, handled by the listener
        // registered next.
        sendUserIdToGetInfo(user.getServerId());
        // The listener is kept in a field so onDestroy can remove this exact instance; otherwise
        // each opened profile would leave a listener that writes into a destroyed screen.
        InsertNameActivity.socket.on("get_user_info2", onGetUserInfo2 = new Emitter.Listener() {


            @Override
            public void call(final Object... args) {
                try {
                    // The socket calls back off the UI thread, so the view updates are posted to
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A missing key or an unparsable number throws into the catch below,
                            // so the fields after it keep their earlier values.
                            JSONObject data = (JSONObject) args[0];
                            try {
                                tvStatus.setText(data.getString("status"));
                                tvUserName.setText(data.getString("username"));

                                user.setAge(data.getString("age"));
                                user.setGender(data.getString("sex"));
                                user.setCity(data.getString("city"));

                                if (user.getAge().equals("0")) {
                                    tvAge.setText("کاربر سن خود را مخفی کرده است");
                                } else {

                                    tvAge.setText(user.getAge() + " ساله ");
                                }
                                if (user.getCity().equals("0")) {
                                    tvCity.setText("کاربر شهر خود را مخفی کرده است");
                                } else {
                                    tvCity.setText(Config.cityNames[Integer.parseInt(user.getCity()) - 1]);
                                }
                                if (user.getGender().equals("0")) {
                                    ivSex.setImageResource(R.drawable.boy3);

                                } else {
                                    ivSex.setImageResource(R.drawable.girl3);
                                }


                                // The score is divided by 60 with integer division to pick a
                                // badge. For example, 299999 gives 4999 and shows king13, 600000
                                // gives 10000 and shows king12, and 1200000 gives 20000 and shows
                                // king11.
                                if (Integer.parseInt(data.getString("score")) / 60 < 5000) {
                                    ivScore.setImageResource(R.drawable.king13);
                                } else if (Integer.parseInt(data.getString("score")) / 60 >=20000) {
                                    ivScore.setImageResource(R.drawable.king11);
                                } else if (Integer.parseInt(data.getString("score")) / 60 >= 5000)
                                    ivScore.setImageResource(R.drawable.king12);
                                // Picasso fetches piclink2 in the background and sets it on ivPro
                                // when it has loaded.
                                Picasso.with(ProfileActivity.this)
                                        .load(data.getString("piclink2"))
                                        .into(ivPro);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (NullPointerException ex) {
                    // Only errors raised while posting the runnable reach this catch; errors
                    // inside run are handled there.
                    Log.e("222222", "call: " + ex.toString());
                    Log.d("Taaag", "bbb");

                }


            }
        });
        container.startShimmerAnimation();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and grows more negative while collapsing. With
                // a scroll range of 300 and an offset of -100, the name is shifted 200 px and
                // reaches 0 once fully collapsed.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    ViewHelper.setTranslationX(tvName, 0);
                } else {
                    ViewHelper.setTranslationX(tvName, appBarLayout.getTotalScrollRange() + verticalOffset);
                }
            }
        });
    }

    private void _Set() {
        ivBack = (ImageView) findViewById(R.id.imageback);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName2 = (TextView) findViewById(R.id.tv_name2);
        tvStatus = (TextView) findViewById(R.id.tv_bio);
        tvUserName = (TextView) findViewById(R.id.tv_username);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvCity = (TextView) findViewById(R.id.tv_city);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        ivScore = (ImageView) findViewById(R.id.iv_score);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        ivPro = (ImageView) findViewById(R.id.iv_pro);
        container = (ShimmerFrameLayout) findViewById(R.id.sh);
    }



    /**
     * Sends {"userid": userId} as get_user_info; if building the JSON fails, the trace is printed
     * and nothing is emitted.
     */
    void sendUserIdToGetInfo(String userId) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userid", userId);
            InsertNameActivity.socket.emit("get_user_info", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Removes only this screen's listener, leaving other get_user_info2 handlers on the shared
        // socket in place.
        InsertNameActivity.socket.off("get_user_info2", onGetUserInfo2);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The button and the shimmer container are hidden before the default back handling closes
        // the activity.
        fab.setVisibility(View.INVISIBLE);

        container.setVisibility(View.INVISIBLE);

        super.onBackPressed();
    }
}
