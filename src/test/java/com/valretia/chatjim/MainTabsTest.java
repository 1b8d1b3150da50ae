/*
 * Drives MainActivity2 and its bottom tabs against the chat server through ChatUser clients. The
 * static helpers do the shared work. tab selects a menu item and waits until the content fragment
 * is resumed. rows, texts and row read RecyclerView rows once AppDriver.laidOut has laid them out.
 * again detaches and reattaches the shown fragment to rebuild its view, and listening counts
 * socket handlers, so a test can prove that a rebuilt view added no second handler. Tests change
 * system properties and the static Config fields and put them back in finally blocks, because
 * every test in the run shares them.
 */
package com.valretia.chatjim;

import static com.valretia.chatjim.AppDriver.enterRoom;
import static com.valretia.chatjim.ChatUser.online;
import static com.valretia.chatjim.ChatUser.signIn;
import static com.valretia.chatjim.AppDriver.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.menu.UserFragment;
import com.valretia.chatjim.menu.direct.PvListFragment;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;
import com.valretia.chatjim.menu.nearby.getNewestNearBy.GetNearByFragment;
import com.valretia.chatjim.menu.onlineusers.OnlineUsersFragment;
import com.valretia.chatjim.menu.public_chat.PublicRoomFragment;
import com.valretia.chatjim.profile.MyProFileActivity;
import com.valretia.chatjim.profile.ScoreActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** MainActivity2 with its tabs: online users, conversations, near-by, public room, user menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void start() {
        AppDriver.startProcess();
    }

    @After
    public void leaveRoom() {
        ChatUser.leaveAll();
    }

    /** Opens a bottom tab as a tap does and returns the fragment it shows. */
    static Fragment tab(MainActivity2 main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Both checks are needed: the fragment can be found before it is resumed, when its view
        // may not yet be ready.
        AppDriver.waitFor("the tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.content).isResumed());
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The rows a list shows, laid out on a tall screen. */
    static List<View> rows(RecyclerView list) {
        // Only children the RecyclerView has laid out are returned, which is why layout happens
        // first; rows outside the laid-out area are missing.
        AppDriver.laidOut(list);
        List<View> rows = new ArrayList<>();
        // For a vertical list the child order is top to bottom, which texts relies on.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of one view of every row, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** Waits for the row whose view id shows the text. */
    static View row(View screen, int listId, int id, String text) {
        RecyclerView list = screen.findViewById(listId);
        // Rows and texts are read again after the wait, both in layout order, so the index of the
        // text picks the matching row; if the same text appears twice, the first row is taken.
        AppDriver.waitFor("a row " + text, () -> texts(list, id).contains(text));
        return rows(list).get(texts(list, id).indexOf(text));
    }

    /** The shown tab's view made again, as when a tab comes back from the back stack; its premium users come again. */
    static View again(MainActivity2 main) {
        // Detach then attach with commitNow destroys and remakes the fragment's view at once,
        // while the fragment instance stays the same.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        main.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        // Only tabs with a premium strip have rv_horizental; for the others the wait is skipped.
        RecyclerView strip = shown.getView().findViewById(R.id.rv_horizental);
        if (strip != null) {
            // The new view starts with some adapter, and a replaced adapter shows the premium
            // users were fetched again.
            RecyclerView.Adapter<?> first = strip.getAdapter();
            AppDriver.waitFor("the premium users", () -> strip.getAdapter() != first);
        }
        return shown.getView();
    }

    static int premiums(View tab) {
        return ((RecyclerView) tab.findViewById(R.id.rv_horizental)).getAdapter().getItemCount();
    }

    /**
     * The count comes from the static socket, so a handler registered twice shows up as 2.
     */
    static int listening(String event) {
        return InsertNameActivity.socket.listeners(event).size();
    }

    /** A finger held on the view until its long press, then lifted. */
    static void hold(View view) {
        // The finger goes down at time 0 and the main looper idles for 1 s, past the long-press
        // timeout, before it lifts at 1000 ms; the last idle runs the handlers posted on lifting.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void premium(ChatUser user) throws Exception {
        // Each user gets its own purchase token for the gold_1 item, which makes it appear in the
        // premium strips.
        ChatUser.post("buy_eshterak.php", "id", user.id, "sku", "gold_1", "token", "token-" + user.id);
    }

    @Test
    public void tabsOptionsMenuModeratorWarningAndBackLeavingTheRoom() throws Exception {
        ChatUser me = signIn("مرکزی");
        ChatUser star = ChatUser.register("طلایی");
        premium(star);
        ChatUser other = online("همسایه");
        ChatUser moderator = ChatUser.register("ناظر اصلی");
        // Kept so the finally block below can restore it.
        String moderators = System.getProperty("chatjim.standin.moderators");
        MainActivity2 main = enterRoom();

        // The room opens on the online tab, so the content fragment at this point is that tab.
        View online = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        row(online, R.id.recycler1, R.id.tv_username, other.name);
        row(online, R.id.rv_horizental, R.id.tv_username, star.name);
        // Counts taken before the rebuild; afterwards the strip must hold as many users and no
        // extra arrival handler may exist.
        int premiums = premiums(online), listening = listening("new_user_connected");
        assertEquals(premiums, premiums(again(main)));
        assertEquals(listening, listening("new_user_connected"));
        assertTrue(tab(main, R.id.navigation_pv) instanceof PvListFragment);
        // The app's own welcome conversation is the row waited for in the conversation list.
        row(main.findViewById(R.id.content), R.id.recycler1, R.id.tv_name, "چت جیم");
        // A rebuilt conversation list must not add a second message handler.
        listening = listening("message_recive");
        row(again(main), R.id.recycler1, R.id.tv_name, "چت جیم");
        assertEquals(listening, listening("message_recive"));
        View nearBy = tab(main, R.id.navigation_nearby).getView();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof GetNearByFragment);
        row(nearBy, R.id.rv_openorder, R.id.tv_username, other.name);
        row(nearBy, R.id.rv_horizental, R.id.tv_username, star.name);
        premiums = premiums(nearBy);
        nearBy = again(main);
        row(nearBy, R.id.rv_openorder, R.id.tv_username, other.name);
        assertEquals(premiums, premiums(nearBy));
        assertTrue(tab(main, R.id.navigation_public) instanceof PublicRoomFragment);
        // The public room hides the bottom navigation; back shows it again and stays in the room.
        assertFalse(main.findViewById(R.id.navigation).isShown());
        main.onBackPressed();
        assertTrue(main.findViewById(R.id.navigation).isShown());
        assertTrue(tab(main, R.id.navigation_setting) instanceof UserFragment);
        main.onBackPressed();
        assertTrue(tab(main, R.id.navigation_online) instanceof OnlineUsersFragment);

        // Items 0 and 1 open activities, compared by class name; items 2 and 3 open links,
        // compared by data string.
        int[] items = {0, 1, 2, 3};
        String[] opens = {MyProFileActivity.class.getName(), ScoreActivity.class.getName(),
                "https://instagram.com/example_channel?igshid=119hhk9zk64qa", "https://t.me/example_support"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i], i < 2 ? started.getComponent().getClassName() : started.getDataString());
        }

        try {
            System.setProperty("chatjim.standin.moderators", moderator.phone);
            moderator.connect();
            ChatUser.others.add(moderator);
            // The warning event names the moderator as userid1 and me as userid2, and its dialog
            // must appear for me.
            moderator.emit("tazakor_nazer", "userid1", moderator.id, "userid2", me.id);
            waitForDialog("تذکر").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        } finally {
            AppDriver.restore("chatjim.standin.moderators", moderators);
        }

        // Back from the online tab leaves the room: the other client gets the departure with my id
        // and the activity finishes.
        main.onBackPressed();
        other.waitFor("new_user_disconnected", (JSONObject left) -> left.optString("userid").equals(me.id));
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlineListFollowsTheRoomOpensChatsAndReports() throws Exception {
        ChatUser me = signIn("حاضر");
        ChatUser first = online("اولی");
        MainActivity2 main = enterRoom();
        View online = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        RecyclerView list = online.findViewById(R.id.recycler1);
        row(online, R.id.recycler1, R.id.tv_username, first.name);

        ChatUser second = online("دومی");
        row(online, R.id.recycler1, R.id.tv_username, second.name);
        // The second user announces its own leaving by id, and its row must go.
        second.emit("user_disconnect", "userid", second.id);
        AppDriver.waitFor("the second to leave", () -> !texts(list, R.id.tv_username).contains(second.name));
        // Closing the first user's socket removes it as well, without any leaving event being
        // emitted.
        first.disconnect();
        AppDriver.waitFor("the first's app to close", () -> !texts(list, R.id.tv_username).contains(first.name));

        ChatUser third = online("سومی");
        // A tap opens a chat with that user's id and the online coin type.
        row(online, R.id.recycler1, R.id.tv_username, third.name).performClick();
        SendMessagesActivity chat = AppDriver.next(main, SendMessagesActivity.class);
        assertEquals(third.id, chat.getIntent().getStringExtra("userid"));
        assertEquals(Config.coinOnline, chat.getIntent().getStringExtra("type"));

        // A long press opens a dialog whose confirm button sends report_user with my id and the
        // reported id, and starts no screen.
        hold(row(online, R.id.recycler1, R.id.tv_username, third.name));
        waitForDialog("توجه").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        AppDriver.waitFor("the report", () -> AppDriver.serverLog().contains("event report_user {userid1=" + me.id + ", userid2=" + third.id + "}"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void moderatorWarnsAndBlocksFromTheOnlineList() throws Exception {
        ChatUser me = signIn("نگهبان");
        String moderators = System.getProperty("chatjim.standin.moderators");
        try {
            System.setProperty("chatjim.standin.moderators", me.phone);
            ChatUser rude = online("بی ادب");
            MainActivity2 main = enterRoom();
            View online = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();

            row(online, R.id.recycler1, R.id.tv_username, rude.name).performLongClick();
            // In the moderator dialog the cancel button sends a warning, which reaches the user as
            // tazakor_nazer2.
            waitForDialog("توجه").getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
            rude.waitFor("tazakor_nazer2", (JSONObject warning) -> warning.optString("userid1").equals(me.id));

            row(online, R.id.recycler1, R.id.tv_username, rude.name).performLongClick();
            // The confirm button leads to a second dialog whose confirm sends the block, seen as
            // block_nazer2.
            waitForDialog("توجه").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            waitForDialog("مسدودی کاربر").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            rude.waitFor("block_nazer2", (JSONObject block) -> block.optString("userid2").equals(rude.id));
        } finally {
            AppDriver.restore("chatjim.standin.moderators", moderators);
        }
    }

    @Test
    public void conversationsListEachPartnerOnceNewestFirstWithUnreadCounts() throws Exception {
        ChatUser me = signIn("خواننده");
        ChatUser early = online("زودتر");
        ChatUser late = online("دیرتر");
        // both write while I am away, in the same second (offline messages carry whole seconds)
        while (System.currentTimeMillis() % 1000 > 300) {
            Thread.sleep(10);
        }
        // The loop above waits until the millisecond part of the clock is at most 300; for
        // example, at x.450 s it sleeps into the next second's first 300 ms, leaving about 700 ms
        // for both sends to fall in one whole second.
        early.emit("message_send", "sender", early.id, "reciver", me.id, "refid", "-1", "txt", "یک", "random", 5, "type1", "0");
        late.emit("message_send", "sender", late.id, "reciver", me.id, "refid", "-1", "txt", "دو", "random", 6, "type1", "0");
        // Waiting for the later message's echo makes sure both messages are on the server before
        // the room opens.
        late.waitFor("message_recive", (JSONObject echo) -> echo.optString("txt").equals("دو"));

        MainActivity2 main = enterRoom();
        View pv = tab(main, R.id.navigation_pv).getView();
        RecyclerView list = pv.findViewById(R.id.recycler1);
        // Three rows are expected: two partners plus the welcome conversation; compared as sets,
        // since messages sent in the same second have no fixed order.
        AppDriver.waitFor("three conversations", () -> texts(list, R.id.tv_name).size() >= 3);
        assertEquals(new HashSet<>(java.util.Arrays.asList("یک", "دو", Config.firstMessage)),
                new HashSet<>(texts(list, R.id.tv_last_massage)));
        assertEquals(3, texts(list, R.id.tv_last_massage).size());

        // A newer message from the early partner moves its row to the top, so the order becomes
        // that message, the later partner's message, then the welcome.
        early.emit("message_send", "sender", early.id, "reciver", me.id, "refid", "-1", "txt", "سه", "random", 7, "type1", "0");
        row(pv, R.id.recycler1, R.id.tv_last_massage, "سه");
        assertEquals(java.util.Arrays.asList("سه", "دو", Config.firstMessage), texts(list, R.id.tv_last_massage));
        // Both partners show the same placeholder name, while the welcome conversation shows the
        // app's name.
        assertEquals(java.util.Arrays.asList("ناشناس", "ناشناس", "چت جیم"), texts(list, R.id.tv_name));
        assertEquals(java.util.Arrays.asList("2", "1", "1"), texts(list, R.id.tv_unread_massage));
    }

    @Test
    public void nearByListPages() throws Exception {
        ChatUser me = signIn("جستجوگر");
        // One user more than Config.limit is registered, so that a second page exists.
        for (int i = 0; i < Config.limit + 1; i++) {
            ChatUser.register("نزدیک " + i);
        }
        MainActivity2 main = enterRoom();
        View nearBy = tab(main, R.id.navigation_nearby).getView();
        RecyclerView list = nearBy.findViewById(R.id.rv_openorder);
        AppDriver.waitFor("the first page", () -> list.getAdapter().getItemCount() == Config.limit);

        // A bounded 480x400 size lets the list scroll, and the large scroll reaches its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        list.scrollBy(0, 100000);
        String pages = Config.getNearBy;
        try {
            // The page url now points at a page the server lacks; the small scroll starts the
            // load, the loading view appears and then goes once the request fails.
            Config.getNearBy = pages.replace("get_near_by", "get_near_by_gone"); // the server has no such page
            list.smoothScrollBy(0, 1);
            View loading = nearBy.findViewById(R.id.pb_loading);
            assertTrue(loading.isShown());
            AppDriver.waitFor("the failed page", () -> !loading.isShown());
        } finally {
            // Restored so the next load asks the real page.
            Config.getNearBy = pages;
        }
        list.scrollBy(0, 100000); // the user scrolls to the end again
        list.smoothScrollBy(0, 1);
        // After a failed page, loading must happen again; the request carries offset equal to
        // Config.limit.
        AppDriver.waitFor("the second page", () -> list.getAdapter().getItemCount() > Config.limit);
        assertTrue(AppDriver.serverLog().contains("offset=" + Config.limit));
        List<String> names = texts(list, R.id.tv_username);
        // No user may appear on both pages, so every shown name is unique.
        assertEquals(names.size(), new HashSet<>(names).size());
    }
}
