package com.valretia.chatjim.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.shawnlin.numberpicker.NumberPicker;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;

/**
 * City step. Picker values are 1-based indices into Config.shortCityNames, and Config.cityNames is
 * read at index value - 1.
 */
public class StepperActivitysCity extends Fragment {

    CheckBox cb;
    private TextView tvCity;
    NumberPicker np;


    public static StepperActivitysCity newInstance(int page, boolean isLastPage) {
        Bundle args = new Bundle();
        // adding page number to bundle arguments
        args.putInt("page", page);
        if (isLastPage) {
            // marks the last page of the stepper
            args.putBoolean("isLast", true);
        }

        StepperActivitysCity fragment = new StepperActivitysCity();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpager_city, container, false);
        tvCity = (TextView) view.findViewById(R.id.tv_city);
        np = (NumberPicker) view.findViewById(R.id.number_picker);

        cb = (CheckBox) view.findViewById(R.id.cb);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked){
                    MainActivity.city2 = MainActivity.city;
                }
                else if (!checked){
                    MainActivity.city2 = 0;
                }
            }
        });

        // city2 follows city while the checkbox is checked and is 0 otherwise. This rule is
        // reapplied after every change to either.
        if (cb.isChecked()){
            MainActivity.city2 = MainActivity.city;
        }
        else{
            MainActivity.city2 = 0;
        }

        np.setMinValue(1);
        // Range 1..shortCityNames.length matches the displayed names, so value 1 shows
        // Config.shortCityNames[0].
        np.setMaxValue(Config.shortCityNames.length);
        np.setDisplayedValues(Config.shortCityNames);
        np.setVerticalFadingEdgeEnabled(true);
        np.setWrapSelectorWheel(true);
        np.setValue(1);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> {
            MainActivity.city = (newVal);
            if (cb.isChecked()){
                MainActivity.city2 = MainActivity.city;
            }
            else{
                MainActivity.city2 = 0;
            }
            tvCity.setText(Config.cityNames[newVal-1]);
        });
        // Uses the city loaded in MainActivity.onCreate. An index outside cityNames throws and is
        // ignored, leaving the label as inflated.
        try {
            tvCity.setText(Config.cityNames[MainActivity.city-1]);
        }
        catch (Exception e){}


        // Keeps the saved or picked city; with none yet (0) the first entry is taken. city2 is
        // recomputed against that value.
        MainActivity.city = Math.max(MainActivity.city, 1);
        if (cb.isChecked()){
            MainActivity.city2 = MainActivity.city;
        }
        else{
            MainActivity.city2 = 0;
        }
        np.setValue(MainActivity.city);





        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
