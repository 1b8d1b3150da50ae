/*
 * Drives the app's profile screens, the score screen and the settings-tab user menu under
 * Robolectric, while a second user acts on the same chat server through its own connection. Each
 * test starts from setUp's state: me signed in, a partner online, two direct messages already
 * counted for me, and the app in the chat room. tearDown disconnects every user after each test.
 * Server effects are checked in one of two ways, by waiting on the partner's incoming events or by
 * polling the server log, because the app's socket calls finish off the test thread.
 */
package com.valretia.chatjim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretia.chatjim.menu.direct.SendMessagesActivity;
import com.valretia.chatjim.profile.MyProFileActivity;
import com.valretia.chatjim.profile.ScoreActivity;
import com.valretia.chatjim.support.SupportActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Profiles (another user's and my own), the score screen and the user menu, with a partner on another phone. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private ChatUser me;
    private ChatUser partner;
    private MainActivity2 main;

    /** I have sent two direct messages before (2 points), then start the app and enter the chat room. */
    @Before
    public void setUp() throws Exception {
        AppDriver.startProcess();
        me = ChatUser.signIn("سارا");
        partner = ChatUser.online("مینا");
        for (int i = 0; i < 2; i++) {
            // The partner's connection sends both messages with me as sender and the partner as
            // receiver, so they count for me, and these two messages are what later shows as a
            // score of 2.
            partner.emit("message_send", "sender", me.id, "reciver", partner.id, "refid", "-1", "txt", "پیام " + i, "random", i, "type1", "0");
        }
        // Waiting for the second message (i = 1) to reach the partner means both have gone through
        // the server before the app enters the room.
        partner.waitFor("message_recive", (JSONObject m) -> "پیام 1".equals(m.optString("txt")));
        main = AppDriver.enterRoom();
    }

    @After
    public void tearDown() {
        // Disconnects every user signed in or brought online, so no socket carries over into the
        // next test.
        ChatUser.leaveAll();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int image(android.app.Activity screen, int id) {
        // Reads the resource id the shown drawable was created from, so icons can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private MainActivity2 userMenu() {
        main.findViewById(R.id.navigation_setting).performClick();
        // The menu rows are attached after the tab switch, so this polls until the name row is in
        // the view tree before any row is tapped.
        AppDriver.waitFor("user menu", () -> main.findViewById(R.id.rl_name) != null);
        return main;
    }

    @Test
    public void anotherUsersProfileShowsWhatTheySet() throws Exception {
        // the partner hides the age, moves to the third city, and writes a bio, as their own app would
        ChatUser.post("set_info.php", "id", partner.id, "phone", partner.phone, "sex", "1", "city", "3", "city2", "3", "age", "30", "age2", "0");
        partner.emit("set_status", "status", "اهل کتاب", "id", partner.id);
        // Polling the server log for the exact event line ensures the bio is stored before the
        // profile asks for it.
        AppDriver.waitFor("bio stored", () -> AppDriver.serverLog().contains("event set_status {status=اهل کتاب, id=" + partner.id + "}"));

        // The chat screen gets the partner both through this shared field and through the intent
        // extras.
        Config.pvUserId = partner.id;
        // The extras carry values (age 25, city 1) that differ from what the server holds, so the
        // profile assertions below pass only if the profile shows the server's answer.
        SendMessagesActivity chat = Robolectric.buildActivity(SendMessagesActivity.class, new Intent(main, SendMessagesActivity.class)
                .putExtra("userid", partner.id).putExtra("username", partner.name).putExtra("gender", "0").putExtra("age", "25")
                .putExtra("city", "1").putExtra("piclink", "0").putExtra("type", Config.coinOnline)).setup().get();
        chat.findViewById(R.id.rl_profile).performClick();
        ProfileActivity profile = AppDriver.next(chat, ProfileActivity.class);
        // The name is there at once, while the bio arrives with the server's answer and so is
        // waited for.
        assertEquals(partner.name, text(profile, R.id.tv_name));
        AppDriver.waitFor("the partner's bio", () -> "اهل کتاب".equals(text(profile, R.id.tv_bio)));
        assertEquals(partner.name, text(profile, R.id.tv_username));
        // The hidden age is shown as a fixed text instead of a number.
        assertEquals("کاربر سن خود را مخفی کرده است", text(profile, R.id.tv_age));
        // City codes count from 1 while cityNames counts from 0, so city 3 shows cityNames[2].
        assertEquals(Config.cityNames[2], text(profile, R.id.tv_city));
        assertEquals(R.drawable.girl3, image(profile, R.id.iv_sex));
        assertEquals(R.drawable.king13, image(profile, R.id.iv_score));

        // a second look at the profile, closed again, leaves only the first one listening
        Robolectric.buildActivity(ProfileActivity.class, profile.getIntent()).setup().destroy();
        // Building a second profile screen adds its own get_user_info2 listener; destroying it
        // must remove only that one, leaving the first screen's listener as the single remaining
        // one.
        assertEquals(1, InsertNameActivity.socket.listeners("get_user_info2").size());
    }

    @Test
    public void myProfileSendsABioOfTwoToAHundredCharactersThatOthersSee() throws Exception {
        userMenu().findViewById(R.id.rl_name).performClick();
        MyProFileActivity mine = AppDriver.next(main, MyProFileActivity.class);
        assertEquals(me.name, text(mine, R.id.tv_name));
        assertEquals("25 ساله", text(mine, R.id.tv_age));
        assertEquals(Config.cityNames[0], text(mine, R.id.tv_city));
        // With no bio set yet, my own profile shows a fixed prompt text in the bio field.
        assertEquals("بیوگرافی خودتو اینجا بنویس تا بقیه ببینن", text(mine, R.id.tv_bio));

        mine.findViewById(R.id.li_bio).performClick();
        Dialog bio = ShadowDialog.getLatestDialog();
        ((TextView) bio.findViewById(R.id.et_bio)).setText("ا");
        // A one-character bio is refused with a toast, since the accepted length is two to a
        // hundred characters.
        bio.findViewById(R.id.btn).performClick();
        assertEquals("لطفا متن بیو گرافی را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((TextView) bio.findViewById(R.id.et_bio)).setText(new String(new char[101]).replace('\0', 'ب'));
        // The string is 101 copies of one letter, one over the limit of 100, so the too-long toast
        // appears.
        bio.findViewById(R.id.btn).performClick();
        assertEquals("حداکثر مجاز کارکتر ۱۰۰ است.", ShadowToast.getTextOfLatestToast());
        ((TextView) bio.findViewById(R.id.et_bio)).setText("عاشق سفر");
        bio.findViewById(R.id.btn).performClick();
        // A valid bio updates the screen and is saved locally straight away.
        assertEquals("عاشق سفر", text(mine, R.id.tv_bio));
        assertEquals("عاشق سفر", Config.loadBio(mine));

        // The server receives the bio as a set_status event carrying my id.
        AppDriver.waitFor("bio stored", () -> AppDriver.serverLog().contains("event set_status {status=عاشق سفر, id=" + me.id + "}"));
        partner.emit("get_user_info", "userid", me.id);
        // The partner's request for my info comes back as get_user_info2 with the new bio as
        // status, which is how other users see it.
        partner.waitFor("get_user_info2", (JSONObject info) -> "عاشق سفر".equals(info.optString("status")));
    }

    @Test
    public void userMenuRowsOpenMyProfileScoreSupportAndInstagram() {
        userMenu();
        assertEquals(me.name, text(main, R.id.tv_name));
        assertEquals("25 ساله", text(main, R.id.tv_age));
        main.findViewById(R.id.rl_name).performClick();
        AppDriver.next(main, MyProFileActivity.class);
        main.findViewById(R.id.rl_score).performClick();
        ScoreActivity score = AppDriver.next(main, ScoreActivity.class);
        // The two messages sent in setUp are the 2 points shown here.
        assertEquals("2 امتیاز", text(score, R.id.tv_score));
        assertEquals(R.drawable.king13, image(score, R.id.iv_score));
        main.findViewById(R.id.rl_support).performClick();
        AppDriver.next(main, SupportActivity.class);

        main.findViewById(R.id.rl_insta).performClick();
        Intent app = shadowOf(main).getNextStartedActivity();
        // The first tap targets the Instagram app by package, using the _u/ path; with activity
        // checking off, Robolectric records the start even though no such app is installed.
        assertEquals("http://instagram.com/_u/" + Config.insta, app.getDataString());
        assertEquals("com.instagram.android", app.getPackage());
        // without the Instagram app the page opens in a browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), an intent that no activity can handle fails to start, so the
        // Instagram intent fails and the app falls back to a plain web link; a browser activity
        // with a VIEW, DEFAULT, http filter is registered so that fallback resolves.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        main.findViewById(R.id.rl_insta).performClick();
        // The fallback link drops the _u/ segment.
        assertEquals("http://instagram.com/" + Config.insta, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void scoreToCoinScreenShowsItsLayout() {
        // Only checks that the conversion screen inflates with its rate label and button.
        ScoreToCoinActivity screen = Robolectric.buildActivity(ScoreToCoinActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.tv_rate));
        assertNotNull(screen.findViewById(R.id.btn));
    }
}
