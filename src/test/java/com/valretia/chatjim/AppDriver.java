package com.valretia.chatjim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Drives the app in tests as Android would: runs the main looper while real network threads answer. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Android runs the manifest's FirebaseInitProvider at process start; Robolectric runs no providers. */
    public static void startProcess() {
        // A new process has no socket yet: the one an earlier test left (socket.io hands back the same socket
        // for the same address) loses the earlier activities' listeners and its connection.
        if (InsertNameActivity.socket != null) {
            InsertNameActivity.socket.off();
            InsertNameActivity.socket.disconnect();
        }
        // nor the request queue, which reads preferences through the context of the process's first request
        try {
            Field instance = ServerRequest.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.valretia.chatjim.firebaseinitprovider");
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the stand-in chat server has logged so far (its log file is System property chatjim.standin.log). */
    public static String serverLog() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("chatjim.standin.log"))), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher opens home for a signed-in user; home is shown once its score has come. */
    public static InsertNameActivity home() {
        InsertNameActivity home = next(Robolectric.buildActivity(FCMActivity.class).setup().get(), InsertNameActivity.class);
        waitFor("the score", () -> home.findViewById(R.id.btn_send).isEnabled());
        return home;
    }

    /** Home's enter button: user_connected, then online_users opens MainActivity2. */
    public static MainActivity2 enterRoom() {
        InsertNameActivity home = home();
        home.findViewById(R.id.btn_send).performClick();
        return next(home, MainActivity2.class);
    }

    public static SweetAlertDialog waitForDialog(String title) {
        waitFor("dialog " + title, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Puts back a setting of the stand-in server that a test changed. */
    public static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Opens a direct chat with the partner as a tap on the partner in a list does; type is its coin price. */
    public static SendMessagesActivity openChat(ChatUser partner, String type) {
        Config.pvUserId = partner.id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendMessagesActivity.class)
                .putExtra("userid", partner.id).putExtra("username", partner.name).putExtra("gender", "0")
                .putExtra("age", "25").putExtra("city", "1").putExtra("piclink", "0").putExtra("type", type);
        return Robolectric.buildActivity(SendMessagesActivity.class, intent).setup().get();
    }

    /** The list laid out on a tall screen, so that every row it shows is a child view. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return list;
    }

    /** Waits until the activity starts another one, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
    }
}
