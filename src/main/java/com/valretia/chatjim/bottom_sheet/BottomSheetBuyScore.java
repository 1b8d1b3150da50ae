/*
 * A sheet with one button that opens the channel named by Config.tel_id and then closes itself.
 */
package com.valretia.chatjim.bottom_sheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;

/**
 * Selling score for money is not open yet: says it comes soon and is announced in the Telegram channel.
 */
public class BottomSheetBuyScore extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_buy_score, container, false);
        Button btnTelegram = rootView.findViewById(R.id.btn_telegram);
        btnTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system choose an app for the address. dismiss follows
                // startActivity, so the sheet is gone when the user comes back.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/" + Config.tel_id));
                startActivity(browserIntent);
                dismiss();
            }
        });
        return rootView;
    }
}
