/*
 * Runs the purchase flow in three hops. getPrice loads the plans, fills keyMar and sets the pager.
 * A card tap starts the market purchase through the static mHelper and mPurchaseFinishedListener.
 * The market's answer returns through onActivityResult, and a successful result goes to
 * buyEshterak, which reports sku and token and saves the granted COIN and PREMIUM. The helper,
 * listener and sku array are static fields reachable without an instance, and each onCreate
 * replaces the helper and listener.
 */
package com.valretia.chatjim.eshterak;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.util.IabHelper;
import com.valretia.chatjim.util.IabResult;
import com.valretia.chatjim.util.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop: one card page per plan the server lists. A tap on a page starts the market purchase of
 * that plan (CardPagerAdapter); only a paid purchase is reported to the server, which grants the plan.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; onActivityResult guards against it being null.
     */
    public static IabHelper mHelper;
    /**
     * Market skus by page position, filled from the server's plans.
     */
    public static String[] keyMar;
    /**
     * Built in onCreate and handles both outcomes of a purchase started with mHelper.
     */
    public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eshterak);
        viewPager = findViewById(R.id.viewPager);

        // A fresh helper on every onCreate, so after the activity is recreated the static field
        // points at the new one.
        mHelper = new IabHelper();
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // A failed result stops here with an error dialog. The server is not contacted, so
                // nothing is granted.
                if (result.isFailure()) {
                    new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("خرید انجام نشد")
                            .setContentText("پرداختی انجام نشد و سکه ای به حساب شما اضافه نشد.")
                            .show();
                    return;
                }
                // Only a successful result reaches the server, carrying the purchase's sku and
                // token.
                buyEshterak(purchase);
            }
        };
        getPrice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The market's purchase screen answers here; the helper hands it to mPurchaseFinishedListener.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void getPrice() {
        ServerRequest.getInstance(MainActivity.this, Config.getPrice, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(String result) {
                try {
                    JSONArray arr = new JSONArray(result);
                    CardPagerAdapter cardAdapter = new CardPagerAdapter(MainActivity.this);
                    // Sized from the reply, so position i of keys matches card i added in the same
                    // pass.
                    String[] keys = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        keys[i] = obj.getString("sku");
                        cardAdapter.addCardItem(new CardItem(obj.getString("darsad"), obj.getString("off"),
                                obj.getString("price"), obj.getString("talaee"), obj.getString("title"),
                                obj.getString("coin")));
                    }
                    // Published only after every object has parsed. A missing field throws into
                    // the catch and leaves the previous keyMar and pager as they were.
                    keyMar = keys;
                    viewPager.setAdapter(cardAdapter);
                } catch (Exception e) {
                    // Any JSON error or missing field shows the generic failure title.
                    new SweetAlertDialog(MainActivity.this)
                            .setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.")
                            .show();
                }
            }

            @Override
            public void onServerError() {
                // With no reply, no cards are shown and keyMar keeps its earlier value, null on a
                // first visit.
                new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("اشکال در اتصال")
                        .setContentText("اتصالات اینترنتی خود را بررسی نمایید.")
                        .show();
            }
        }, new Pair<String, String>("id", Config.loadId(MainActivity.this))).execute();
    }

    /**
     * Reports a paid purchase; the server answers with what it granted, which is saved.
     */
    private void buyEshterak(Purchase purchase) {
        // The sku sent comes from the purchase object, not from keyMar.
        ServerRequest.getInstance(MainActivity.this, Config.buyEshterak, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(String result) {
                try {
                    JSONArray arr = new JSONArray(result);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        // On "yes", the server's coin total and premium value replace the saved
                        // ones, and the new total is shown.
                        if (obj.getString("status").equals("yes")) {
                            Config.save(MainActivity.this, "COIN", obj.getString("coin"));
                            Config.save(MainActivity.this, "PREMIUM", obj.getString("premium"));
                            new SweetAlertDialog(MainActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("خرید با موفقیت انجام شد")
                                    .setContentText("سکه های شما: " + obj.getString("coin"))
                                    .show();
                        } else {
                            // Any status other than "yes" shows the unconfirmed-purchase dialog
                            // and saves nothing.
                            new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("خرید تایید نشد")
                                    .setContentText("در صورت کم شدن پول از حساب، با پشتیبانی تماس بگیرید.")
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    new SweetAlertDialog(MainActivity.this)
                            .setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.")
                            .show();
                }
            }

            @Override
            public void onServerError() {
                new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("اشکال در اتصال")
                        .setContentText("اتصالات اینترنتی خود را بررسی نمایید.")
                        .show();
            }
        }, new Pair<String, String>("id", Config.loadId(MainActivity.this)),
                new Pair<String, String>("sku", purchase.getSku()),
                new Pair<String, String>("token", purchase.getToken())).execute();
    }
}
