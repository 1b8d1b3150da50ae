/*
 * Main tabbed screen. A bottom navigation bar swaps five fragments into R.id.content, an options
 * menu opens profile, score and two external pages, and a listener on the shared
 * InsertNameActivity.socket shows a warning dialog when tazakor_nazer2 arrives. The back field
 * records that the public or settings tab was chosen, and the next back press then restores the
 * bar instead of leaving. Leaving through back first emits user_disconnect with the stored user
 * id, and onDestroy removes the socket listener added in onCreate.
 */
package com.valretia.chatjim;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.nkzawa.emitter.Emitter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.menu.UserFragment;
import com.valretia.chatjim.menu.direct.PvListFragment;
import com.valretia.chatjim.menu.nearby.getNewestNearBy.GetNearByFragment;
import com.valretia.chatjim.menu.onlineusers.OnlineUsersFragment;
import com.valretia.chatjim.menu.public_chat.PublicRoomFragment;
import com.valretia.chatjim.profile.MyProFileActivity;
import com.valretia.chatjim.profile.ScoreActivity;
import com.valretia.chatjim.register.EnterNumberLogInActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends AppCompatActivity {


    /**
     * Reassigned on each tab switch; transaction holds only the last transaction built and is not
     * reused after commit.
     */
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    /**
     * Set to 1 by the public and settings tabs; the next back press resets it to 0 and shows the
     * bar instead of finishing.
     */
    int back = 0;

    BottomNavigationView navigation;
    /** The tazakor_nazer2 listener of this screen, removed again in onDestroy. */
    private Emitter.Listener onTazakorNazer2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 to 3 added here are the ids the switch in onOptionsItemSelected tests.
        menu.add(0, 0, 0, "پروفایل");
        menu.add(0, 1, 1, "امتیاز");
        menu.add(0, 2, 1, "پیج اینستاگرام");
        menu.add(0, 3, 1, "پشتیبانی تلگرام");
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                startActivity(new Intent(this, MyProFileActivity.class));

                break;

            case 1:
                startActivity(new Intent(this, ScoreActivity.class));

                break;


            case 2:
                // Config.insta supplies the account name placed into the profile URL.
                Intent browserIntent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + Config.insta + "?igshid=119hhk9zk64qa"));
                startActivity(browserIntent3);
                break;

            case 3:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support"));
                startActivity(browserIntent);
                break;

            case 4:
                // Writes "0" to every stored account key. FCMActivity treats a phone of "0" as
                // unregistered, so the next start goes to registration.
                Config.save(this, "PHONE", "0");

                Config.save(this, "ID", "0");
                Config.save(this, "CITY", "0");
                Config.save(this, "CITY2", "0");
                Config.save(this, "SEX", "0");
                Config.save(this, "AGE", "0");
                Config.save(this, "AGE2", "0");
                Config.save(this, "SETINFO", "0");
                Config.save(this, "SCORE", "0");
                Config.save(this, "PICLINK", "0");
                Config.save(this, "USERNAME", "0");


                Intent intent = new Intent(MainActivity2.this, EnterNumberLogInActivity.class);
                startActivity(intent);
                ((Activity) InsertNameActivity.instance).finish();


                // This screen finishes after the login screen is started, as
                // InsertNameActivity.instance does just above.
                finish();

                break;

        }

        // Returns true for every item, including ids the switch does not handle.
        return true;


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Config.clss is set to 2 each time this screen comes to the front.
        Config.clss = 2;

    }

    @Override
    protected void onDestroy() {
        // Passing the stored listener removes only this screen's handler and leaves any other
        // tazakor_nazer2 listeners on the shared socket. Without it, the socket would keep a
        // reference to this destroyed activity through the anonymous class.
        InsertNameActivity.socket.off("tazakor_nazer2", onTazakorNazer2);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        fragmentManager = getSupportFragmentManager();

        // After a recreation the fragment manager has already restored the shown tab.
        if (savedInstanceState == null) {
            // On a fresh start the online-users tab is added under tag frag1, the same tag the
            // online tab looks up, so selecting that tab can find this instance.
            Fragment frag = fragmentManager.findFragmentByTag("frag1");
            if (frag == null) {
                frag = new OnlineUsersFragment();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content, frag, "frag1");
            transaction.commit();
        }


        try{
            // The listener is stored in onTazakorNazer2 at registration so onDestroy can pass the
            // same object to off. If accessing the socket throws, the outer catch swallows it and
            // the screen runs without the warning.
            InsertNameActivity.socket.on("tazakor_nazer2",
                    onTazakorNazer2 = new Emitter.Listener() {
                        @Override
                        public void call(Object... _json) {

                            try{
                                // Socket events can arrive off the main thread, so the dialog is
                                // posted to the UI thread.
                                MainActivity2.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try{

                                            // Each event shows a new dialog; several events in a
                                            // row stack several dialogs.
                                            new SweetAlertDialog(MainActivity2.this, SweetAlertDialog.WARNING_TYPE)
                                                    .setTitleText("تذکر")
                                                    .setContentText("شما از طرف ناظر تذکر دریافت کردید. می‌تونه به دلیل عکس، اسم نامناسب یا پیام نا مناسب در چت عمومی که ارسال کردید باشه. در صورت عدم توجه حساب کاربری شما مسدود می شود.")

                                                    .setConfirmText("متوجه شدم")
                                                    .show();

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                    }
                                });
                            }catch (NullPointerException e){
                                Log.e("222222", "call: "+e.toString() );
                                Log.d("Taaag", "bbb");
                            }



                        }

                    });

        }catch (Exception e){

        }


    }


    private void saveDate(String setting_date, String pickedDate) {
        PreferenceManager.getDefaultSharedPreferences(MainActivity2.this)
                .edit()
                .putString(setting_date, pickedDate)
                .commit();

    }

    private String loadDate() {
        return PreferenceManager.getDefaultSharedPreferences(MainActivity2.this).getString("DATE", "-");

    }


    /**
     * Each tab looks up its fragment by tag before creating a new one, then replaces the content
     * with it. Returning true marks the item selected; false for an unknown id leaves the
     * selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {


            switch (item.getItemId()) {
                case R.id.navigation_online:

                    fragmentManager = getSupportFragmentManager();

                    Fragment frag = fragmentManager.findFragmentByTag("frag1");
                    if (frag == null) {
                        frag = new OnlineUsersFragment();
                    }
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content, frag, "frag1");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();

                    return true;


                case R.id.navigation_pv:

                    fragmentManager = getSupportFragmentManager();

                    Fragment frag2 = fragmentManager.findFragmentByTag("frag2");
                    if (frag2 == null) {
                        frag2 = new PvListFragment();
                    }
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content, frag2, "frag2");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();

                    return true;


                case R.id.navigation_nearby:

                    fragmentManager = getSupportFragmentManager();


                    Fragment frag3 = fragmentManager.findFragmentByTag("frag3");
                    if (frag3 == null) {
                        frag3 = new GetNearByFragment();
                    }
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content, frag3, "frag3");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();

                    return true;

                case R.id.navigation_public:

                    fragmentManager = getSupportFragmentManager();


                    Fragment frag4 = fragmentManager.findFragmentByTag("frag4");
                    if (frag4 == null) {
                        frag4 = new PublicRoomFragment();
                    }
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content, frag4, "frag4");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                    // Only the public tab hides the navigation bar; back set to 1 lets the next
                    // back press bring it back.
                    navigation.setVisibility(View.GONE);
                    back = 1;

                    return true;


                case R.id.navigation_setting:

                    fragmentManager = getSupportFragmentManager();


                    Fragment frag5 = fragmentManager.findFragmentByTag("frag5");
                    if (frag5 == null) {
                        frag5 = new UserFragment();
                    }
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content, frag5, "frag5");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();

                    // The settings tab sets back to 1 without hiding the bar, so the next back
                    // press only clears the flag instead of leaving.
                    back = 1;


                    return true;


            }
            return false;
        }

    };


    @Override
    public void onBackPressed() {

        // Back never pops a fragment here. With back set it only clears the flag and shows the
        // bar; otherwise the user is marked offline and the screen closes.
        if (back == 1) {
            back = 0;
            navigation.setVisibility(View.VISIBLE);

        } else {

            // SetOffline runs before finish; onDestroy only removes the listener and emits
            // nothing.
            SetOffline();

            finish();

        }

    }


    void SetOffline() {
        // Sends {"userid": stored id} as user_disconnect on the shared socket; a JSONException
        // from put skips the emit and is only printed.
        JSONObject setOffLine2 = new JSONObject();
        try {
            setOffLine2.put("userid", Config.loadId(MainActivity2.this));
            InsertNameActivity.socket.emit("user_disconnect", setOffLine2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
