package com.valretia.chatjim.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.valretia.chatjim.AppDriver;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.menu.direct.ImgActivity;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/** Pictures in a direct chat, between the app's user and a partner on another phone (a plain socket). */
@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest {

    private static final Random RANDOM = new Random();

    private final String me = "" + (100000 + RANDOM.nextInt(900000));
    private final String partnerId = "" + (100000 + RANDOM.nextInt(900000));
    private Socket partner;

    /** The app's user is at home (InsertNameActivity, socket connected); the partner is online. */
    @Before
    public void setUp() throws Exception {
        AppDriver.startProcess();
        Config.save(RuntimeEnvironment.getApplication(), "ID", me);
        Config.save(RuntimeEnvironment.getApplication(), "PHONE", "09" + me + "12");
        Config.save(RuntimeEnvironment.getApplication(), "USERNAME", "سارا");
        InsertNameActivity home = Robolectric.buildActivity(InsertNameActivity.class).setup().get();
        AppDriver.waitFor("score", () -> home.findViewById(R.id.btn_send).isEnabled());

        partner = IO.socket(System.getProperty("chatjim.socket"));
        partner.connect();
        partner.emit("user_score", new JSONObject().put("userid", partnerId));
    }

    @After
    public void tearDown() {
        partner.disconnect();
    }

    /** The partner's row in the chat list opens the chat screen with these. */
    private SendMessagesActivity openChat() {
        Config.my2 = partnerId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendMessagesActivity.class)
                .putExtra("userid", partnerId).putExtra("username", "مینا").putExtra("gender", "unknow")
                .putExtra("age", "unknow").putExtra("city", "unknow").putExtra("piclink", Config.server_base + "profilepic/" + partnerId + ".jpg").putExtra("type", "0");
        return Robolectric.buildActivity(SendMessagesActivity.class, intent).setup().get();
    }

    private static String jpegBase64() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
    }

    /** The partner sends a picture; returns the chat's picture view once it shows. */
    private ImageView receivePicture(SendMessagesActivity chat, String picture) throws Exception {
        partner.emit("message_send", new JSONObject().put("sender", partnerId).put("sender_name", "مینا")
                .put("reciver", me).put("nodeid", "1").put("refid", "-1").put("txt", "")
                .put("random", "" + RANDOM.nextInt(999999)).put("type1", picture));
        RecyclerView rv = chat.findViewById(R.id.rv);
        AppDriver.waitFor("picture row", () -> {
            rv.measure(0, 0);
            rv.layout(0, 0, 480, 800);
            return rv.getChildCount() > 0;
        });
        return rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.iv_img);
    }

    @Test
    public void pictureAsFirstMessageIsRefused() {
        SendMessagesActivity chat = openChat();
        chat.findViewById(R.id.iv_attach).performClick();
        assertEquals("شما مجاز نیستید به عنوان اولین پپیام عکس ارسال کنید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedPictureIsStoredAndShown() throws Exception {
        SendMessagesActivity chat = openChat();
        String picture = jpegBase64();
        ImageView shown = receivePicture(chat, picture);

        assertEquals(View.VISIBLE, shown.getVisibility());
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        assertEquals(picture, InsertNameActivity.dbHandler.getAllMessagesByUserName(partnerId).get(0).getType1());
    }

    @Test
    public void tappingAPictureOpensItFullScreen() throws Exception {
        SendMessagesActivity chat = openChat();
        receivePicture(chat, jpegBase64()).performClick();

        ImgActivity full = AppDriver.next(chat, ImgActivity.class);
        assertNotNull(((BitmapDrawable) ((PhotoView) full.findViewById(R.id.iv)).getDrawable()).getBitmap());
    }
}
