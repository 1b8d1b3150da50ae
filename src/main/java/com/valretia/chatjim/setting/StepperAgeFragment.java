/*
 * Handles the age step of the setup wizard. A number picker sets MainActivity.age, and a checkbox
 * decides whether MainActivity.age2 copies that age or is 0. MainActivity submits and saves these
 * static fields, so every path here (checkbox click, picker change, view creation) recomputes age2
 * from the box's current state.
 */
package com.valretia.chatjim.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.shawnlin.numberpicker.NumberPicker;
import com.valretia.chatjim.R;

public class StepperAgeFragment extends Fragment {

    CheckBox cb;
    private TextView tvAge;
    NumberPicker np;
    /**
     * Stores the page number and a last-page flag in the arguments; nothing in this class reads
     * them back.
     */
    public static StepperAgeFragment newInstance(int page, boolean isLastPage) {
        Bundle args = new Bundle();
        // adding page number to bundle arguments
        args.putInt("page", page);
        if (isLastPage) {
            // marks the last page of the stepper
            args.putBoolean("isLast", true);
        }

        StepperAgeFragment fragment = new StepperAgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpager_age, container, false);
        tvAge = (TextView) view.findViewById(R.id.tv_age);
        cb = (CheckBox) view.findViewById(R.id.cb);
        np = (NumberPicker) view.findViewById(R.id.number_picker);

        // Shows the saved or picked age until the picker listener replaces it.
        tvAge.setText(MainActivity.age + "");
        // A click copies the age as it is at that moment; later picker changes keep age2 in step
        // through the listener below.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked){
                    MainActivity.age2 = MainActivity.age;
                }
                else if (!checked){
                    MainActivity.age2 = 0;
                }
            }
        });

        // Syncs age2 with the checkbox state as inflated, before any click, so a rebuilt page
        // never leaves an old age2 in place.
        if (cb.isChecked()){
            MainActivity.age2 = MainActivity.age;
        }
        else{
            MainActivity.age2 = 0;
        }

        // Example: with the box checked, turning the picker to 25 sets the label to "25", age to
        // 25 and age2 to 25. With the box unchecked, age2 becomes 0.
        np.setOnValueChangedListener((picker, oldVal, newVal) -> {
            tvAge.setText(newVal+"");
            MainActivity.age = (newVal);
            if (cb.isChecked()){
                MainActivity.age2 = MainActivity.age;
            }
            else{
                MainActivity.age2 = 0;
            }
        });



        // Keeps the saved or picked age; age2 is recomputed before the picker shows the value.
        if (cb.isChecked()){
            MainActivity.age2 = MainActivity.age;
        }
        else{
            MainActivity.age2 = 0;
        }
        np.setValue(MainActivity.age);





        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
