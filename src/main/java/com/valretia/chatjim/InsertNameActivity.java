/*
 * Runs the chat app's start screen: it connects the shared Socket.IO client, keeps the local
 * database handled by DatabaseHandler in step with socket events, and shows the user's score.
 * onCreate seeds a one-time welcome conversation, connects the socket and attaches one listener
 * per server event. Each listener moves its work to the main thread before touching views or the
 * database. Config.clss is shared state: onResume sets it to 1, the online_users handler rebuilds
 * the user table and opens MainActivity2 only while it is 1 and then sets it to 2, and
 * new_user_connected applies only while it is not 1. Pressing back drives a rating flow whose
 * progress is stored under the HINT3 key.
 */
package com.valretia.chatjim;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.valretia.chatjim.classes.Message;
import com.valretia.chatjim.classes.Pv;
import com.valretia.chatjim.classes.User;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.db.DatabaseHandler;
import com.valretia.chatjim.profile.InfoActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public static socket, dbHandler and instance fields let code outside this class reach the
 * socket, database handler and context set up by the newest instance of this activity.
 */
public class InsertNameActivity extends Activity {

    ShimmerFrameLayout container;
    /**
     * Replaced by a freshly opened handler in every onCreate, so it always belongs to the most
     * recently created instance.
     */
    public static DatabaseHandler dbHandler;
    /**
     * The id of the notification channel created in createNotificationChannel; notifications
     * posted on Android 8 and later must name this same id to appear in that channel.
     */
    public static final String CHANNEL_ID = "101";
    TextView tvScore;
    ImageView ivScore;
    CircleImageView ivPro;
    Button btn;
    /**
     * Assigned by the instance initializer below, so each construction of this activity replaces
     * whatever socket the static field held before.
     */
    public static Socket socket;
    /**
     * Set at the start of onCreate; launchMarket and the phone lookup in showDialogRateText use it
     * as their Context.
     */
    public static Context instance;
    /**
     * The online_users and new_user_connected handlers assign a new User to this field for each
     * user they parse, so it holds only the last one handled.
     */
    User user = new User();
    /** The socket listeners of this instance, removed again in onDestroy. */
    private Emitter.Listener onConnectSuccess, onMessageRecivePublic, onYouAreBlock, onNoMore, onBlockNazer2, onOnlineUsers,
            onGetOfflineMessages2, onMessageRecive, onAllMessageReaded2, onOneMessageLiked2, onNewUserConnected, onNewUserDisconnected,
            onUserScore2, onGetScore2, onOfflineUsers, onNewUserKillApp;

