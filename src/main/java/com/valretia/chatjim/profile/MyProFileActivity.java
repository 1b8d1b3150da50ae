/*
 * Shows the user's own profile from values read through Config: picture, age, city, name, bio and
 * a rank badge chosen from the score. onCreate binds the views and fills them. onResume fetches
 * picture, age, city and name again, so values changed while another screen was open appear on
 * return. Taps open MainActivity, InfoActivity or ScoreActivity. The bio is edited in a dialog
 * that stores the text through Config and emits it over InsertNameActivity's shared socket.
 */
package com.valretia.chatjim.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.setting.MainActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProFileActivity extends AppCompatActivity {

    TextView tvScore;
    TextView tvAge;
    TextView tvName;
    TextView tvBio;
    TextView tvCity;
    CircleImageView ivPro;
    ImageView ivScore;
    ShimmerFrameLayout container;
    LinearLayout liBio;
    LinearLayout liEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        tvScore=findViewById(R.id.tv_score);
        tvName=findViewById(R.id.tv_name);
        tvBio=findViewById(R.id.tv_bio);
        tvAge=findViewById(R.id.tv_age);
        tvCity=findViewById(R.id.tv_city);
        ivPro=findViewById(R.id.iv_pro);
        ivScore=findViewById(R.id.iv_score);
        container = (ShimmerFrameLayout) findViewById(R.id.sh);
        container.startShimmerAnimation();
        liBio=findViewById(R.id.li_bio);
        liEdit=findViewById(R.id.li_edit);

        Picasso.with(this).load(Config.loadPicLink(this)).into(ivPro);
        tvAge.setText(Config.loadAge(this) + " ساله");
        tvCity.setText(Config.loadCity(this));
        tvName.setText(Config.loadUserName(this));

        // A stored bio of "0" means none has been written yet, so a placeholder prompt is shown
        // instead.
        if (Config.loadBio(this).equals("0")){
            tvBio.setText("بیوگرافی خودتو اینجا بنویس تا بقیه ببینن");
        }  else {
            tvBio.setText(
                   Config.loadBio(this)
            );
        }

        // The score picks the badge: below 5000 gives king13, 20000 and up gives king11, and 5000
        // to 19999 gives king12. For example, 12000 fails the first two tests and gets king12. The
        // stored score must be an integer string or parseInt throws.
        if (Integer.parseInt( Config.loadScore(this))<5000){
            ivScore.setImageResource( R.drawable.king13);
        } else if (Integer.parseInt( Config.loadScore(this))>= 20000){
            ivScore.setImageResource(R.drawable.king11);
        } else if (Integer.parseInt( Config.loadScore(this))>= 5000){
            ivScore.setImageResource(R.drawable.king12);
        }


        liEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProFileActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        liBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogBio();
            }
        });

        ivPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProFileActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        ivPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProFileActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProFileActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        ivScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProFileActivity.this, ScoreActivity.class);
                startActivity(intent);
            }
        });

        tvScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProFileActivity.this, ScoreActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bio and score are not reloaded here, so the bio label changes only in onCreate or
        // through the dialog.
        Picasso.with(this).load(Config.loadPicLink(this)).into(ivPro);
        tvAge.setText(Config.loadAge(this) + " ساله");
        try {
            // The city is stored as a 1-based index into Config.cityNames, so "3" shows cityNames[2]. If
            // parsing or indexing fails, the text set in onCreate stays.
            tvCity.setText(Config.cityNames[Integer.parseInt( Config.loadCity(this))-1]);
        } catch (Exception e){ }

        tvName.setText(Config.loadUserName(this));
    }

    /**
     * Opens an untitled dialog with a transparent window, so only the layout's own background
     * shows. The entered bio is checked and, if accepted, stored, sent and shown.
     */
    public void showDialogBio() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_set_status);

        // This is set after setContentView, so the dialog spans the screen width and is as tall as
        // its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btn=dialog.findViewById(R.id.btn);
        final MaterialEditText et=dialog.findViewById(R.id.et_bio);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Over 100 characters is rejected, 2 to 100 is accepted, and 0 or 1 is rejected as
                // empty. For example, "hi" passes while "h" does not. The dialog stays open after
                // either rejection.
                if (et.getText().toString().length()>100){
                    Toast.makeText(MyProFileActivity.this, "حداکثر مجاز کارکتر ۱۰۰ است.", Toast.LENGTH_SHORT).show();
                } else
                if (et.getText().toString().length()>1){
                    // The text is stored through Config, passed to sendStatus, and shown in tvBio
                    // before the dialog closes. Nothing here waits for a reply.
                    Config.save(MyProFileActivity.this,"BIO",et.getText().toString());
                    sendStatus( et.getText().toString());
                    tvBio.setText(et.getText().toString());
                    dialog.dismiss();
                }else {
                    Toast.makeText(MyProFileActivity.this, "لطفا متن بیو گرافی را وارد کنید", Toast.LENGTH_SHORT).show();
                }

            }
        });


        dialog.show();

    }


    /**
     * Emits a "set_status" event whose JSON body holds the status text and the user's id from
     * Config. It goes over the static socket held by InsertNameActivity, which must already be set
     * up. No result is returned or checked here.
     */
    void sendStatus(String txtStatus){
        JSONObject js=new JSONObject();

        try {
            js.put("status",txtStatus);
            js.put("id",Config.loadId(this));
            InsertNameActivity.socket.emit("set_status",js);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
