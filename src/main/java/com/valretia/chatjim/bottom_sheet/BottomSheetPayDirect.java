/*
 * Offers two ways out when coins run short: the shop activity or the free-coin sheet. Each button
 * starts the next screen and then dismisses this sheet.
 */
package com.valretia.chatjim.bottom_sheet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valretia.chatjim.R;
import com.valretia.chatjim.eshterak.MainActivity;

/**
 * Too few coins to open the chat: leads to the shop or to today's free coins.
 */
public class BottomSheetPayDirect extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_pay_direct, container, false);
        Button btnShop = rootView.findViewById(R.id.btn_shop);
        Button btnFreeCoin = rootView.findViewById(R.id.btn_free_coin);
        btnShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop as a new activity on top of the current one.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                dismiss();
            }
        });
        btnFreeCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free-coin sheet goes on the activity's fragment manager, not this sheet's
                // child manager, so it survives the dismiss that follows.
                new BottomSheetFreeCoin().show(getActivity().getSupportFragmentManager(), "TAG ");
                dismiss();
            }
        });
        return rootView;
    }
}
