package com.valretia.chatjim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.classes.Message;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Home (InsertNameActivity): score, welcome message, offline messages, entering the room, rating, refusals. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Second users and app sockets to take out of the room after each test. */
    static final List<ChatUser> others = new ArrayList<>();

    @Before
    public void start() {
        AppDriver.startProcess();
    }

    /** The socket of an earlier app process (socket.io keeps one per address) must not answer this one. */
    static void newProcess() {
        if (InsertNameActivity.socket != null) {
            InsertNameActivity.socket.off();
            InsertNameActivity.socket.disconnect();
        }
    }

    /** Signs the app in as a new account, with the picture link the server gives before any upload. */
    static ChatUser signIn(String name) throws Exception {
        ChatUser me = ChatUser.register(name).useInApp();
        Config.save(RuntimeEnvironment.getApplication(), "PICLINK", "0");
        return me;
    }

    @After
    public void leaveRoom() {
        leave();
    }

    static void leave() {
        for (ChatUser other : others) {
            other.disconnect();
        }
        others.clear();
        if (InsertNameActivity.socket != null) {
            InsertNameActivity.socket.disconnect();
        }
    }

    static ChatUser online(String name) throws Exception {
        ChatUser user = ChatUser.register(name);
        user.piclink = "0";
        user.connect();
        others.add(user);
        return user;
    }

    /** The launcher opens home for a signed-in user; home is shown once its score has come. */
    static InsertNameActivity home() {
        InsertNameActivity home = AppDriver.next(Robolectric.buildActivity(FCMActivity.class).setup().get(), InsertNameActivity.class);
        AppDriver.waitFor("the score", () -> home.findViewById(R.id.btn_send).isEnabled());
        return home;
    }

    /** Home's enter button: user_connected, then online_users opens MainActivity2. */
    static MainActivity2 enterRoom() {
        InsertNameActivity home = home();
        home.findViewById(R.id.btn_send).performClick();
        return AppDriver.next(home, MainActivity2.class);
    }

    static SweetAlertDialog waitForDialog(String title) {
        AppDriver.waitFor("dialog " + title, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeShowsScoreAndWelcomeOnceFetchesOfflineMessagesAndEntersTheRoom() throws Exception {
        ChatUser me = signIn("میهمان");
        ChatUser other = online("نامه نویس");
        // one direct message I sent from elsewhere (raw score 60 = 1 point), and one written to me while away
        other.emit("message_send", "sender", me.id, "reciver", other.id, "refid", "-1", "txt", "قبلی", "random", 1, "type1", "0");
        other.emit("message_send", "sender", other.id, "reciver", me.id, "refid", "-1", "txt", "کجایی؟", "random", 2, "type1", "0");
        other.waitFor("message_recive", (JSONObject m) -> m.optString("txt").equals("کجایی؟"));

        InsertNameActivity home = home();
        assertEquals("امتیاز شما 1", ((TextView) home.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(R.drawable.king13, shadowOf(((ImageView) home.findViewById(R.id.iv_score)).getDrawable()).getCreatedFromResId());
        assertEquals("1", Config.loadScore(home));
        AppDriver.waitFor("the offline message", () -> InsertNameActivity.dbHandler.getAllMessagesByUserName(other.id).size() == 1);
        Message offline = InsertNameActivity.dbHandler.getAllMessagesByUserName(other.id).get(0);
        assertEquals("کجایی؟", offline.getMessage1());
        assertEquals(1, InsertNameActivity.dbHandler.getCountPublicMsgByid("445"));
        assertTrue(InsertNameActivity.dbHandler.getAllMessagesByUserName("1").get(0).getMessage1().contains(me.name));

        // a later start keeps the single welcome message; entering announces my shown age and city
        newProcess();
        for (String key : new String[]{"AGE", "AGE2"}) {
            Config.save(home, key, "20");
        }
        for (String key : new String[]{"CITY", "CITY2"}) {
            Config.save(home, key, "10");
        }
        MainActivity2 main = enterRoom();
        JSONObject entered = other.waitFor("new_user_connected", (JSONObject u) -> u.optString("userid").equals(me.id));
        assertEquals("20", entered.getString("age"));
        assertEquals("10", entered.getString("city"));
        assertEquals(1, InsertNameActivity.dbHandler.getCountPublicMsgByid("445"));
        assertEquals(other.name, InsertNameActivity.dbHandler.getUserByUserId(other.id).getUserName());
        assertEquals(0, InsertNameActivity.dbHandler.getCountUserByUserId(me.id));
        assertTrue(main.findViewById(R.id.navigation).isShown());
    }

    @Test
    public void backAsksForARatingAndSendsTheStarsWithTheTypedText() throws Exception {
        ChatUser me = signIn("ستاره ده");
        InsertNameActivity home = home();
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv2).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.et_wheight2)).setText("کمی کند است");
        text.findViewById(R.id.btn2).performClick();
        AppDriver.waitFor("the rating", () -> AppDriver.serverLog().contains("rate 2 " + me.phone + " کمی کند است"));
        assertTrue(home.isFinishing());
        assertEquals("6", Config.loadHint3(home));
    }

    @Test
    public void fullRoomBlockedAccountAndModeratorBlockShowTheirDialogs() throws Exception {
        ChatUser me = signIn("بی جا");
        ChatUser moderator = ChatUser.register("ناظر");
        String capacity = System.getProperty("chatjim.standin.capacity");
        String moderators = System.getProperty("chatjim.standin.moderators");
        try {
            System.setProperty("chatjim.standin.capacity", "0");
            InsertNameActivity home = home();
            home.findViewById(R.id.btn_send).performClick();
            waitForDialog("امکان اتصال نیست");
            restore("chatjim.standin.capacity", capacity);

            System.setProperty("chatjim.standin.moderators", moderator.phone);
            moderator.piclink = "0";
            moderator.connect();
            others.add(moderator);
            moderator.emit("block_nazer", "userid1", moderator.id, "userid2", me.id);
            assertTrue(waitForDialog("متاسفانه شما تخلف داشتید و از طرف ناظر بلاک شدید. در صورتی که فکر میکنید اشتباهی رخ داده با پشتیبانی ارتباط بگیرید").isShowing());

            newProcess();
            InsertNameActivity again = Robolectric.buildActivity(InsertNameActivity.class).setup().get();
            waitForDialog("مسدودی حساب").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            assertEquals("https://t.me/example_support", shadowOf(again).getNextStartedActivity().getDataString());
        } finally {
            restore("chatjim.standin.capacity", capacity);
            restore("chatjim.standin.moderators", moderators);
        }
    }

    static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
