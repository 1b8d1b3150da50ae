/*
 * Makes two server calls that both send only the user's id and both write into tvScore.
 * getConvertInfo runs when the view is created and shows the rate and current totals.
 * setConvertInfo runs on the button, asks the server to convert, saves the returned COIN and
 * SCORE, and shows the outcome. Because both calls share one text view, whichever reply arrives
 * last decides the message.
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
 * Shows the rate and the user's score, and converts the score to coins on confirm.
 */
public class BottomSheetChangeScoreToCoin extends BottomSheetDialogFragment {

    /**
     * Bound in onCreateView before any request starts, so the callbacks can write into them.
     */
    TextView tvRate, tvScore;
    Button btnChange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_change, container, false);
        tvRate = rootView.findViewById(R.id.tv_rate);
        tvScore = rootView.findViewById(R.id.tv_score);
        btnChange = rootView.findViewById(R.id.btn);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConvertInfo();
            }
        });
        // Runs each time the view is created, so reopening the sheet reloads the numbers.
        getConvertInfo();
        return rootView;
    }

    private void getConvertInfo() {
        // The reply is a JSON array of objects, and only objects with status "yes" change the
        // text. Any parse error or missing key goes to the catch and replaces the text with a
        // generic error.
        ServerRequest.getInstance(getActivity(), Config.getConvertInfo, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(String result) {
                try {
                    JSONArray arr = new JSONArray(result);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("status").equals("yes")) {
                            // Example: a rate of "50" gives a line saying that 50 points make one
                            // coin.
                            tvRate.setText("هر " + obj.getString("rate") + " امتیاز = ۱ سکه");
                            tvScore.setText("امتیاز شما: " + obj.getString("score") + "\nسکه های شما: " + obj.getString("coin"));
                        }
                    }
                } catch (Exception e) {
                    tvScore.setText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.");
                }
            }

            @Override
            public void onServerError() {
                // Network failure path: the score line shows a connection error instead of the
                // totals.
                tvScore.setText("اشکال در اتصال، اتصالات اینترنتی خود را بررسی نمایید.");
            }
        }, new Pair<String, String>("id", Config.loadId(getActivity()))).execute();
    }

    private void setConvertInfo() {
        // The conversion itself is done by the server. The reply's coin and score are stored under
        // COIN and SCORE before being shown.
        ServerRequest.getInstance(getActivity(), Config.setConvertInfo, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(String result) {
                try {
                    JSONArray arr = new JSONArray(result);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("status").equals("yes")) {
                            Config.save(getActivity(), "COIN", obj.getString("coin"));
                            Config.save(getActivity(), "SCORE", obj.getString("score"));
                            tvScore.setText(obj.getString("added") + " سکه به حساب شما اضافه شد.\nامتیاز شما: "
                                    + obj.getString("score") + "\nسکه های شما: " + obj.getString("coin"));
                        } else if (obj.getString("status").equals("no")) {
                            tvScore.setText("امتیاز شما برای تبدیل به سکه کافی نیست. با چت کردن امتیاز بگیرید.");
                        }
                    }
                } catch (Exception e) {
                    // Also reached when getString throws for a missing field, so a partial reply
                    // shows the error text.
                    tvScore.setText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.");
                }
            }

            @Override
            public void onServerError() {
                tvScore.setText("اشکال در اتصال، اتصالات اینترنتی خود را بررسی نمایید.");
            }
        }, new Pair<String, String>("id", Config.loadId(getActivity()))).execute();
    }
}
