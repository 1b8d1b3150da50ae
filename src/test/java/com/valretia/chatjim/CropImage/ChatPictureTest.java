/*
 * Tests pictures in a direct chat between the app's user and a partner connected over its own
 * socket. Each test starts from a fresh process state with both users registered, the partner in
 * the room and the app at home. Helpers open the chat, lay the message list out tall enough to
 * reach the newest row, and have the partner emit messages. Attaching walks the storage-permission
 * dialog and then the picker's permissions. The tests cover sending a picture, the 512 KB limit, a
 * picture refused as the first message, receiving one, and opening one full screen.
 */
package com.valretia.chatjim.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretia.chatjim.AppDriver;
import com.valretia.chatjim.ChatUser;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.classes.Message;
import com.valretia.chatjim.menu.direct.ImgActivity;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Pictures in a direct chat between the app's user and a partner on another phone. */
@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest {

    /**
     * Gives each emitted message a fresh "random" value from 0 to 998998.
     */
    private static final Random RANDOM = new Random();

    private ChatUser me;
    private ChatUser partner;

    /** The app's user is at home (InsertNameActivity, socket connected); the partner is online. */
    @Before
    public void setUp() throws Exception {
        // Runs first, so the socket and request queue left by an earlier test are dropped before
        // anything signs in.
        AppDriver.startProcess();
        me = ChatUser.signIn("سارا");
        partner = ChatUser.online("مینا");
        // Returns only once home's enter button is enabled, after the score has arrived.
        AppDriver.home();
    }

    @After
    public void tearDown() {
        // Disconnects the partner and the app's socket, so the next test starts with nobody in the
        // room.
        ChatUser.leaveAll();
    }

    /** As a tap on the partner's row in the chat list opens the chat. */
    private SendMessagesActivity openChat() {
        // "0" is passed as the chat's coin price.
        return AppDriver.openChat(partner, "0");
    }

    private static RecyclerView list(SendMessagesActivity chat) {
        // Laying out on a 480 by 6000 screen makes each shown row a child view, so
        // findViewHolderForAdapterPosition finds the newest row.
        return AppDriver.laidOut(chat.findViewById(R.id.rv));
    }

    private static int rows(SendMessagesActivity chat) {
        return list(chat).getAdapter().getItemCount();
    }

    /** The picture view of the last message in the chat. */
    private static ImageView picture(SendMessagesActivity chat) {
        // rows - 1 is the newest message, so this is the picture view of the last row.
        return list(chat).findViewHolderForAdapterPosition(rows(chat) - 1).itemView.findViewById(R.id.iv_img);
    }

    /** The partner sends a message (type1 "0": text, else a Base64 picture) and it shows in the chat. */
    private void partnerSends(SendMessagesActivity chat, String type1) throws Exception {
        // The count taken before the emit is the baseline the wait below compares against.
        int rows = rows(chat);
        partner.emit("message_send", "sender", partner.id, "sender_name", partner.name, "reciver", me.id,
                "nodeid", "1", "refid", "-1", "txt", "", "random", "" + RANDOM.nextInt(999999), "type1", type1);
        AppDriver.waitFor("message shown", () -> rows(chat) > rows);
    }

    /** Attach: the first time the storage dialog, allowed; attach again opens the picker, permissions granted. */
    private static TempActivity attach(SendMessagesActivity chat) {
        // The first tap shows a dialog; confirming it requests storage permission with request
        // code 1.
        chat.findViewById(R.id.iv_attach).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(1, shadowOf(chat).getLastRequestedPermission().requestCode);
        // Cleared, so next() below sees the picker rather than an earlier intent.
        shadowOf(chat).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the permission request itself, so the granted result is
        // passed in directly.
        chat.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // With permission granted, this second tap starts TempActivity.
        chat.findViewById(R.id.iv_attach).performClick();
        TempActivity picker = AppDriver.next(chat, TempActivity.class);
        PickerBuilderTest.answerPermissions(picker, PackageManager.PERMISSION_GRANTED);
        return picker;
    }

    @Test
    public void sentPictureGoesAsBase64JpegShowsAndIsStored() throws Exception {
        SendMessagesActivity chat = openChat();
        // A text message comes first because a picture as the first message is refused, as
        // pictureAsFirstMessageIsRefused shows.
        partnerSends(chat, "0");
        PickerBuilderTest.takeAndCrop(attach(chat), PickerBuilderTest.jpeg());

        // The predicate skips text messages, whose type1 is "0"; a picture carries its Base64 data
        // in type1.
        JSONObject sent = partner.waitFor("message_recive", (JSONObject m) -> !"0".equals(m.optString("type1")));
        byte[] jpeg = Base64.decode(sent.getString("type1"), Base64.DEFAULT);
        // Masking with 0xFF stops sign extension of the bytes. 0xFF and 0xD8 combine to 0xFFD8,
        // the JPEG start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        assertEquals(View.VISIBLE, picture(chat).getVisibility());
        // The stored copy is checked by polling, because it is written asynchronously; it must
        // match the sent msgid and type1 exactly.
        AppDriver.waitFor("echo stored", () -> {
            for (Message m : InsertNameActivity.dbHandler.getAllMessagesByUserName(partner.id))
                if (m.getMsgId().equals(sent.optString("msgid")) && m.getType1().equals(sent.optString("type1")))
                    return true;
            return false;
        });
    }

    @Test
    public void pictureOver512KbIsRefused() throws Exception {
        SendMessagesActivity chat = openChat();
        partnerSends(chat, "0");
        // 600 * 1024 bytes is 600 KB, above the 512 KB limit. The expected toast reports that
        // figure.
        PickerBuilderTest.takeAndCrop(attach(chat), new byte[600 * 1024]);

        assertEquals("حجم عکس بیشتر از حد مجاز است.(سایز مجاز تا 512 کیلوبایت، سایز عکس شما 600 کیلوبایت میباشد)",
                ShadowToast.getTextOfLatestToast());
        // The newest row is still the partner's text message, so no picture is shown.
        assertEquals(View.GONE, picture(chat).getVisibility());
    }

    @Test
    public void pictureAsFirstMessageIsRefused() {
        SendMessagesActivity chat = openChat();
        // No message has come from the partner yet, so the tap is refused before any dialog opens.
        chat.findViewById(R.id.iv_attach).performClick();
        assertEquals("شما مجاز نیستید به عنوان اولین پپیام عکس ارسال کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void receivedPictureIsStoredAndShown() throws Exception {
        SendMessagesActivity chat = openChat();
        // DEFAULT encoding adds line breaks. The stored value must still equal this exact string.
        String sent = Base64.encodeToString(PickerBuilderTest.jpeg(), Base64.DEFAULT);
        partnerSends(chat, sent);

        assertEquals(View.VISIBLE, picture(chat).getVisibility());
        assertNotNull(((BitmapDrawable) picture(chat).getDrawable()).getBitmap());
        // get(0) is the partner's only message, the picture just sent.
        assertEquals(sent, InsertNameActivity.dbHandler.getAllMessagesByUserName(partner.id).get(0).getType1());
    }

    @Test
    public void tappingAPictureOpensItFullScreen() throws Exception {
        SendMessagesActivity chat = openChat();
        partnerSends(chat, Base64.encodeToString(PickerBuilderTest.jpeg(), Base64.DEFAULT));
        picture(chat).performClick();

        // next() waits for the started intent and builds ImgActivity from it, as Android would.
        ImgActivity full = AppDriver.next(chat, ImgActivity.class);
        assertNotNull(((BitmapDrawable) ((ImageView) full.findViewById(R.id.iv)).getDrawable()).getBitmap());
    }
}
