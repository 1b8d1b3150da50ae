/*
 * Drives InsertNameActivity, the home screen, and its move into MainActivity2 against the chat
 * server that ChatUser and AppDriver talk to. Tests sign in a user and let other ChatUser clients
 * emit socket events. They then check what home shows, what it stores through
 * InsertNameActivity.dbHandler, and what reaches the other clients. InsertNameActivity.socket is
 * static and shared by the screens, so restart drops its listeners and disconnects it instead of
 * making a new one. ChatUser.leaveAll runs after every test, whether it passed or failed.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Home (InsertNameActivity): score, welcome message, offline messages, entering the room, rating, refusals. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void start() {
        AppDriver.startProcess();
    }

    @After
    public void leaveRoom() {
        ChatUser.leaveAll();
    }

    /** A later start of the app: the socket keeps its connection but the earlier screens no longer listen. */
    private static void restart() {
        // off() without arguments removes the listeners of every event, which is what stops the
        // earlier screens from reacting.
        InsertNameActivity.socket.off();
        InsertNameActivity.socket.disconnect();
    }

    @Test
    public void homeShowsScoreAndWelcomeOnceFetchesOfflineMessagesAndEntersTheRoom() throws Exception {
        ChatUser me = ChatUser.signIn("میهمان");
        ChatUser other = ChatUser.online("نامه نویس");
        // one direct message I sent from elsewhere (raw score 60 = 1 point), and one written to me while away
        other.emit("message_send", "sender", me.id, "reciver", other.id, "refid", "-1", "txt", "قبلی", "random", 1, "type1", "0");
        // This message is addressed to me while no home screen is open; waiting for its echo below
        // makes sure the server has it before home starts.
        other.emit("message_send", "sender", other.id, "reciver", me.id, "refid", "-1", "txt", "کجایی؟", "random", 2, "type1", "0");
        other.waitFor("message_recive", (JSONObject m) -> m.optString("txt").equals("کجایی؟"));

        InsertNameActivity home = AppDriver.home();
        // The raw score 60 turns into 1 point, shown in the label with the king13 icon; loadScore
        // shows that the value is also saved.
        assertEquals("امتیاز شما 1", ((TextView) home.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(R.drawable.king13, shadowOf(((ImageView) home.findViewById(R.id.iv_score)).getDrawable()).getCreatedFromResId());
        assertEquals("1", Config.loadScore(home));
        // Offline messages arrive some time after home opens, so the test waits for the row rather
        // than reading it at once.
        AppDriver.waitFor("the offline message", () -> InsertNameActivity.dbHandler.getAllMessagesByUserName(other.id).size() == 1);
        Message offline = InsertNameActivity.dbHandler.getAllMessagesByUserName(other.id).get(0);
        assertEquals("کجایی؟", offline.getMessage1());
        // Counted once here and counted again after the restart, where a second start must not add
        // a second row.
        assertEquals(1, InsertNameActivity.dbHandler.getCountPublicMsgByid("445"));
        // The first message from user "1" carries my sign-in name.
        assertTrue(InsertNameActivity.dbHandler.getAllMessagesByUserName("1").get(0).getMessage1().contains(me.name));

        // a later start keeps the single welcome message; entering announces my shown age and city
        restart();
        // Both keys of each pair get the same value, so the announced age is 20 and the city 10
        // whichever key the room reads.
        for (String key : new String[]{"AGE", "AGE2"}) {
            Config.save(home, key, "20");
        }
        for (String key : new String[]{"CITY", "CITY2"}) {
            Config.save(home, key, "10");
        }
        MainActivity2 main = AppDriver.enterRoom();
        // Waits on the other client for the arrival event that carries my id.
        JSONObject entered = other.waitFor("new_user_connected", (JSONObject u) -> u.optString("userid").equals(me.id));
        assertEquals("20", entered.getString("age"));
        assertEquals("10", entered.getString("city"));
        assertEquals(1, InsertNameActivity.dbHandler.getCountPublicMsgByid("445"));
        // The other user is stored from the room's user list, while my own id never gets a user
        // row.
        assertEquals(other.name, InsertNameActivity.dbHandler.getUserByUserId(other.id).getUserName());
        assertEquals(0, InsertNameActivity.dbHandler.getCountUserByUserId(me.id));
        assertTrue(main.findViewById(R.id.navigation).isShown());
    }

    /** The phone is turned on home, then in the room: each screen is built again and goes on as before. */
    @Test
    public void recreatedHomeEntersTheRoomAndTheRecreatedRoomShowsOneTab() throws Exception {
        ChatUser.signIn("چرخان");
        ActivityController<InsertNameActivity> home = Robolectric.buildActivity(InsertNameActivity.class).setup();
        // The send button is enabled only once the score has arrived, so it marks home as ready.
        AppDriver.waitFor("the score", () -> home.get().findViewById(R.id.btn_send).isEnabled());
        home.recreate();
        // After recreate the new activity must have registered its handler and the old one's must
        // be gone, leaving exactly one.
        assertEquals(1, InsertNameActivity.socket.listeners("message_recive").size()); // each event is handled once
        AppDriver.waitFor("the score again", () -> home.get().findViewById(R.id.btn_send).isEnabled());
        home.get().findViewById(R.id.btn_send).performClick();
        AppDriver.next(home.get(), MainActivity2.class);

        // A room built on its own and recreated must end with a single fragment, not a restored
        // tab plus a newly added one.
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        main.recreate();
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backAsksForARatingAndSendsTheStarsWithTheTypedText() throws Exception {
        ChatUser me = ChatUser.signIn("ستاره ده");
        InsertNameActivity home = AppDriver.home();
        home.onBackPressed();
        // Tapping iv2 gives the two stars that appear as "rate 2" in the server log below; a
        // second dialog then asks for text.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv2).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.et_wheight2)).setText("کمی کند است");
        text.findViewById(R.id.btn2).performClick();
        // The server log line joins the stars, my phone and the typed text.
        AppDriver.waitFor("the rating", () -> AppDriver.serverLog().contains("rate 2 " + me.phone + " کمی کند است"));
        assertTrue(home.isFinishing());
        assertEquals("6", Config.loadHint3(home));
    }

    @Test
    public void fullRoomBlockedAccountAndModeratorBlockShowTheirDialogs() throws Exception {
        ChatUser me = ChatUser.signIn("بی جا");
        ChatUser moderator = ChatUser.register("ناظر");
        // Both properties are saved so they can be put back in the finally block, since system
        // properties are shared by the whole process.
        String capacity = System.getProperty("chatjim.standin.capacity");
        String moderators = System.getProperty("chatjim.standin.moderators");
        try {
            // A capacity of 0 makes the room full, so the send button leads to the refusal dialog.
            System.setProperty("chatjim.standin.capacity", "0");
            InsertNameActivity home = AppDriver.home();
            home.findViewById(R.id.btn_send).performClick();
            AppDriver.waitForDialog("امکان اتصال نیست");
            // Restored at once, so that the moderator below can still connect.
            AppDriver.restore("chatjim.standin.capacity", capacity);

            // Listing the moderator's phone gives that user the right to block.
            System.setProperty("chatjim.standin.moderators", moderator.phone);
            moderator.connect();
            ChatUser.others.add(moderator);
            // The block event names the moderator as userid1 and me as userid2.
            moderator.emit("block_nazer", "userid1", moderator.id, "userid2", me.id);
            SweetAlertDialog blocked = AppDriver.waitForDialog("مسدودی حساب");
            assertEquals("متاسفانه شما تخلف داشتید و از طرف ناظر بلاک شدید. در صورتی که فکر میکنید اشتباهی رخ داده با پشتیبانی ارتباط بگیرید", blocked.getContentText());
            blocked.dismiss();

            restart();
            // A fresh home after the restart shows the block dialog again, so the block outlasts
            // the session; its confirm button opens the support link.
            InsertNameActivity again = Robolectric.buildActivity(InsertNameActivity.class).setup().get();
            AppDriver.waitForDialog("مسدودی حساب").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            assertEquals("https://t.me/example_support", shadowOf(again).getNextStartedActivity().getDataString());
        } finally {
            // Restoring a second time covers a failure before the early restore.
            AppDriver.restore("chatjim.standin.capacity", capacity);
            AppDriver.restore("chatjim.standin.moderators", moderators);
        }
    }
}
