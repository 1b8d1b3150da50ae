/*
 * Tests coins, score and purchases for a signed-in user by driving the app's settings menu,
 * near-by chat and shop. Balances are then checked on the server or in local preferences. Sheets
 * are found as DialogFragments by their fragment tag and read through their dialogs, and server
 * balances are read with get_convert_info.php. The expected numbers follow from a starting balance
 * of 10 coins, as the purchase-less shop test shows: a daily grant adds 10, a near-by first
 * message costs 5, two chat points convert to 1 coin, and the first shop plan adds 100.
 */
package com.valretia.chatjim.eshterak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.AppDriver;
import com.valretia.chatjim.ChatUser;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.FCMActivity;
import com.valretia.chatjim.MainActivity2;
import com.valretia.chatjim.R;
import com.valretia.chatjim.bottom_sheet.BottomSheetBuyScore;
import com.valretia.chatjim.bottom_sheet.BottomSheetChangeScoreToCoin;
import com.valretia.chatjim.bottom_sheet.BottomSheetFreeCoin;
import com.valretia.chatjim.bottom_sheet.BottomSheetPayDirect;
import com.valretia.chatjim.bottom_sheet.BottomSheetUpdate;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;
import com.valretia.chatjim.util.IabHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Coins and the shop, for a signed-in user in the chat room, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoinsAndShopTest {

    private ChatUser me;

    @Before
    public void setUp() throws Exception {
        AppDriver.startProcess();
        // Every test runs as one new user, so balances start from the same value.
        me = ChatUser.signIn("مینا");
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }


    /**
     * The room is entered here, so callers get the main screen already switched to the settings
     * tab.
     */
    private static MainActivity2 userMenu() {
        MainActivity2 main = AppDriver.enterRoom();
        click(main, R.id.navigation_setting);
        // Polling waits until the menu rows are attached before any of them is tapped.
        AppDriver.waitFor("user menu", () -> main.findViewById(R.id.rl_free_coin) != null);
        return main;
    }

    private static DialogFragment sheet(FragmentActivity screen) {
        // The sheets in these flows are looked up under this exact tag, trailing space included.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TAG ");
    }

    private static String sheetText(FragmentActivity screen, int id) {
        // Only works while a sheet is showing; with none, sheet returns null and the call fails.
        return ((TextView) sheet(screen).getDialog().findViewById(id)).getText().toString();
    }

    private String coinsOnServer() throws Exception {
        // The reply is a one-element JSON array; stripping the outer brackets leaves the object,
        // and coin is read as a string.
        return new JSONObject(ChatUser.post("get_convert_info.php", "id", me.id).replaceAll("^\\[|]$", "")).getString("coin");
    }

    @Test
    public void userMenuRowsOpenTheirSheetsAndTheShop() {
        MainActivity2 main = userMenu();
        click(main, R.id.rl_convert);
        // The instanceof check waits for the right sheet type rather than any sheet, and each
        // sheet is dismissed or replaced before the next row is tapped.
        AppDriver.waitFor("convert sheet", () -> sheet(main) instanceof BottomSheetChangeScoreToCoin);
        sheet(main).dismiss();
        click(main, R.id.rl_make_money);
        AppDriver.waitFor("sell score sheet", () -> sheet(main) instanceof BottomSheetBuyScore);
        sheet(main).getDialog().findViewById(R.id.btn_telegram).performClick();
        // The sell-score sheet's Telegram button opens the Telegram link built from Config.tel_id.
        assertEquals("http://telegram.me/" + Config.tel_id, shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.rl_free_coin);
        AppDriver.waitFor("free coin sheet", () -> sheet(main) instanceof BottomSheetFreeCoin);
        sheet(main).dismiss();
        click(main, R.id.rl_shop);
        // The shop row opens MainActivity, the shop screen.
        AppDriver.next(main, MainActivity.class);
    }

    @Test
    public void freeCoinsOnceADay() throws Exception {
        MainActivity2 main = userMenu();
        click(main, R.id.rl_free_coin);
        // The first claim of the day grants 10 coins.
        AppDriver.waitFor("coins granted", () -> sheetText(main, R.id.tv_free_coin).startsWith("10 سکه رایگان"));
        sheet(main).getDialog().findViewById(R.id.btn_ok).performClick();
        click(main, R.id.rl_free_coin);
        // A second claim on the same day is refused in the same sheet.
        AppDriver.waitFor("refused", () -> sheetText(main, R.id.tv_free_coin).contains("گرفته اید"));
        // The 10 starting coins plus the one grant of 10 give 20, which shows the refused claim
        // added nothing.
        assertEquals("20", coinsOnServer());
    }

    /** Opens the chat with the first user of the near-by tab, as a tap on that user does. */
    private static SendMessagesActivity chatWithNearByUser(MainActivity2 main) {
        click(main, R.id.navigation_nearby);
        AppDriver.waitFor("near-by users", () -> main.findViewById(R.id.li_friend) != null);
        // Tapping the first near-by user opens a direct chat with them.
        main.findViewById(R.id.li_friend).performClick();
        return AppDriver.next(main, SendMessagesActivity.class);
    }

    private static void send(SendMessagesActivity chat, String text) {
        type(chat, R.id.emojicon_edit_text, text);
        click(chat, R.id.iv_send);
        // The input is cleared when the message goes out, so an empty box marks a sent message.
        AppDriver.waitFor("sent", () -> text(chat, R.id.emojicon_edit_text).isEmpty());
    }

    @Test
    public void scoreFromChattingIsConvertedToCoins() {
        MainActivity2 main = AppDriver.enterRoom();
        SendMessagesActivity chat = chatWithNearByUser(main);
        send(chat, "سلام");
        // The two messages give the score of 2 checked below.
        send(chat, "خوبی؟");
        chat.finish();
        click(main, R.id.navigation_setting);
        AppDriver.waitFor("user menu", () -> main.findViewById(R.id.rl_convert) != null);
        click(main, R.id.rl_convert);
        AppDriver.waitFor("score", () -> sheetText(main, R.id.tv_score).startsWith("امتیاز شما: 2"));
        // At a rate of 2 points per coin, the 2 points convert to 1 coin.
        assertEquals("هر 2 امتیاز = ۱ سکه", sheetText(main, R.id.tv_rate));
        sheet(main).getDialog().findViewById(R.id.btn).performClick();
        AppDriver.waitFor("converted", () -> sheetText(main, R.id.tv_score).startsWith("1 سکه به حساب شما اضافه شد."));
        // The converted points are removed from the local score.
        assertEquals("0", Config.loadScore(main));
    }

    @Test
    public void firstMessageWithTooFewCoinsShowsThePaySheetWhoseFreeCoinsLetItThrough() throws Exception {
        // She has spent her starting coins on two near-by chats already.
        for (int i = 0; i < 2; i++) {
            // Two near-by first messages at 5 coins each spend the 10 starting coins: 10 − 2×5 =
            // 0.
            ChatUser.post("send_first_direct2.php", "id", me.id, "id2", "1", "type", Config.coinNearBy);
        }
        SendMessagesActivity chat = chatWithNearByUser(AppDriver.enterRoom());
        type(chat, R.id.emojicon_edit_text, "سلام");
        click(chat, R.id.iv_send);
        AppDriver.waitFor("pay sheet", () -> sheet(chat) instanceof BottomSheetPayDirect);
        // The refused message stays in the input, so it can be sent once coins are added.
        assertEquals("سلام", text(chat, R.id.emojicon_edit_text));
        // The pay sheet's free-coin button leads to the free-coin sheet, whose daily grant brings
        // the balance to 10.
        sheet(chat).getDialog().findViewById(R.id.btn_free_coin).performClick();
        AppDriver.waitFor("free coins", () -> sheet(chat) instanceof BottomSheetFreeCoin
                && sheetText(chat, R.id.tv_free_coin).startsWith("10 سکه رایگان"));
        send(chat, "سلام");
        // The grant of 10 less one near-by first message of 5 leaves 5.
        assertEquals("5", coinsOnServer());
    }

    private MainActivity openShop() {
        MainActivity2 main = userMenu();
        click(main, R.id.rl_shop);
        MainActivity shop = AppDriver.next(main, MainActivity.class);
        ViewPager pager = shop.findViewById(R.id.viewPager);
        // The plans come from the server, so the pager is polled until it has an adapter and a
        // plan row.
        AppDriver.waitFor("plans", () -> pager.getAdapter() != null && pager.findViewById(R.id.li) != null);
        return shop;
    }

    @Test
    public void shopListsTheServersPlansAndAPurchaseWithoutTheMarketGrantsNothing() throws Exception {
        MainActivity shop = openShop();
        ViewPager pager = shop.findViewById(R.id.viewPager);
        // The server offers three plans, and the first one is titled as 100 coins.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("۱۰۰ سکه", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());
        pager.findViewById(R.id.li).performClick();
        // With no market app installed the purchase fails at once with an error dialog, no
        // activity is started, and the balance stays at 10.
        assertEquals("خرید انجام نشد", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertNull(shadowOf(shop).getNextStartedActivity());
        assertEquals("10", coinsOnServer());
    }

    @Test
    public void paidPurchaseGrantsThePlansCoins() throws Exception {
        // The market app is installed, and its purchase screen answers as a paid purchase.
        ComponentName store = new ComponentName(IabHelper.STORE_PACKAGE, IabHelper.STORE_PACKAGE + ".PurchaseActivity");
        // Registers the market's purchase activity under the store package, with a filter for the
        // purchase action, so the app's purchase intent resolves.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(store);
        IntentFilter purchase = new IntentFilter(IabHelper.ACTION_PURCHASE);
        purchase.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(store, purchase);

        MainActivity shop = openShop();
        shop.findViewById(R.id.viewPager).findViewById(R.id.li).performClick();
        Intent buy = shadowOf(shop).getNextStartedActivity();
        // The purchase intent carries the chosen plan's sku, which the result below returns as
        // productId.
        JSONObject paid = new JSONObject().put("productId", buy.getStringExtra("sku")).put("purchaseToken", "token-" + me.id);
        // A RESPONSE_CODE of 0 with purchase data is delivered to the shop as the market's
        // successful result.
        shadowOf(shop).receiveResult(buy, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", paid.toString()));
        // The grant lands in the COIN preference: 10 starting coins plus the first plan's 100 give
        // 110.
        AppDriver.waitFor("coins granted", () -> "110".equals(PreferenceManager.getDefaultSharedPreferences(shop).getString("COIN", "")));
        assertEquals("خرید با موفقیت انجام شد", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }

    @Test
    public void updateAnswerShowsTheUpdateSheetThatOpensTheStorePage() {
        // The update property is set before the splash screen is built, so the server answers it
        // with an update.
        System.setProperty("chatjim.standin.update", "yes");
        try {
            FCMActivity splash = Robolectric.buildActivity(FCMActivity.class).setup().get();
            AppDriver.waitFor("update sheet", () -> sheet(splash) instanceof BottomSheetUpdate);
            sheet(splash).getDialog().findViewById(R.id.btn_update).performClick();
            Intent store = shadowOf(splash).getNextStartedActivity();
            // The update button opens the app's own details page in Bazaar, addressed to the
            // Bazaar package.
            assertEquals("bazaar://details?id=com.valretia.chatjim", store.getDataString());
            assertEquals("com.farsitel.bazaar", store.getPackage());
        } finally {
            // Cleared in finally so the update answer does not leak into later tests.
            System.clearProperty("chatjim.standin.update");
        }
    }
}