    {
        // Runs during every construction, before onCreate, so the socket is already created when
        // onCreate calls connect and attaches listeners to it.
        try {
            socket = IO.socket(Config.socketid);
            Log.d("Taaag","111");
        } catch (URISyntaxException e) {
            // A malformed Config.socketid leaves the static field unchanged, which is null if no
            // earlier instance succeeded.
            Log.d("Taaag","2222");
            e.printStackTrace();
        }
    }
    /**
     * Order matters here: the views are bound and both buttons are disabled first, then the
     * database is opened before the seed message and the listeners use it, and the socket is
     * connected before the listeners are attached in the same main-thread call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed process-wide, so an uncaught exception on any thread, including the socket
        // threads, reaches ExceptionHandler with this activity as its argument.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_timer_score);

        instance = this;
        container =  findViewById(R.id.sh);
        container.startShimmerAnimation();
        btn = findViewById(R.id.btn_send);
        ivPro = findViewById(R.id.iv_pro);
        tvScore = findViewById(R.id.tv_score);
        ivScore = findViewById(R.id.iv_score);
        container = findViewById(R.id.sh);
        container.startShimmerAnimation();
        // Both stay disabled until the online_users handler, while Config.clss is 1, or the
        // user_score2 handler enables them again.
        btn.setEnabled(false);
        ivPro.setEnabled(false);
        // Channel setup, the topic subscription and the token upload are all asynchronous or
        // fire-and-forget, so none of them delays the rest of onCreate.
        createNotificationChannel();
        registerToChatRoom();
        getToken();
        // Public-chat messages are deleted on every start, so the public room begins empty and is
        // then refilled only by message_recive_public events.
        dbHandler = new DatabaseHandler(this);
        dbHandler.open();
        dbHandler.deletePublicMessage();
        // A user name shorter than three characters opens InfoActivity on top. Setup here still
        // continues, and this activity stays underneath.
        if (Config.loadUserName(this).length() < 3) {
            Intent intent = new Intent(InsertNameActivity.this, InfoActivity.class);
            startActivity(intent);
        }

        // The seed runs only while the FIRSTMESSAGE flag is 0, and each occurrence of the fixed
        // placeholder word in Config.firstMessage is replaced with the saved user name before the
        // text is stored.
        if (Config.loadFirstMessage(this) == 0){
            Config.firstMessage = Config.firstMessage.replace("کاربر", Config.loadUserName(this));
            // The seed uses the same encoding as incoming private messages in the handlers below:
            // sender "1" with status "3" marks a message received from user id "1", and like count
            // "0".
            Message message = new Message();
            message.setMsgId("445");
            message.setRandom("961915");
            message.setUserId("1");
            message.setSender("1");
            message.setStatus("3");
            message.setUserId("1");
            message.setRefID("-1");
            message.setMessage(Config.firstMessage);
            message.setTime1("1709367882290");
            message.setType1("0");
            message.setLike1("0");
            dbHandler.insertRow(message);
            // A Pv row is what makes a conversation appear for a user id, so the welcome message
            // gets a conversation row under user id "1" with a fixed name and picture.
            Pv pv = new Pv();
            User user = new User();
            user.setServerId("445");
            user.setUserName("ناشناس");
            user.setPiclink("http://media-host.example/img/cg.jpg");

            pv.setUserId("1");
            pv.setName("چت جیم");
            pv.setPicLink("http://media-host.example/img/cg.jpg");
            // The lookup result is not used; the values set inside the try replace the defaults
            // only when getUserByUserId returns without throwing, and an exception keeps the
            // defaults set just above.
            try {
                dbHandler.getUserByUserId("1");
                pv.setUserId("1");
                pv.setName("جت جیم");
                pv.setPicLink("http://media-host.example/img/cg.jpg");
            } catch (Exception e){

            }
            // If the local user's own id is "1", no conversation row is added, which matches the
            // rule in the message handlers that the local user never gets a Pv row.
            if (!pv.getUserId().equals(Config.loadId(InsertNameActivity.this)))
                dbHandler.insertRowPv(pv);

            // Setting the flag to 1 after the inserts means the seed is not repeated on later
            // starts.
            Config.saveLong(this, "FIRSTMESSAGE", 1);
        }

        // Only the static socket is connected; the listeners are attached below.
        InsertNameActivity.socket.connect();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the profile as user_connected, then locks both buttons until a later
                // online_users or user_score2 event enables them again, which keeps a second tap
                // from sending another user_connected while the first is pending.
                SendUser();
                btn.setEnabled(false);
                ivPro.setEnabled(false);
            }
        });
        ivPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InsertNameActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });
        // Any exception while attaching listeners is caught and ignored here, so a failure
        // part-way leaves only the listeners attached before it.
        try {
            // On connect_success the score is requested again; the reply is applied by the
            // user_score2 and get_score2 handlers.
            socket.on("connect_success", onConnectSuccess = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {

                    try {
                        // Socket.IO calls listeners on its own threads, so this handler and every
                        // one below posts its work with runOnUiThread before touching views or the
                        // database; a NullPointerException raised there is only logged.
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getScore();
                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }
                }
            });
            // Stores each public-room message as type "9" without a time, status or like count,
            // keyed by its msgid.
            socket.on("message_recive_public", onMessageRecivePublic = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) args[0];
                                try {
                                    Message massage = new Message();
                                    Message message1 = new Message();
                                    message1.setMsgId(data.getString("msgid"));
                                    message1.setUserId(data.getString("sender"));
                                    message1.setType1("9");
                                    // Messages written by the local user are stored with sender
                                    // "0"; all others keep the author's user id in the sender
                                    // field.
                                    if (data.getString("userid").equals(Config.loadId(InsertNameActivity.this))) {
                                        message1.setSender("0");

                                    } else {
                                        message1.setSender(data.getString("userid"));

                                    }

                                    message1.setRefID(data.getString("refid"));

                                    message1.setMsgId(data.getString("msgid"));
                                    message1.setMessage(data.getString("txt"));

                                    // Repeated deliveries are dropped: a msgid already present
                                    // among public messages is not inserted a second time.
                                    if (dbHandler.getCountPublicMsgByid(data.getString("msgid")) == 0)
                                        dbHandler.insertRow(message1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    }catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });
            // Shows a warning dialog with two buttons: cancel only closes it, and confirm opens a
            // support chat address through an ACTION_VIEW intent before closing.
            socket.on("you_are_block", onYouAreBlock = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(InsertNameActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("مسدودی حساب")
                                        .setContentText("متاسفانه شما تخلف داشتید و از طرف ناظر بلاک شدید. در صورتی که فکر میکنید اشتباهی رخ داده با پشتیبانی ارتباط بگیرید")
                                        .setCancelText("باشه")
                                        .setConfirmText("پشتیبانی تلگرام")
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // No app able to handle this intent throws
                                                // ActivityNotFoundException, which this click
                                                // handler does not catch.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support"));
                                                startActivity(intent);
                                                sDialog.cancel();
                                            }
                                        });
                                sweetAlertDialog.show();

                            }

                        });
                    } catch (NullPointerException e) {

                    }

                }
            });
            // Shows a warning dialog that has only a cancel button; nothing else changes, and the
            // socket stays as it is.
            socket.on("no_more", onNoMore = new Emitter.Listener() {

                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(InsertNameActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("امکان اتصال نیست")
                                        .setContentText("ظرفیت چت روم تکمیل است. برای پایین نیامدن سرعت چت جیم در حال حاضر امکان ورود ندارید. لطفا چند دقیقه دیگر مجددا امتحان نمایید.")
                                        .setCancelText("باشه")
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                            }
                                        });
                                sweetAlertDialog.show();

                            }

                        });
                    }catch (NullPointerException e){

                    }


                }
            });
            // Shows a plain dialog with a title and text only; an exception while building or
            // showing it is printed and the handler ends.
            socket.on("block_nazer2", onBlockNazer2 = new Emitter.Listener() {

                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                try {

                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(InsertNameActivity.this)
                                            .setTitleText("مسدودی حساب")
                                            .setContentText("متاسفانه شما تخلف داشتید و از طرف ناظر بلاک شدید. در صورتی که فکر میکنید اشتباهی رخ داده با پشتیبانی ارتباط بگیرید");
                                    sweetAlertDialog.show();

                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                        });
                    }catch (NullPointerException e){

                    }


                }
            });
            // Rebuilds the local user list from the full array of online users, but only while
            // Config.clss is 1, which onResume sets.
            socket.on("online_users", onOnlineUsers = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Because the handler sets clss to 2 after opening MainActivity2,
                                // a second online_users event does not clear the database again or
                                // open another MainActivity2 until onResume sets 1 once more.
                                if (Config.clss == 1){
                                    // clearDataBase runs before the array is parsed, so the user
                                    // rows are rebuilt from this event alone.
                                    dbHandler.clearDataBase();
                                    JSONArray data = (JSONArray) args[0];

                                    try {
                                        for(int i=0; i<data.length(); i++) {
                                            user = new User();

                                            user.setUserName(data.getJSONObject(i).getString("nikname"));
                                            user.setGender(data.getJSONObject(i).getString("gender"));
                                            user.setAge(data.getJSONObject(i).getString("age"));
                                            user.setCity(data.getJSONObject(i).getString("city"));
                                            user.setServerId(data.getJSONObject(i).getString("userid"));
                                            user.setNodeId(data.getJSONObject(i).getString("nodeid"));
                                            user.setPiclink(data.getJSONObject(i).getString("piclink"));
                                            user.setPremium(data.getJSONObject(i).getString("premium"));

                                        // The local user is skipped; every other user is inserted
                                        // when no row for its id exists and updated otherwise. For
                                        // example, an array of three users that includes the local
                                        // one writes two rows.
                                        if (!user.getServerId().equals(Config.loadId(InsertNameActivity.this))) {
                                            if (dbHandler.getCountUserByUserId(user.getServerId()) < 1)
                                                dbHandler.insertRow(user);
                                            else
                                                dbHandler.updateUser(user);
                                        }
                                        }
                                        // A JSONException part-way through the array jumps to the
                                        // catch, so MainActivity2 is not opened, clss stays 1 and
                                        // both buttons stay disabled.
                                        Intent intent = new Intent(InsertNameActivity.this, MainActivity2.class);
                                        startActivity(intent);
                                        Config.clss = 2;
                                        btn.setEnabled(true);
                                        ivPro.setEnabled(true);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }
                }
            });
            // Stores messages missed while offline, each as received (sender "1", status "3", no
            // likes), and adds a conversation row for each sender.
            socket.on("get_offline_messages2", onGetOfflineMessages2 = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray data = (JSONArray) args[0];

                                try {
                                    for(int i=0; i<data.length(); i++) {
                                        Message message = new Message();

                                        message.setMsgId(data.getJSONObject(i).getString("massageid"));

                                        message.setUserId(data.getJSONObject(i).getString("sender"));

                                        message.setSender("1");

                                        message.setStatus("3");

                                        message.setRefID(data.getJSONObject(i).getString("reply_id"));
                                        message.setMessage(data.getJSONObject(i).getString("message"));
                                        // server sends seconds, stored as milliseconds
                                        long time = Long.parseLong(data.getJSONObject(i).getString("time1")) * 1000;
                                        message.setTime1("" + time);
                                        message.setType1(data.getJSONObject(i).getString("type1"));
                                        message.setLike1("0");

                                        // Only ids numerically above the last stored id are
                                        // inserted; with a last id of 120, messages 118 and 120
                                        // are skipped and 121 is stored.
                                        if (Long.parseLong(message.getMsgId()) > Long.parseLong(dbHandler.getLastMsgId()))
                                            dbHandler.insertRow(message);

                                        // The conversation row defaults to a fixed name and
                                        // default picture, and is overwritten with the stored
                                        // user's id, name and picture when that lookup returns
                                        // without throwing.
                                        Pv pv = new Pv();
                                        User user = new User();
                                        user.setServerId(message.getUserId());
                                        user.setUserName("ناشناس");
                                        user.setPiclink("http://media-host.example/profilepic/p22.jpg");
                                        pv.setUserId(user.getServerId());
                                        pv.setName(user.getUserName());
                                        pv.setPicLink(user.getPiclink());
                                        // Any exception from the lookup, such as an unknown
                                        // sender, is ignored and the default values are kept.
                                        try {
                                            User newUser = dbHandler.getUserByUserId(message.getUserId());
                                            pv.setUserId(newUser.getServerId());
                                            pv.setName(newUser.getUserName());
                                            pv.setPicLink(newUser.getPiclink());
                                        }catch (Exception e){

                                        }
                                        // The conversation row is added even when the message
                                        // itself was skipped as old; only a row for the local
                                        // user's own id is suppressed.
                                        if (!pv.getUserId().equals(Config.loadId(InsertNameActivity.this)))
                                        dbHandler.insertRowPv(pv);

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });
            // Handles one private message: senders present in the block list are ignored, and the
            // message is not inserted twice when it matches the newest stored message.
            socket.on("message_recive", onMessageRecive = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) args[0];
                                try {
                                    // getCountOfBlockUserId counts block-list rows for the sender,
                                    // so any count of 1 or more drops the message entirely,
                                    // including its conversation row and toast.
                                    if (dbHandler.getCountOfBlockUserId(data.getString("sender")) < 1) {
                                        Message message1 = new Message();
                                        ArrayList<Message> massageArrayList = dbHandler.get10LastMassage();
                                        // Only the first element of get10LastMassage is compared,
                                        // so the check drops a repeat of the message at the head
                                        // of that list, not a repeat of any earlier one.
                                        if (!(massageArrayList.size() > 0 && massageArrayList.get(0).getMsgId().equals(data.getString("msgid")))) {

                                            message1.setMsgId(data.getString("msgid"));
                                            message1.setRandom(data.getString("random"));
                                            message1.setUserId(data.getString("sender"));
                                            // An echo of the local user's own message is stored
                                            // with sender "0", status "1" and the receiver as
                                            // userId, so the message is filed under the other
                                            // party's conversation, just like incoming ones.
                                            if (data.getString("sender").equals(Config.loadId(InsertNameActivity.this))) {
                                                message1.setSender("0");
                                                message1.setStatus("1");
                                                message1.setUserId(data.getString("reciver"));

                                            } else {
                                                // Incoming messages use sender "1" and status "3",
                                                // the same values as the offline and seed messages
                                                // above.
                                                message1.setSender("1");
                                                message1.setStatus("3");
                                                message1.setUserId(data.getString("sender"));

                                            }

                                            message1.setRefID(data.getString("refid"));
                                            message1.setMessage(data.getString("txt"));

                                            message1.setTime1(data.getString("time1"));
                                            message1.setType1(data.getString("type1"));
                                            message1.setLike1("0");
                                            dbHandler.insertRow(message1);


                                            // The conversation row starts with the same fixed name
                                            // and default picture as in the offline handler and is
                                            // overwritten from the stored user when
                                            // getUserByUserId succeeds.
                                            Pv pv = new Pv();
                                            User user = new User();
                                            user.setServerId(message1.getUserId());
                                            user.setUserName("ناشناس");
                                            user.setPiclink("http://media-host.example/profilepic/p22.jpg");
                                            pv.setUserId(user.getServerId());
                                            pv.setName(user.getUserName());
                                            pv.setPicLink(user.getPiclink());
                                            // The toast is built inside this try, so it appears
                                            // only when the sender is found in the local user
                                            // table; a failed lookup skips the toast silently.
                                            try {
                                                User newUser = dbHandler.getUserByUserId(message1.getUserId());
                                                pv.setUserId(newUser.getServerId());
                                                pv.setName(newUser.getUserName());
                                                pv.setPicLink(newUser.getPiclink());


                                                // The toast appears only for users who are neither
                                                // Config.pvUserId nor the local user.
                                                if (!Config.pvUserId.equals(newUser.getServerId()) && !newUser.getServerId().equals(Config.loadId(InsertNameActivity.this))) {
                                                    // A custom toast layout shows the sender's picture,
                                                    // with R.drawable.user as a placeholder until
                                                    // Picasso loads the link, plus the name and message
                                                    // text, pinned to the top of the screen.
                                                    LayoutInflater inflater = getLayoutInflater();
                                                    View layout = inflater.inflate(R.layout.toast,
                                                            (ViewGroup) findViewById(R.id.toast_layout_root));

                                                    CircleImageView image = layout.findViewById(R.id.image);
                                                    image.setImageResource(R.drawable.user);
                                                    Picasso.with(InsertNameActivity.this).load(newUser.getPiclink()).into(image);

                                                    TextView text = layout.findViewById(R.id.text);
                                                    text.setText(newUser.getUserName() + " : " + data.getString("txt"));

                                                    Toast toast = new Toast(getApplicationContext());
                                                    toast.setGravity(Gravity.TOP, 0, 0);

                                                    toast.setDuration(Toast.LENGTH_LONG);
                                                    toast.setView(layout);
                                                    toast.show();
                                                }


                                            } catch (Exception e) {

                                            }
                                            if (!pv.getUserId().equals(Config.loadId(InsertNameActivity.this)))
                                                dbHandler.insertRowPv(pv);

                                        }


                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });
            // Marks messages as read: when the local user is the receiver, updateAllMassageStatus
            // is called with the sender's id.
            socket.on("all_message_readed2", onAllMessageReaded2 = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) args[0];

                                try {
                                    // Events addressed to another receiver are ignored, so only
                                    // conversations with the local user are updated.
                                    if (data.getString("reciver").equals(Config.loadId(InsertNameActivity.this))) {
                                        dbHandler.updateAllMassageStatus(data.getString("sender"));

                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });
            // Copies the like1 value sent by the server onto the stored message with that msgid;
            // any exception is printed and the event is dropped.
            socket.on("one_message_liked2", onOneMessageLiked2 = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) args[0];

                                try {
                                    dbHandler.updateMassageLike1(data.getString("msgid"), data.getString("like1"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });

            // Adds or refreshes a single user who joined, but only once clss is not 1, so it
            // cannot write to the table while an online_users rebuild is still pending.
            socket.on("new_user_connected", onNewUserConnected = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) args[0];
                                if (Config.clss != 1) {

                                    try {

                                    user = new User();

                                    user.setUserName(data.getString("username"));
                                    user.setGender(data.getString("gender"));
                                    user.setAge(data.getString("age"));
                                    user.setCity(data.getString("city"));
                                    user.setServerId(data.getString("userid"));
                                    user.setNodeId(data.getString("nodeid"));
                                    user.setPiclink(data.getString("piclink"));
                                    user.setPremium(data.getString("premium"));
                                    if (!user.getServerId().equals(Config.loadId(InsertNameActivity.this))) {
                                        if (dbHandler.getCountUserByUserId(user.getServerId()) < 1)
                                            dbHandler.insertRow(user);
                                        else
                                            dbHandler.updateUser(user);
                                    }

                                    // The node id of Config.pvUserId is cached whenever that user
                                    // reconnects, even if the user is the local one and therefore
                                    // not stored.
                                    if (Config.pvUserId.equals(user.getServerId()))
                                        Config.pvNodeId = user.getNodeId();
                                    } catch (JSONException e)    {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
                    } catch (NullPointerException e) {

                        Log.d("Taaag","bbb");
                    }

                }
            });
            // Removes the user with the received userid from the local database through
            // deleteRowByUserId.
            socket.on("new_user_disconnected", onNewUserDisconnected = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) args[0];


                                try {

                                    String result = data.getString("userid");

                                    dbHandler.deleteRowByUserId(result);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });
            // Applies the score reply: the raw score is divided by 60 with integer division, then
            // shown, saved and used to choose the badge image; the user type and premium flag are
            // saved as well.
            socket.on("user_score2", onUserScore2 = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) args[0];
                                try {

                                    String result = data.getString("score");

                                    // NAZER stores user_type parsed as a long, so a non-numeric
                                    // value throws NumberFormatException, which the JSONException
                                    // catch below does not handle.
                                    Config.saveLong(InsertNameActivity.this, "NAZER", Long.parseLong(data.getString("user_type")));

                                    // Integer division drops the remainder: a raw score of 330059
                                    // gives 5500.
                                    tvScore.setText("امتیاز شما " + Integer.parseInt(result) / 60);
                                    Config.save(InsertNameActivity.this, "SCORE", "" + Integer.parseInt(result) / 60);
                                    Config.save(InsertNameActivity.this, "PREMIUM", "" + data.getString("premium"));
                                    // Three tiers: below 5000 is king13, 20000 and above is
                                    // king11, and 5000 to 19999 is king12. For example, 5500 gives
                                    // king12.
                                    if (Integer.parseInt(result) / 60 < 5000)
                                        ivScore.setImageResource(R.drawable.king13);
                                    else if (Integer.parseInt(result) / 60 >= 20000)
                                        ivScore.setImageResource(R.drawable.king11);
                                    else if (Integer.parseInt(result) / 60 >= 5000)
                                        ivScore.setImageResource(R.drawable.king12);

                                    // Re-enables the buttons locked in onCreate and by the send
                                    // button.
                                    btn.setEnabled(true);
                                    ivPro.setEnabled(true);

                                    // Asks for offline messages newer than the last stored id; if
                                    // getLastMsgId throws, for example with no stored messages,
                                    // the request is skipped and only logged.
                                    try {
                                        getOffLineMassages(dbHandler.getLastMsgId());
                                    }catch (Exception e){
                                        Log.e("Get All Message Offline", "no massage exist");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });
            // Shows and saves the score exactly as received, without the division by 60 that
            // user_score2 applies, so SCORE holds whichever of the two events arrived last.
            socket.on("get_score2", onGetScore2 = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) args[0];
                                try {

                                    String result = data.getString("score");
                                    Config.save(InsertNameActivity.this, "SCORE", result);
                                    tvScore.setText(result + " امتیاز");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });
            // Removes every user listed in the array; a JSONException stops the loop, and users
            // after the bad entry stay stored.
            socket.on("offline_users", onOfflineUsers = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray data = (JSONArray) args[0];

                                try {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject obj = data.getJSONObject(i);
                                        dbHandler.deleteRowByUserId(obj.getString("userid"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });
            // The first argument is converted to a string and used directly as the user id to
            // delete.
            socket.on("new_user_kill_app", onNewUserKillApp = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        InsertNameActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Prepending "" turns whatever object arrives, such as a
                                    // number or a string, into its string form; a missing argument
                                    // throws and is printed by the catch below.
                                    String result = "" + args[0];

                                    dbHandler.deleteRowByUserId(result);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag","bbb");
                    }

                }
            });
        }catch (Exception e){

        }


    }
    @Override
    protected void onDestroy() {
        // The socket is shared with later instances and other screens, so only this instance's
        // listeners are removed.
        socket.off("connect_success", onConnectSuccess);
        socket.off("message_recive_public", onMessageRecivePublic);
        socket.off("you_are_block", onYouAreBlock);
        socket.off("no_more", onNoMore);
        socket.off("block_nazer2", onBlockNazer2);
        socket.off("online_users", onOnlineUsers);
        socket.off("get_offline_messages2", onGetOfflineMessages2);
        socket.off("message_recive", onMessageRecive);
        socket.off("all_message_readed2", onAllMessageReaded2);
        socket.off("one_message_liked2", onOneMessageLiked2);
        socket.off("new_user_connected", onNewUserConnected);
        socket.off("new_user_disconnected", onNewUserDisconnected);
        socket.off("user_score2", onUserScore2);
        socket.off("get_score2", onGetScore2);
        socket.off("offline_users", onOfflineUsers);
        socket.off("new_user_kill_app", onNewUserKillApp);
        super.onDestroy();
    }
    /**
     * onResume runs after onCreate and each time the screen returns to the front, so the score is
     * requested again every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Setting clss to 1 lets the next online_users event rebuild the user table and open
        // MainActivity2 again.
        Config.clss = 1;
        // Reloads the profile picture, so a picture changed in InfoActivity shows when the user
        // returns here.
        Picasso.with(this).load(Config.loadPicLink(InsertNameActivity.this)).into(ivPro);
        getScore();


    }

    /**
     * Builds the user_connected payload from the saved profile values.
     */
    void SendUser(){
        JSONObject data = new JSONObject();
        try {
            data.put("username", Config.loadUserName(this));
            data.put("gender", Config.loadSex(this));
            data.put("premium", Config.loadPremium(this));

            // Age and city are sent as "0" when the user hid them (AGE2 / CITY2 "0"). city2 always
            // carries the real city.
            if (Config.loadAge2(this).equals("0"))
                data.put("age", "0");
            else
                data.put("age", Config.loadAge(this));
            if (Config.loadCity2(this).equals("0"))
                data.put("city", "0");
            else
                data.put("city", Config.loadCity(this));
            data.put("city2", Config.loadCity(this));
            data.put("userid", Config.loadId(this));
            data.put("piclink", Config.loadPicLink(this));
            // user_connected is emitted only from the send button in the shown code.
            socket.emit("user_connected", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Emits user_score with the local id; the handlers for user_score2 and get_score2 above are
     * where score values are applied.
     */
    void getScore(){
        JSONObject data = new JSONObject();
        try {
            data.put("userid", Config.loadId(this));
            socket.emit("user_score", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the newest stored message id so the request can cover only later messages; the
     * get_offline_messages2 handler also checks ids before inserting.
     */
    void getOffLineMassages(String lastid){
        JSONObject data = new JSONObject();
        try {
            data.put("userid", Config.loadId(this));
            data.put("massageid", lastid);
            socket.emit("get_offline_messages", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the messaging token and local id to Config.setToken through ServerRequest; both the
     * response and the error callback are empty, so a failed upload is not retried.
     */
    private void setTokenInServer(String mToken) {
        ServerRequest.getInstance(InsertNameActivity.this, Config.setToken,
                        new ServerRequest.ResponseResult() {

                            @Override
                            public void onServerResponse(String response) {

                            }

                            @Override
                            public void onServerError() {

                            }
                        },

                        new Pair<>("token", mToken),
                        new Pair<>("id", Config.loadId(InsertNameActivity.this)))

                .execute();
    }

    /**
     * Only a success listener is attached, so when no token is obtained, setTokenInServer is not
     * called and nothing is reported.
     */
    private void getToken() {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        setTokenInServer(newToken);

                    }
                });

    }
    /**
     * Notification channels exist only from Android 8 (API 26), so older versions skip this.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "FirebaseNotifyChannel";
            String description = "This is channel recive notif channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Creating a channel whose id already exists does not add a second one, so running
            // this on every onCreate keeps a single channel with id CHANNEL_ID.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);


        }
    }
    /**
     * Subscribes to the chatgym messaging topic; the completion listener is empty, so success and
     * failure are handled the same way.
     */
    private void registerToChatRoom() {
        FirebaseMessaging.getInstance().subscribeToTopic("chatgym")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }

    /**
     * onComplete fires on both success and failure, so the toast appears whether or not the
     * subscription succeeded.
     */
    private void registerToAllApps() {
        FirebaseMessaging.getInstance().subscribeToTopic("allapps")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        Toast.makeText(InsertNameActivity.this, "register_all", Toast.LENGTH_SHORT).show();

                    }
                });
    }
    /**
     * HINT3 "0" shows the rating dialog instead of leaving; any other value uses the
     * press-back-twice-to-exit rule.
     */
    @Override
    public void onBackPressed() {

        if (Config.loadHint3(this).equals("0"))
            showDialogRate();
        else {
            // A second press within 2000 ms exits: HINT3 is incremented, the socket is
            // disconnected and the activity finishes.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                // Values stored by the rating dialogs are "6" or "-1"; "6" becomes "7", and "-1"
                // becomes "0", so after the later button a following back press shows the rating
                // dialog again.
                Config.save(this, "HINT3", (Integer.parseInt(Config.loadHint3(this)) + 1) + "");
                socket.disconnect();
                finish();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج دوباره بک را بزنید", Toast.LENGTH_SHORT).show();

            // Clears the flag 2000 ms after the first press, so a press after that window starts
            // the count over.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Set by the first back press and cleared by the delayed Runnable in onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Shows the full-width star dialog on a transparent background; each star and button either
     * leads to the text dialog or ends this activity.
     */
    public void showDialogRate() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final TextView tvSubject = (TextView) dialog.findViewById(R.id.tv_subject);
        final TextView tvThanks = (TextView) dialog.findViewById(R.id.tv_thanks);
        final TextView tv1 = (TextView) dialog.findViewById(R.id.tv1);
        final LinearLayout ll1 = (LinearLayout) dialog.findViewById(R.id.li1);
        final Button btn = (Button) dialog.findViewById(R.id.btn);
        final Button btnNazar = (Button) dialog.findViewById(R.id.btn_nazar);
        final ImageView iv1 = (ImageView) dialog.findViewById(R.id.iv1);
        final ImageView iv2 = (ImageView) dialog.findViewById(R.id.iv2);
        final ImageView iv3 = (ImageView) dialog.findViewById(R.id.iv3);
        final ImageView iv4 = (ImageView) dialog.findViewById(R.id.iv4);
        final ImageView iv5 = (ImageView) dialog.findViewById(R.id.iv5);

        // Stars one to three set HINT3 to "6", so back no longer shows this dialog, and open the
        // text dialog with the star count.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.save(InsertNameActivity.this,"HINT3","6");
                showDialogRateText(1);

            }
        });
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.save(InsertNameActivity.this,"HINT3","6");
                showDialogRateText(2);
            }
        });
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.save(InsertNameActivity.this,"HINT3","6");
                showDialogRateText(3);
            }
        });
        // Stars four and five send the user to the app store, set HINT3 to "6", disconnect the
        // shared socket and finish.
        iv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    launchMarket();
                    Config.save(InsertNameActivity.this, "HINT3", "6");
                    InsertNameActivity.socket.disconnect();
                    finish();

            }
        });
        iv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    launchMarket();
                    Config.save(InsertNameActivity.this, "HINT3", "6");
                    InsertNameActivity.socket.disconnect();
                    finish();

            }
        });


        // HINT3 "-1" finishes the activity without disconnecting the socket; the next exit through
        // the double-back path turns it back to "0".
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Config.save(InsertNameActivity.this, "HINT3", "-1");
                finish();
            }
        });


        // Opens the store and finishes without changing HINT3, so the dialog shows again on the
        // next back press.
        btnNazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchMarket();
                finish();


            }
        });
        dialog.show();

    }
    /**
     * The star value chosen in showDialogRate is sent with the request from either button; the
     * typed text is kept only in the local RATETEXT setting.
     */
    public void showDialogRateText(final int star) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rate_text);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final Button btn = (Button) dialog.findViewById(R.id.btn);
        final Button btn2 = (Button) dialog.findViewById(R.id.btn2);
        final MaterialEditText et = (MaterialEditText) dialog.findViewById(R.id.et_wheight2);

        // Saves the text, sends only the star count to Config.sendRate, then disconnects and
        // finishes without waiting; the thank-you toast appears only if the response arrives.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RATETEXT is written before the request, so the text is kept even if sending
                // fails.
                Config.save(InsertNameActivity.this, "RATETEXT", et.getText().toString());
                try {
                    // Any exception while building or starting the request is ignored, and the
                    // disconnect and finish below still run.
                    ServerRequest.getInstance(InsertNameActivity.this, Config.sendRate,
                                    new ServerRequest.ResponseResult() {

                                        @Override
                                        public void onServerResponse(final String response) {
                                            if (InsertNameActivity.this == null)
                                                return;
                                            InsertNameActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {

                                                        Toast.makeText(InsertNameActivity.this, "با تشکر از نظرتون", Toast.LENGTH_SHORT).show();

                                                    } catch (Exception ex) {

                                                    }
                                                }
                                            });

                                        }

                                        @Override
                                        public void onServerError() {

                                        }
                                    },
                                    new Pair<>("star", star + ""))

                            .execute();
                } catch (Exception ex) {

                }
                // Disconnecting the shared static socket ends the chat session for every screen
                // that uses it.
                InsertNameActivity.socket.disconnect();
                InsertNameActivity.this.finish();

            }
        });
        // Finishes and disconnects first, then saves the text and sends the star count together
        // with the saved phone number, read through the static instance context.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertNameActivity.socket.disconnect();
                InsertNameActivity.this.finish();
                // The activity has already been asked to finish, but the save and the request are
                // still made.
                Config.save(InsertNameActivity.this, "RATETEXT", et.getText().toString());
                try {
                    ServerRequest.getInstance(InsertNameActivity.this, Config.sendRate,
                                    new ServerRequest.ResponseResult() {

                                        @Override
                                        public void onServerResponse(final String response) {
                                            if (InsertNameActivity.this == null)
                                                return;
                                            InsertNameActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {

                                                        Toast.makeText(InsertNameActivity.this, "با تشکر از نظرتون", Toast.LENGTH_SHORT).show();

                                                    } catch (Exception ex) {

                                                    }
                                                }
                                            });

                                        }

                                        @Override
                                        public void onServerError() {

                                        }
                                    },
                                    new Pair<>("star", star + ""),
                                    new Pair<>("phone", Config.loadPhone(InsertNameActivity.instance)))

                            .execute();
                } catch (Exception ex) {

                }

            }
        });

        dialog.show();

    }
    /**
     * Opens the rating page of the store named in Config.market, then finishes; a value matching
     * none of the three known names shows the toast and just finishes.
     */
    private void launchMarket() {
        Toast.makeText(InsertNameActivity.instance, "لطفا با ۵ ستاره از ما حمایت کن. تا بهتر از این بشیم", Toast.LENGTH_LONG).show();
        try {
            // google opens the web store page for this package; the other two names open their
            // store apps through their own URI schemes.
            if (Config.market.equals("google")) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            } else if (Config.market.equals("myket")) {
                Intent rateIntent = new Intent();
                rateIntent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("myket://comment?id=com.valretia.chatjim"));
                startActivity(rateIntent);
            }else if (Config.market.equals("bazar")) {
                // This intent is bound to one store package, so the store app not being installed
                // throws ActivityNotFoundException.
                Intent rateIntent = new Intent(Intent.ACTION_EDIT);
                rateIntent.setData(Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName()));
                rateIntent.setPackage("com.farsitel.bazaar");
                startActivity(rateIntent);
            }

            // Reached only when the chosen intent started without throwing.
            finish();
        } catch (ActivityNotFoundException e) {
            // Any store intent that no installed app can handle falls back to the web store page
            // for this package, then finishes the same way.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
            finish();
        }
    }

}
