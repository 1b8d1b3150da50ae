/*
 * Drives the direct chat screen end to end under Robolectric. setUp starts the app process through
 * AppDriver, signs in one ChatUser, brings a second one online and then enters the room, and
 * tearDown makes every user leave. Each test opens SendMessagesActivity and acts on it through the
 * small helpers: typing into the edit text, long-press sheets, swipes taken from the list's
 * ItemTouchHelper callbacks, and the top options dialog. It then checks three places: the bubbles
 * the RecyclerView binds, the socket events the partner emits or receives, and the server log or
 * InsertNameActivity.dbHandler. Results arrive asynchronously, so checks that follow an
 * AppDriver.waitFor or partner.waitFor rely on that wait having passed.
 */
package com.valretia.chatjim.menu.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valretia.chatjim.AppDriver;
import com.valretia.chatjim.ChatUser;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.MainActivity2;
import com.valretia.chatjim.R;
import com.valretia.chatjim.classes.Message;
import com.valretia.chatjim.classes.Pv;

import de.mrapp.android.bottomsheet.BottomSheet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** A direct chat between the app's user (signed in, in the chat room) and a partner on another phone. */
@RunWith(RobolectricTestRunner.class)
public class DirectChatTest {

    /**
     * Used only by partnerSends to make each message's random tag; the wait matches echoes by this
     * tag, so two equal tags in one test could match the wrong echo.
     */
    private static final Random RANDOM = new Random();

