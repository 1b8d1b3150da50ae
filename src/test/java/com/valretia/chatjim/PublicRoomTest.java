/*
 * Tests the public chat room tab, with the app as one user and other users driven directly over
 * their own server connections. The helper sheet opens a message's bottom sheet and taps an item
 * chosen by its id. The tests show that item 1 starts a reply, 2 opens a direct chat, 3 copies the
 * text, 4 reports the sender, 5 warns and 6 blocks. say makes another user post and returns the
 * server's echo of that post, whose msgid lets a later post quote it. Each test starts a fresh app
 * process and disconnects all users at the end.
 */
package com.valretia.chatjim;

import static com.valretia.chatjim.AppDriver.enterRoom;
import static com.valretia.chatjim.ChatUser.online;
import static com.valretia.chatjim.ChatUser.signIn;
import static com.valretia.chatjim.AppDriver.waitForDialog;
import static com.valretia.chatjim.MainTabsTest.row;
import static com.valretia.chatjim.MainTabsTest.tab;
import static com.valretia.chatjim.MainTabsTest.text;
import static com.valretia.chatjim.MainTabsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;

import de.mrapp.android.bottomsheet.BottomSheet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The public room: sending, receiving with reply quotes, the message sheet, and a moderator's warn and block. */
@RunWith(RobolectricTestRunner.class)
public class PublicRoomTest {

    @Before
    public void start() {
        AppDriver.startProcess();
    }

    @After
    public void leaveRoom() {
        ChatUser.leaveAll();
    }

    /** Taps a message and picks an item of its sheet by the item's id. */
    static void sheet(View message, int item) {
        message.performClick();
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        // the sheet takes no taps while it slides in
        shadowOf(Looper.getMainLooper()).idle();
        endAnimations(sheet.getWindow().getDecorView());
        GridView grid = sheet.getGridView();
        ListAdapter items = grid.getAdapter();
        // Items are matched by the id each position carries, not by position, so the callers' ids
        // stay valid whatever order the sheet lists them in.
        for (int i = 0; i < items.getCount(); i++) {
            if (sheet.getId(i) == item) {
                grid.performItemClick(null, i, i);
                // Any animation started by the pick is ended too before returning.
                endAnimations(sheet.getWindow().getDecorView());
                return;
            }
        }
        // An id that no position carries fails the test instead of doing nothing.
        throw new AssertionError("no item " + item);
    }

