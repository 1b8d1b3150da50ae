/*
 * Entry screen that either acts on a push payload carried in the launch extras or shows a shimmer
 * loading screen while it fetches server settings and then routes the user onward. The extras loop
 * fills the item1, link, picLink and btnText fields, and item1 picks the action: open a link, open
 * a bazaar details page, or show an image with a button. getMainUrl races a 12-second timer
 * against a server request. The shared flgWait flag lets only the first of the timer, the response
 * or the error set Config's server and socket addresses and choose the next screen from the stored
 * phone, info and username values.
 */
package com.valretia.chatjim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;
import com.valretia.chatjim.bottom_sheet.BottomSheetUpdate;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.profile.InfoActivity;
import com.valretia.chatjim.register.EnterNumberRegisterActivity;
import com.valretia.chatjim.setting.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FCMActivity extends AppCompatActivity {


    /**
     * Ad image and button text from the activity_fcm layout; they stay null on every
     * loading-screen path.
     */
    ImageView iv;
    TextView tv;


    /**
     * Set once an item1 extra parses; it lets the switch run and keeps the no-payload start below
     * from also running.
     */
    boolean flag = false;
    /**
     * Action code from the push: 0 opens link, 1 opens the bazaar details URI, 2 shows an image
     * with a link button, 3 sends the details URI with ACTION_EDIT, 4 shows an image with a
     * details button; any other value falls back to the loading start.
     */
    int item1 = 0 ;
    /**
     * Target of the link buttons; for codes 1, 3 and 4 it becomes the id of the bazaar details
     * URI.
     */
    String link = "";
    String picLink = "";
    String btnText = "";
    /**
     * True until the first of the timer, the server response or the server error claims it; the
     * ones that arrive later then do nothing.
     */
    boolean flgWait = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default handler for uncaught exceptions on every thread
        // of the process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // A launch without extras goes straight to the loading screen and the server lookup, with
        // no payload handling.
        if (getIntent().getExtras() == null) {
            setContentView(R.layout.activity_fcm2);

            ShimmerFrameLayout shimmerFrameLayout;
            shimmerFrameLayout = findViewById(R.id.sh);
            shimmerFrameLayout.startShimmerAnimation();

            getMainUrl();
        } else {


            setContentView(R.layout.activity_fcm);
            iv = (ImageView) findViewById(R.id.iv_ad);
            tv = (TextView) findViewById(R.id.tv_download);


            try {
                // Each extra is matched by its key. An item1 that is not a String or not a number
                // throws into the catch below, which runs the same start as a payload with no
                // item1.
                for (String key : getIntent().getExtras().keySet()) {
                    if (key.equals("item1")) {
                        // Example: item1 "2" becomes 2 and selects the image-and-button case; "x"
                        // throws NumberFormatException.
                        item1 = Integer.parseInt((String) getIntent().getExtras().get(key));
                        flag = true;
                    } else if (key.equals("link1")) {
                        link = (String) getIntent().getExtras().get(key);
                    } else if (key.equals("piclink1")) {
                        picLink = (String) getIntent().getExtras().get(key);
                    } else if (key.equals("btntext1")) {
                        btnText = (String) getIntent().getExtras().get(key);
                    }
                }


                // Without item1 the push has nothing to open; only the normal start below runs.
                if (flag) switch (item1) {
                    case 0:
                        // Codes that need no screen of their own start their intent and finish at
                        // once, so the push leaves nothing open.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(browserIntent);
                        finish();
                        break;

                    case 1:
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + link));
                        // setPackage limits resolution to that one package. If nothing there
                        // handles the intent, startActivity throws before finish(), and the catch
                        // then runs the normal start.
                        myIntent.setPackage("com.farsitel.bazaar");
                        startActivity(myIntent);
                        finish();
                        break;


                    case 2:
                        // Cases 2 and 4 keep this screen open on the ad layout. A tap on the
                        // button, not the push itself, starts the navigation, and no server lookup
                        // runs.
                        Picasso.with(this).load(picLink).into(iv);
                        tv.setText(btnText);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // link is read from the field when the button is tapped, after the
                                // extras loop has filled it.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(browserIntent);
                                finish();
                            }
                        });

                        break;

                    case 3:
                        // Same bazaar details URI as case 1, sent with ACTION_EDIT instead of
                        // ACTION_VIEW.
                        Intent myIntent2 = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + link));
                        myIntent2.setPackage("com.farsitel.bazaar");
                        startActivity(myIntent2);
                        finish();
                        break;

                    case 4:
                        Picasso.with(this).load(picLink).into(iv);
                        tv.setText(btnText);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + link));
                                myIntent.setPackage("com.farsitel.bazaar");
                                startActivity(myIntent);
                                finish();
                            }
                        });

                        break;

                    default:
                        // An unknown code swaps to the loading layout and starts the server
                        // lookup. The phone check below is skipped because flag is already true;
                        // getMainUrl checks the phone itself.
                        setContentView(R.layout.activity_fcm2);

                        ShimmerFrameLayout shimmerFrameLayout;
                        shimmerFrameLayout = findViewById(R.id.sh);
                        shimmerFrameLayout.startShimmerAnimation();

                        getMainUrl();
                        break;

                }


                if (!flag) {

                    // A stored phone of "0" sends the user to number registration at once, without
                    // any server lookup.
                    if (Config.loadPhone(this).equals("0")) {

                        Intent intent = new Intent(FCMActivity.this, EnterNumberRegisterActivity.class);
                        startActivity(intent);

                        finish();

                    } else {
                        setContentView(R.layout.activity_fcm2);

                        ShimmerFrameLayout shimmerFrameLayout;
                        shimmerFrameLayout = findViewById(R.id.sh);
                        shimmerFrameLayout.startShimmerAnimation();

                        getMainUrl();
                    }



                }


            } catch (Exception e) {


                // Same routing as a payload without item1, so a malformed push still starts the
                // app.
                if (Config.loadPhone(this).equals("0")) {

                    Intent intent = new Intent(FCMActivity.this, EnterNumberRegisterActivity.class);
                    startActivity(intent);

                    finish();

                } else {
                    setContentView(R.layout.activity_fcm2);

                    ShimmerFrameLayout shimmerFrameLayout;
                    shimmerFrameLayout = findViewById(R.id.sh);
                    shimmerFrameLayout.startShimmerAnimation();

                    getMainUrl();
                }


            }


        }


    }


    /**
     * Starts two competitors for flgWait: a 12-second CountDownTimer and a ServerRequest to
     * Config.getUrl. Whichever finishes first sets the addresses and leaves this screen, and the
     * later one returns early.
     */
    private void getMainUrl() {

        // Fallback: if the server has not answered within 12 seconds, continue with default addresses
        new CountDownTimer(12000, 1000) {

            // Only the final callback matters; the one-second ticks do nothing.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try {

                    // If the server answered in time, flgWait is already false and the timeout
                    // does nothing.
                    if (flgWait) {
                        flgWait = false;
                        // Three market values share one pair of defaults; the other markets differ
                        // only in the socket default port.
                        if (Config.market.equals("google")||Config.market.equals("bazar")||Config.market.equals("myket")) {
                            Config.server_base = Config.setting("server", "http://203.0.113.10/");
                            Config.socketid = Config.setting("socket", "http://203.0.113.10:4000");

                        } else {
                            Config.server_base = Config.setting("server", "http://203.0.113.10/");
                            Config.socketid = Config.setting("socket", "http://203.0.113.10:3000");

                        }

                        // The routing checks run in order: phone, then set-info, then username.
                        // Example: phone stored, set-info not "0", username "0" leads to
                        // InfoActivity; only when none is "0" does InsertNameActivity open.
                        if (Config.loadPhone(FCMActivity.this).equals("0")) {

                            Intent intent = new Intent(FCMActivity.this, EnterNumberRegisterActivity.class);
                            startActivity(intent);

                            finish();

                        } else if (Config.loadSetInfo(FCMActivity.this).equals("0")) {

                            Intent intent = new Intent(FCMActivity.this, MainActivity.class);
                            startActivity(intent);

                            finish();

                        } else if (Config.loadUserName(FCMActivity.this).equals("0")) {

                            Intent intent = new Intent(FCMActivity.this, InfoActivity.class);
                            startActivity(intent);

                            finish();

                        } else {

                            Intent intent = new Intent(FCMActivity.this, InsertNameActivity.class);
                            startActivity(intent);

                            finish();

                        }

                    }


                }catch (Exception e){

                }
            }
        }.start();



        // The reply to Config.getUrl is parsed below as a JSON array of settings objects.
        ServerRequest jParser = ServerRequest.getInstance(FCMActivity.this, Config.getUrl, new ServerRequest.ResponseResult() {


            @Override
            public void onServerResponse(String result) {

                // After the fallback has already moved on, the answer comes too late.
                if (!flgWait)
                    return;
                // Claiming the flag before parsing also stops the timer from navigating, even if
                // parsing then fails.
                flgWait = false;


                try {


                    // A result that is not a JSON array, or an element missing any key read below,
                    // throws into the catch and shows the error dialog instead of navigating.
                    JSONArray array = new JSONArray(result);


                    // Each element is handled on its own. An element whose update is "yes" only
                    // opens the update bottom sheet and does not navigate; otherwise its values
                    // are stored and the next screen opens.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        if (object.getString("update").equals("yes")) {

                            BottomSheetUpdate bottomSheetUpdate = new BottomSheetUpdate();
                            bottomSheetUpdate.show(getSupportFragmentManager(), "TAG ");

                        } else {

                            // Coin values and the first message are kept as strings in static
                            // Config fields, exactly as the server sent them.
                            Config.coinPremium = object.getString("coin_premium");
                            Config.coinNearBy = object.getString("coin_near");
                            Config.coinOnline = object.getString("coin_online");
                            Config.firstMessage = object.getString("first_message");


                            // The same market test as the fallbacks picks the
                            // socket_google/url_google keys; the other markets read socket and
                            // url.
                            if (Config.market.equals("google")||Config.market.equals("bazar")||Config.market.equals("myket")) {
                                Config.socketid = object.getString("socket_google");
                                Config.server_base = object.getString("url_google");
                            } else {
                                Config.socketid = object.getString("socket");
                                Config.server_base = object.getString("url");
                            }

                            if (Config.loadPhone(FCMActivity.this).equals("0")) {

                                Intent intent = new Intent(FCMActivity.this, EnterNumberRegisterActivity.class);
                                startActivity(intent);

                                finish();

                            } else if (Config.loadSetInfo(FCMActivity.this).equals("0")) {

                                Intent intent = new Intent(FCMActivity.this, MainActivity.class);
                                startActivity(intent);

                                finish();

                            } else if (Config.loadUserName(FCMActivity.this).equals("0")) {

                                Intent intent = new Intent(FCMActivity.this, InfoActivity.class);
                                startActivity(intent);

                                finish();

                            } else {

                                Intent intent = new Intent(FCMActivity.this, InsertNameActivity.class);
                                startActivity(intent);

                                finish();

                            }

                        }
                    }


                } catch (Exception e) {
                    // flgWait is already false here, so neither the timer nor a later callback
                    // moves on, and the user stays on this dialog.
                    new SweetAlertDialog(FCMActivity.this)
                            .setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.")
                            .setConfirmText("باشه").show();

                }

            }


            @Override
            public void onServerError() {

                if (!flgWait)
                    return;
                // A failed request takes the same defaults and routing as the timeout, without
                // waiting out the rest of the 12 seconds.
                flgWait = false;


                if (Config.market.equals("google")||Config.market.equals("bazar")||Config.market.equals("myket")) {
                    Config.server_base = Config.setting("server", "http://203.0.113.10/");
                    Config.socketid = Config.setting("socket", "http://203.0.113.10:4000");

                } else {
                    Config.server_base = Config.setting("server", "http://203.0.113.10/");
                    Config.socketid = Config.setting("socket", "http://203.0.113.10:3000");

                }

                if (Config.loadPhone(FCMActivity.this).equals("0")) {

                    Intent intent = new Intent(FCMActivity.this, EnterNumberRegisterActivity.class);
                    startActivity(intent);

                    finish();

                } else if (Config.loadSetInfo(FCMActivity.this).equals("0")) {

                    Intent intent = new Intent(FCMActivity.this, MainActivity.class);
                    startActivity(intent);

                    finish();

                } else if (Config.loadUserName(FCMActivity.this).equals("0")) {

                    Intent intent = new Intent(FCMActivity.this, InfoActivity.class);
                    startActivity(intent);

                    finish();

                } else {

                    Intent intent = new Intent(FCMActivity.this, InsertNameActivity.class);
                    startActivity(intent);

                    finish();

                }

            }
        });
        // execute() sends the request; its callbacks then compete with the timer started above.
        jParser.execute();

    }
}
