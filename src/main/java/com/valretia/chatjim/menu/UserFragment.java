/*
 * Builds the user menu screen. onCreateView inflates the layout, binds the row and profile views
 * through _Set, and gives each row a click handler that opens an activity, a bottom sheet or an
 * Instagram profile. _Set has to run before any listener is attached, because it fills the fields
 * that the listeners are set on. onResume reloads the avatar, name and age from Config each time
 * the fragment returns, so values saved there while another screen was open appear on return.
 */
package com.valretia.chatjim.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;
import com.valretia.chatjim.bottom_sheet.BottomSheetBuyScore;
import com.valretia.chatjim.bottom_sheet.BottomSheetChangeScoreToCoin;
import com.valretia.chatjim.bottom_sheet.BottomSheetFreeCoin;
import com.valretia.chatjim.eshterak.MainActivity;
import com.valretia.chatjim.profile.MyProFileActivity;
import com.valretia.chatjim.profile.ScoreActivity;
import com.valretia.chatjim.support.SupportActivity;

public class UserFragment extends Fragment {
    /**
     * Set in onCreateView and read only by _Set; it must be inflated before _Set runs.
     */
    View rootView;
    RelativeLayout rlFreecoin, rlName, rlMakeMoney, rlShop, rlSupport, rlScore, rlInsta,rlConvert;
    ImageView ivAvatar;
    TextView tvName, tvAge;

    public UserFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_user, null);
        // Fills every view field from rootView. Without it, each setOnClickListener call below
        // would run on a null field.
        _Set();
        // When the id stored in Config equals "2", the shop row is hidden. Its listener is still
        // attached below, but a GONE row cannot be tapped.
        if (Config.loadId(getActivity()).equals("2")){
            rlShop.setVisibility(View.GONE);
        }
        rlFreecoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same tag string "TAG " is used for all three bottom sheets this fragment
                // shows.
                new BottomSheetFreeCoin().show(getActivity().getSupportFragmentManager(), "TAG ");
            }
        });
        rlName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyProFileActivity.class);
                startActivity(intent);
            }
        });
        rlScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScoreActivity.class);
                startActivity(intent);
            }
        });
        rlShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });
        rlSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SupportActivity.class);
                startActivity(intent);
            }
        });

        rlConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomSheetChangeScoreToCoin().show(getActivity().getSupportFragmentManager(), "TAG ");
            }
        });
        rlInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This first tries the handle in Config.insta as an app-specific URI, limited to
                // the Instagram app by setPackage.
                Uri uri = Uri.parse("http://instagram.com/_u/" + Config.insta);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                likeIng.setPackage("com.instagram.android");
                try {
                    // If no installed activity in that package handles the URI,
                    // ActivityNotFoundException is thrown. The catch then opens the plain web
                    // profile with any handler that accepts it.
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + Config.insta)));
                }
            }
        });
        rlMakeMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown through the activity's support fragment manager, the same way as the other
                // two sheets.
                new BottomSheetBuyScore().show(getActivity().getSupportFragmentManager(), "TAG ");

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picasso loads the stored picture link into the avatar asynchronously, so the image can
        // appear after onResume returns.
        Picasso.with(getContext())
                .load(Config.loadPicLink(getActivity()))
                .into(ivAvatar);
        // A fixed Persian suffix word is appended to the stored age; an age of 25 shows as "25"
        // followed by that word.
        tvAge.setText(Config.loadAge(getActivity()) + " ساله");
        tvName.setText(Config.loadUserName(getActivity()));
    }

    /**
     * Each id must exist in fragment_user, or the matching field stays null and the code in
     * onCreateView and onResume that uses it fails.
     */
    private void _Set() {
        rlFreecoin = rootView.findViewById(R.id.rl_free_coin);
        rlName = rootView.findViewById(R.id.rl_name);
        rlMakeMoney = rootView.findViewById(R.id.rl_make_money);
        rlShop = rootView.findViewById(R.id.rl_shop);
        rlSupport = rootView.findViewById(R.id.rl_support);
        rlScore = rootView.findViewById(R.id.rl_score);
        rlInsta = rootView.findViewById(R.id.rl_insta);
        rlConvert=rootView.findViewById(R.id.rl_convert);
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        tvName = rootView.findViewById(R.id.tv_name);
        tvAge = rootView.findViewById(R.id.tv_age);
    }
}
