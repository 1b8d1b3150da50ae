/*
 * Handles the sex step. Two labels act as a toggle that writes MainActivity.sex as 0 or 1 and
 * shows the matching image. Views are found in onCreateView and wired up in onActivityCreated,
 * which first paints the current value so the page shows an earlier or saved choice when it is
 * recreated.
 */
package com.valretia.chatjim.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valretia.chatjim.R;

public class StepperSexFragment extends Fragment {

    private TextView tvMan;
    private TextView tvWoman;
    private ImageView ivSex;

    /**
     * The arguments carry the page number and a last-page flag, which this class never reads.
     */
    public static StepperSexFragment newInstance(int page, boolean isLastPage) {
        Bundle args = new Bundle();
        // adding page number to bundle arguments
        args.putInt("page", page);
        if (isLastPage) {
            // marks the last page of the stepper
            args.putBoolean("isLast", true);
        }

        StepperSexFragment fragment = new StepperSexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpager_sex, container, false);
        tvMan = (TextView) view.findViewById(R.id.tv_man);
        tvWoman = (TextView) view.findViewById(R.id.tv_woman);
        ivSex = (ImageView) view.findViewById(R.id.iv_sex);

        return view;
    }

    /**
     * Runs after onCreateView, so the view fields are already assigned here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 0 highlights the man label with the boy image; any other value shows the woman choice.
        // The highlight color is the same as MainActivity's progress bar.
        if (MainActivity.sex == 0){
            tvMan.setTextColor(Color.parseColor("#fd5193"));
            tvWoman.setTextColor(Color.parseColor("#616161"));
            ivSex.setImageResource(R.drawable.boy);
        }
        else{
            tvWoman.setTextColor(Color.parseColor("#fd5193"));
            tvMan.setTextColor(Color.parseColor("#616161"));
            ivSex.setImageResource(R.drawable.girl);
        }
        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only changes the UI and the static field. Nothing is saved until
                // MainActivity submits.
                tvMan.setTextColor(Color.parseColor("#fd5193"));
                tvWoman.setTextColor(Color.parseColor("#616161"));
                ivSex.setImageResource(R.drawable.boy);
                MainActivity.sex = 0;
            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWoman.setTextColor(Color.parseColor("#fd5193"));
                tvMan.setTextColor(Color.parseColor("#616161"));
                ivSex.setImageResource(R.drawable.girl);
                MainActivity.sex = 1;
            }
        });
    }
}
