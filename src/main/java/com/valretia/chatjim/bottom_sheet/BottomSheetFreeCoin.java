/*
 * Asks for the daily grant as soon as the view exists and writes the outcome into one text view;
 * the OK button only closes the sheet. A "yes" reply carries the coins added and the new total,
 * and only the total is saved, under COIN. A "no" reply means today's grant was already taken.
 */
package com.valretia.chatjim.bottom_sheet;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;
import com.valretia.chatjim.connect_to_server.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for today's free coins and shows what it granted, or that they were already taken.
 */
public class BottomSheetFreeCoin extends BottomSheetDialogFragment {

    TextView tvFreeCoin;
    Button btnOk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_free_coin, container, false);
        tvFreeCoin = rootView.findViewById(R.id.tv_free_coin);
        btnOk = rootView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Sent on every view creation. Whether coins are added is decided by the server's status,
        // not here.
        getFreeCoin();
        return rootView;
    }

    private void getFreeCoin() {
        ServerRequest.getInstance(getActivity(), Config.getFreeCoin, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(String result) {
                try {
                    // Each object in the array is handled in turn. With several objects, the text
                    // of the last matching one stays, since setText replaces.
                    JSONArray arr = new JSONArray(result);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("status").equals("yes")) {
                            Config.save(getActivity(), "COIN", obj.getString("coin"));
                            tvFreeCoin.setText(obj.getString("added") + " سکه رایگان امروز به حساب شما اضافه شد.\nسکه های شما: " + obj.getString("coin"));
                        } else if (obj.getString("status").equals("no")) {
                            tvFreeCoin.setText("سکه رایگان امروز را گرفته اید. فردا دوباره سر بزنید.");
                        }
                    }
                } catch (Exception e) {
                    // A parse failure or missing field shows the generic error, even if an earlier
                    // object already changed the text.
                    tvFreeCoin.setText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.");
                }
            }

            @Override
            public void onServerError() {
                // Connection failure replaces any text with a connection error.
                tvFreeCoin.setText("اشکال در اتصال، اتصالات اینترنتی خود را بررسی نمایید.");
            }
        }, new Pair<String, String>("id", Config.loadId(getActivity()))).execute();
    }
}