    /**
     * Set fresh in setUp for every test; me is the receiver whose id each partner event addresses.
     */
    private ChatUser me;
    private ChatUser partner;
    /**
     * The room screen from AppDriver.enterRoom; only anUnknownSendersNameIsLookedUp reads it, as
     * the context for its own Intent.
     */
    private MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        // The process is started before any ChatUser call, and the room is entered last, once both
        // users exist.
        AppDriver.startProcess();
        me = ChatUser.signIn("سارا");
        partner = ChatUser.online("مینا");
        main = AppDriver.enterRoom();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so no user stays signed in for
        // the next setUp.
        ChatUser.leaveAll();
    }

    /** As a tap on the partner in the online users list opens the chat. */
    private SendMessagesActivity openChat() {
        // Config.coinOnline goes to AppDriver.openChat as the chat type;
        // anUnknownSendersNameIsLookedUp builds its Intent with Config.coinPremium instead.
        return AppDriver.openChat(partner, Config.coinOnline);
    }

    /**
     * Sets the text without pressing send; the first test relies on this alone making the partner
     * receive is_typping2.
     */
    private static void type(SendMessagesActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.emojicon_edit_text)).setText(text);
    }

    private static RecyclerView list(SendMessagesActivity chat) {
        // The list is fetched through AppDriver.laidOut on every call, before bubble and swipe
        // look rows up by position; RecyclerView.findViewHolderForAdapterPosition returns null for
        // a position with no attached holder.
        return AppDriver.laidOut(chat.findViewById(R.id.rv));
    }

    private static int count(SendMessagesActivity chat) {
        // Counts the adapter's items, not the rows on screen.
        return list(chat).getAdapter().getItemCount();
    }

    private static View bubble(SendMessagesActivity chat, int position) {
        // A position with no bound holder makes this throw a NullPointerException instead of
        // returning a view.
        return list(chat).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View bubble, int id) {
        // Converted to String so the Persian texts compare with equals.
        return ((TextView) bubble.findViewById(id)).getText().toString();
    }

    private static int statusIcon(SendMessagesActivity chat, int position) {
        // Gives the drawable resource id the status icon was created from, or 0 while the icon is
        // not VISIBLE, so callers compare against R.drawable.time, check and check2; in the first
        // test a sent bubble goes time, then check, then check2 after the partner's read event.
        ImageView status = bubble(chat, position).findViewById(R.id.iv_status);
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }

    private static boolean liked(SendMessagesActivity chat, int position) {
        // INVISIBLE and GONE both count as not liked.
        return bubble(chat, position).findViewById(R.id.iv_like).getVisibility() == View.VISIBLE;
    }

    /** Long press on a bubble and a choice in its menu (1 reply, 2 like, 3 copy, 4 delete). */
    private static void menu(SendMessagesActivity chat, int position, int item) {
        // The long press must open the BottomSheet, because choose takes whatever dialog was shown
        // last.
        bubble(chat, position).performLongClick();
        choose(item);
    }

    /** A choice in the sheet that a bubble opened. */
    private static void choose(int item) {
        // A ClassCastException here means the last dialog shown was not a BottomSheet.
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle(); // the sheet lays out (it sizes its hide animation then)
        // sheet.indexOf turns the item number into its grid position; the number itself is passed
        // as the item id.
        sheet.getGridView().performItemClick(null, sheet.indexOf(item), item);
    }

    /** A finished swipe on a bubble, as the list's ItemTouchHelper reports it: LEFT likes, RIGHT replies. */
    private static void swipe(SendMessagesActivity chat, int position, int direction) throws Exception {
        // ItemTouchHelper attaches itself to a RecyclerView as an item decoration, so the
        // decorations are searched for it; each one is cast, so any decoration of another type
        // would fail here.
        RecyclerView rv = list(chat);
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            // The callback is a private field of ItemTouchHelper, so it is read by reflection.
            Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            ItemTouchHelper.SimpleCallback swipe = (ItemTouchHelper.SimpleCallback) callback.get(rv.getItemDecorationAt(i));
            // The match is exact: a callback that allows both LEFT and RIGHT on this row equals
            // neither value, and nothing is swiped.
            if (swipe.getSwipeDirs(rv, rv.findViewHolderForAdapterPosition(position)) == direction) {
                swipe.onSwiped(rv.findViewHolderForAdapterPosition(position), direction);
            }
        }
    }

    /** The options menu at the top of the chat (1 block, 2 delete chat, 3 report). */
    private static void option(SendMessagesActivity chat, int item) {
        // The options icon must open an AlertDialog; the item number serves as both list position
        // and id.
        chat.findViewById(R.id.iv_options).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Turning spn_unit GONE is what the wait takes as the sign that the choice has been
        // handled.
        AppDriver.waitFor("option chosen", () -> chat.findViewById(R.id.spn_unit).getVisibility() == View.GONE);
    }

    private JSONObject partnerSends(String txt, String refid) throws Exception {
        // 100000 + nextInt(900000) spans 100000 to 999999, always six digits; for example, nextInt
        // returning 23456 gives "123456".
        String random = "" + (100000 + RANDOM.nextInt(900000));
        // refid is the msgid of the quoted message, or "-1" in every call here that quotes
        // nothing; nodeid and type1 stay fixed for each message.
        partner.emit("message_send", "sender", partner.id, "sender_name", partner.name, "reciver", me.id,
                "nodeid", "1", "refid", refid, "txt", txt, "random", random, "type1", "0");
        // Waits for the partner's own message_recive with the same random tag and returns it, so
        // callers can read its msgid; it does not wait for the chat screen to show the message.
        return partner.waitFor("message_recive", (JSONObject m) -> random.equals(m.optString("random")));
    }

    /** How many times the server logged that request (e.g. "POST send_first_direct2.php") with that field. */
    private static int logged(String request, String field) {
        // Counts lines that start with the request plus " {" and contain the field right after "{"
        // or a space and right before "," or "}": "POST x {id=7, a=1}" counts for "id=7", but
        // "id=70" or "userid=7" do not.
        int n = 0;
        for (String line : AppDriver.serverLog().split("\n")) {
            if (line.startsWith(request + " {") && line.matches(".*[{ ]" + field + "[,}].*")) {
                n++;
            }
        }
        return n;
    }

    private static boolean hasConversation(String userId) {
        // Scans every record that getAllPvs returns and stops at the first one whose getUserId
        // equals userId; an empty table gives false.
        for (Pv pv : InsertNameActivity.dbHandler.getAllPvs()) {
            if (pv.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messagesBothWaysWithReadReceiptsLikesRepliesAndTyping() throws Exception {
        SendMessagesActivity chat = openChat();
        type(chat, "سلام");
        // Typing alone must reach the partner as is_typping2 from me, before anything is sent.
        partner.waitFor("is_typping2", (JSONObject t) -> me.id.equals(t.optString("sender")));
        chat.findViewById(R.id.iv_send).performClick();
        JSONObject mine = partner.waitFor("message_recive", (JSONObject m) -> "سلام".equals(m.optString("txt")));
        // The first message to this partner posts send_first_direct2.php exactly once; the last
        // line of the test checks that the count stays at one.
        assertEquals(1, logged("POST send_first_direct2.php", "id=" + me.id));
        AppDriver.waitFor("one check", () -> statusIcon(chat, 0) == R.drawable.check);

        partner.emit("all_message_readed_new", "sender", partner.id, "reciver", me.id, "nodeid", "1"); // the partner opens the chat
        AppDriver.waitFor("two checks", () -> statusIcon(chat, 0) == R.drawable.check2);
        // like1 "1" on my message's msgid must show the like icon on bubble 0.
        partner.emit("one_message_liked_new", "msgid", mine.getString("msgid"), "reciver", me.id, "like1", "1");
        AppDriver.waitFor("liked by the partner", () -> liked(chat, 0));

        partner.emit("is_typping_new", "sender", partner.id, "reciver", me.id);
        AppDriver.waitFor("typing", () -> "در حال تایپ".equals(((TextView) chat.findViewById(R.id.tv_status)).getText().toString()));
        // The partner's message quotes mine through refid, so bubble 1 shows my text as its quote.
        JSONObject theirs = partnerSends("سلام، خوبی؟", mine.getString("msgid"));
        AppDriver.waitFor("reply shown", () -> count(chat) == 2);
        assertEquals("سلام", text(bubble(chat, 1), R.id.tv_reply_massege));
        // With the chat open, the app sends the read event for the incoming message back, and
        // stores that message with status "4".
        partner.waitFor("one_message_readed_new2", (JSONObject r) -> theirs.optString("msgid").equals(r.optString("msgid")));
        assertEquals("4", InsertNameActivity.dbHandler.getMassageByMsgId(theirs.getString("msgid")).getStatus());

        // The partner must see this swipe as one_message_liked2 with like1 "1".
        swipe(chat, 1, ItemTouchHelper.LEFT);
        partner.waitFor("one_message_liked2", (JSONObject l) -> "1".equals(l.optString("like1")));
        // Reply on bubble 1 makes the next send carry that bubble's msgid as refid, as the check
        // on reply shows.
        menu(chat, 1, 1);
        type(chat, "خوبم");
        chat.findViewById(R.id.iv_send).performClick();
        // Right after the click, before any echo, the new bubble shows the time icon and the send
        // button stays enabled.
        assertEquals(R.drawable.time, statusIcon(chat, 2));
        assertTrue(chat.findViewById(R.id.iv_send).isEnabled());
        JSONObject reply = partner.waitFor("message_recive", (JSONObject m) -> "خوبم".equals(m.optString("txt")));
        assertEquals(theirs.getString("msgid"), reply.getString("refid"));
        AppDriver.waitFor("one check", () -> statusIcon(chat, 2) == R.drawable.check);
        // A single message's read event moves only that bubble to two checks.
        partner.emit("one_message_readed_new", "msgid", reply.getString("msgid"), "reciver", me.id, "sender", partner.id);
        AppDriver.waitFor("two checks", () -> statusIcon(chat, 2) == R.drawable.check2);
        // Still one post after a second sent message.
        assertEquals(1, logged("POST send_first_direct2.php", "id=" + me.id));
    }

    @Test
    public void menuAndSwipeLikeReplyCopyDeleteAMessageAndTheOptionsDeleteTheChat() throws Exception {
        SendMessagesActivity chat = openChat();
        // first keeps its msgid so that the like echo can be matched to it.
        JSONObject first = partnerSends("یک", "-1");
        partnerSends("دو", "-1");
        AppDriver.waitFor("both shown", () -> count(chat) == 2);

        // Menu item 2 on bubble 0 must reach the partner as one_message_liked2 carrying first's
        // msgid, and show the like icon.
        menu(chat, 0, 2);
        partner.waitFor("one_message_liked2", (JSONObject l) -> first.optString("msgid").equals(l.optString("msgid")));
        AppDriver.waitFor("liked", () -> liked(chat, 0));
        // The swipe fills the static reply bar of SendMessagesActivity with bubble 1's text;
        // closing the bar puts the static refid back to "-1".
        swipe(chat, 1, ItemTouchHelper.RIGHT);
        assertEquals(View.VISIBLE, SendMessagesActivity.liReply.getVisibility());
        assertEquals("دو", SendMessagesActivity.tvReplyMassage.getText().toString());
        chat.findViewById(R.id.iv_close_reply).performClick();
        assertEquals("-1", SendMessagesActivity.refid);

        menu(chat, 1, 3);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the bubble's text as the first item of the primary clip.
        assertEquals("دو", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Delete removes both the bubble and its stored row, leaving one of the two.
        menu(chat, 1, 4);
        assertEquals(1, count(chat));
        assertEquals(1, InsertNameActivity.dbHandler.getAllMessagesByUserName(partner.id).size());

        // Deleting the chat waits for the SweetAlert confirm button; after it, the screen
        // finishes, no messages with the partner remain, and no record for the partner is left.
        option(chat, 2);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(chat.isFinishing());
        assertEquals(0, InsertNameActivity.dbHandler.getAllMessagesByUserName(partner.id).size());
        assertFalse(hasConversation(partner.id));
    }

    @Test
    public void blockedPartnersMessagesStayAwayUntilUnblockedAndAReportIsSent() throws Exception {
        SendMessagesActivity chat = openChat();
        // Blocking disables the input and shows the block icon.
        option(chat, 1);
        AppDriver.waitFor("blocked", () -> chat.findViewById(R.id.iv_block).isShown());
        assertFalse(chat.findViewById(R.id.emojicon_edit_text).isEnabled());
        // partnerSends still returns while blocked, since it waits only for the partner's own
        // echo; the list must then stay empty.
        partnerSends("هستی؟", "-1");
        partnerSends("جواب بده", "-1");
        assertEquals(0, count(chat));

        // Tapping the block icon and confirming unblocks the partner.
        chat.findViewById(R.id.iv_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppDriver.waitFor("unblocked", () -> chat.findViewById(R.id.emojicon_edit_text).isEnabled());
        assertFalse(chat.findViewById(R.id.iv_block).isShown());
        partnerSends("حالا؟", "-1");
        // Only the message sent after unblocking shows, so the count is 1, not 3.
        AppDriver.waitFor("delivered again", () -> count(chat) == 1);

        option(chat, 3);
        // The report must appear exactly once in the server log as a report_user event with the
        // partner in userid2.
        AppDriver.waitFor("report", () -> logged("event report_user", "userid2=" + partner.id) == 1);
    }

    @Test
    public void anUnknownSendersNameIsLookedUp() throws Exception {
        // user_disconnect must remove the partner's user row before the message, so it comes from
        // a sender the app has no row for.
        partner.emit("user_disconnect", "userid", partner.id);
        AppDriver.waitFor("partner left", () -> InsertNameActivity.dbHandler.getCountUserByUserId(partner.id) == 0);
        partnerSends("منو یادته؟", "-1");
        // The stored record for this sender takes the placeholder name asserted below.
        AppDriver.waitFor("conversation", () -> hasConversation(partner.id));
        assertEquals("ناشناس", InsertNameActivity.dbHandler.getPvByUserId(partner.id).getName());

        // as its row in the conversations list opens it (its placeholder picture left out: no test contacts example hosts)
        Config.pvUserId = partner.id;
        // Config.pvUserId is set before the activity is built, and the extras carry the same
        // placeholder values, with Config.coinPremium as the type.
        SendMessagesActivity chat = Robolectric.buildActivity(SendMessagesActivity.class, new Intent(main, SendMessagesActivity.class)
                .putExtra("userid", partner.id).putExtra("username", "ناشناس").putExtra("gender", "unknow")
                .putExtra("age", "unknow").putExtra("city", "unknow").putExtra("piclink", "0")
                .putExtra("type", "" + Config.coinPremium)).setup().get();
        // The screen replaces the placeholder with the real name both in its title and in the
        // stored record, and shows the one message received earlier.
        AppDriver.waitFor("name looked up", () -> partner.name.equals(((TextView) chat.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals(partner.name, InsertNameActivity.dbHandler.getPvByUserId(partner.id).getName());
        assertEquals(1, count(chat));
    }

    @Test
    public void emptyAndOverlongMessagesShowTheirToastsAndSendNothing() {
        SendMessagesActivity chat = openChat();
        // Text made only of spaces counts as empty.
        type(chat, "   ");
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals("پیام خالی است", ShadowToast.getTextOfLatestToast());
        // A new char[501] holds 501 '\0' chars, and all of them are replaced with one letter, so
        // the text is 501 characters long.
        type(chat, new String(new char[501]).replace('\0', 'آ'));
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals("پیام خیلی طولانی است. حداکثر ساز مجاز ۵۰۰ کارکتر", ShadowToast.getTextOfLatestToast());
        AppDriver.waitFor("idle", () -> true);
        assertEquals(0, count(chat));
        // Neither attempt posted send_first_direct2.php.
        assertEquals(0, logged("POST send_first_direct2.php", "id=" + me.id));
    }

    @Test
    public void aChatMadeAgainReadsEachMessageOnce() throws Exception {
        SendMessagesActivity turned = openChat();
        turned.recreate(); // as on turning the phone
        // The old instance counts as destroyed once recreate has finished.
        AppDriver.waitFor("the chat made again", turned::isDestroyed);
        JSONObject first = partnerSends("یک", "-1");
        JSONObject second = partnerSends("دو", "-1");
        // Once the second message's read event has arrived, the first message must have exactly
        // one read event in partner.received, not one for each instance of the screen.
        partner.waitFor("one_message_readed_new2", (JSONObject r) -> second.optString("msgid").equals(r.optString("msgid")));
        assertEquals(1, partner.received.stream().filter(e -> e[0].equals("one_message_readed_new2")
                && first.optString("msgid").equals(((JSONObject) e[1]).optString("msgid"))).count());
    }

    @Test
    public void aPictureThatCannotBeReadIsNotSent() {
        SendMessagesActivity chat = openChat();
        // A path with no file behind it must add no bubble.
        chat.sendImg(new File("no-such-picture.jpg").getAbsolutePath());
        assertEquals(0, count(chat));
    }

    /**
     * Builds a Message with fixed sender, status, like and time values, so an adapter can bind it
     * without the database.
     */
    private static Message message(String msgid, String txt, String refid) {
        Message m = new Message();
        m.setMsgId(msgid);
        m.setMessage(txt);
        m.setRefID(refid);
        m.setSender("1");
        m.setStatus("3");
        m.setLike1("0");
        m.setTime1("0");
        return m;
    }

    @Test
    public void bubblesOfTheListAdapterShowNoOldQuoteAndGoWhenDeleted() {
        SendMessagesActivity chat = openChat();
        // Message 2 quotes message 1, and message 3 quotes "9", which is not in the list.
        List<Message> messages = new ArrayList<>(Arrays.asList(message("1", "\uD83D\uDE0D", "-1"),
                message("2", "سلام", "1"), message("3", "خوبی؟", "9")));
        // A separate adapter over this list, not the chat's own, so the chat's messages play no
        // part.
        ModelAdapterMessageDirect1 adapter = new ModelAdapterMessageDirect1(chat, messages, partner.name);
        ModelAdapterMessageDirect1.Viewholder holder = adapter.onCreateViewHolder(list(chat), 0);
        // Binding position 1 shows the quoted emoji; binding the same holder again to position 2
        // must clear the quote rather than keep the old one.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("\uD83D\uDE0D", text(holder.itemView, R.id.tv_reply_massege));
        adapter.onBindViewHolder(holder, 2); // quotes a message not loaded
        assertEquals("", text(holder.itemView, R.id.tv_reply_massege));

        // A plain click on a bubble of this adapter opens the sheet, and choice 4 deletes, leaving
        // two of the three messages.
        holder.itemView.performClick();
        choose(4);
        assertEquals(2, adapter.getItemCount());
    }
}