    /** Robolectric draws no frames, so a sliding sheet is ended as its animation would end. */
    static void endAnimations(View view) {
        // The recursion clears every view in the tree, since any child may hold its own animation.
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static JSONObject say(ChatUser user, String txt, String refid) throws Exception {
        user.emit("message_send_public", "sender", user.name, "userid", user.id, "txt", txt, "refid", refid);
        // Waiting for the user's own copy of the broadcast ensures the server has assigned a msgid
        // before the caller goes on; a refid of "-1" marks a post that quotes nothing.
        return user.waitFor("message_recive_public", (JSONObject m) -> m.optString("txt").equals(txt));
    }

    @Test
    public void twoUsersSeeEachOthersMessagesWithReplyQuotesCopyReportAndChat() throws Exception {
        ChatUser me = signIn("گوینده");
        ChatUser other = online("شنونده");
        MainActivity2 main = enterRoom();
        View room = tab(main, R.id.navigation_public).getView();
        EditText input = room.findViewById(R.id.emojicon_edit_text);
        // The reply bar has no id of its own, so it is reached as the parent of its close button.
        View replyBar = (View) room.findViewById(R.id.iv_close_reply).getParent();

        say(other, "سلام همه", "-1");
        View hers = row(room, R.id.rv, R.id.tv_message, "سلام همه");
        assertEquals(other.name, text(hers, R.id.tv_sender_name));
        // The quote block stays hidden for a message that quotes nothing.
        assertEquals(View.GONE, hers.findViewById(R.id.li_reply).getVisibility());

        sheet(hers, 1);
        assertEquals(other.name, text(replyBar, R.id.tv_reply_name));
        input.setText(" سلام ");
        // The spaces around the text are trimmed before sending, as the received txt shows.
        room.findViewById(R.id.btn_send).performClick();
        JSONObject mine = other.waitFor("message_recive_public", (JSONObject m) -> m.optString("userid").equals(me.id));
        assertEquals("سلام", mine.getString("txt"));
        assertEquals(me.name, mine.getString("sender"));
        View sent = row(room, R.id.rv, R.id.tv_message, "سلام");
        // My own messages hide the sender name.
        assertEquals(View.GONE, sent.findViewById(R.id.tv_sender_name).getVisibility());
        assertEquals("سلام همه", text(sent, R.id.tv_reply_massege));
        // Sending clears the reply target, so the bar hides again.
        assertEquals(View.GONE, replyBar.getVisibility());

        // Quoting my message by its msgid makes the new post show my name and text in its quote
        // block.
        say(other, "خوبی؟", mine.getString("msgid"));
        View reply = row(room, R.id.rv, R.id.tv_message, "خوبی؟");
        assertEquals(View.VISIBLE, reply.findViewById(R.id.li_reply).getVisibility());
        assertEquals(me.name, text(reply, R.id.tv_reply_name));
        assertEquals("سلام", text(reply, R.id.tv_reply_massege));

        sheet(reply, 3);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("خوبی؟", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sheet(reply, 4);
        // The report reaches the server as report_user, with me as userid1 and the sender as
        // userid2.
        AppDriver.waitFor("the report", () -> AppDriver.serverLog().contains("event report_user {userid1=" + me.id + ", userid2=" + other.id + "}"));

        // Tapping a sender's name opens a direct chat with that sender, the same as sheet item 2
        // below.
        reply.findViewById(R.id.tv_sender_name).performClick();
        SendMessagesActivity chat = AppDriver.next(main, SendMessagesActivity.class);
        assertEquals(other.id, chat.getIntent().getStringExtra("userid"));
        assertEquals(other.name, chat.getIntent().getStringExtra("username"));
        sheet(reply, 2);
        assertEquals(other.id, AppDriver.next(main, SendMessagesActivity.class).getIntent().getStringExtra("userid"));

        // Text of only spaces is refused with a toast, since nothing is left after trimming.
        input.setText("   ");
        room.findViewById(R.id.btn_send).performClick();
        assertEquals("پیام خالی است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRoomShownAgainShowsEachMessageOnce() throws Exception {
        signIn("دوباره");
        ChatUser other = online("پرحرف");
        MainActivity2 main = enterRoom();
        tab(main, R.id.navigation_public);
        // The room is taken as shown a second time, and each later post must still appear in it
        // only once.
        View room = MainTabsTest.again(main);
        say(other, "یک", "-1");
        say(other, "دو", "-1");
        // Waiting for the second post's row ensures the first one has been handled, so a duplicate
        // would already be in the list.
        row(room, R.id.rv, R.id.tv_message, "دو");
        assertEquals(1, Collections.frequency(texts(room.findViewById(R.id.rv), R.id.tv_message), "یک"));
    }

    @Test
    public void moderatorWarnsAndBlocksASender() throws Exception {
        ChatUser me = signIn("ناظر عمومی");
        // The previous value is kept so the finally block can put it back, even if it was unset.
        String moderators = System.getProperty("chatjim.standin.moderators");
        try {
            // My phone is listed in the moderators property before the other user joins and the
            // room opens.
            System.setProperty("chatjim.standin.moderators", me.phone);
            ChatUser rude = online("بدزبان");
            MainActivity2 main = enterRoom();
            View room = tab(main, R.id.navigation_public).getView();
            say(rude, "ناسزا", "-1");
            View bad = row(room, R.id.rv, R.id.tv_message, "ناسزا");

            sheet(bad, 5);
            // The warning reaches the sender as tazakor_nazer2, with me as userid1.
            rude.waitFor("tazakor_nazer2", (JSONObject warning) -> warning.optString("userid1").equals(me.id));
            assertEquals("تذکر داده شد", ShadowToast.getTextOfLatestToast());
            sheet(bad, 6);
            // Blocking asks for confirmation in a dialog, which is found by its title.
            waitForDialog("مسدودی کاربر").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            rude.waitFor("block_nazer2", (JSONObject block) -> block.optString("userid2").equals(rude.id));
            // The room view is still shown after the block.
            assertTrue(main.findViewById(R.id.content).isShown());
        } finally {
            AppDriver.restore("chatjim.standin.moderators", moderators);
        }
    }
}
