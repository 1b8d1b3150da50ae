/*
 * Shows the user's avatar, numeric score and a rank badge, all read from Config. _Set binds the
 * views and starts the shimmer effect, then onCreate fills them.
 */
package com.valretia.chatjim.profile;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ScoreActivity extends AppCompatActivity {

    CircleImageView ivAvatar;
    ImageView ivScore;
    TextView tvScore;
    ShimmerFrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);

        // This must run before the lines below, which use the views it looks up.
        _Set();

        Picasso.with(this).load(Config.loadPicLink(this)).into(ivAvatar);

        tvScore.setText( Config.loadScore(this)+" امتیاز");

        // Uses the same thresholds as MyProFileActivity: under 5000 gives king13, 20000 or more
        // gives king11, otherwise king12. For example, 4999 gets king13 and 20000 gets king11.
        if (Integer.parseInt( Config.loadScore(this))<5000){
            ivScore.setImageResource( R.drawable.king13);
        } else if (Integer.parseInt( Config.loadScore(this))>= 20000){
            ivScore.setImageResource(R.drawable.king11);
        } else if (Integer.parseInt( Config.loadScore(this))>= 5000){
            ivScore.setImageResource(R.drawable.king12);
        }
    }

    private void _Set() {
        ivAvatar=findViewById(R.id.iv_pro);
        ivScore=findViewById(R.id.iv_score);
        tvScore=findViewById(R.id.tv_score);
        container = (ShimmerFrameLayout) findViewById(R.id.sh);
        container.startShimmerAnimation();
    }
}
