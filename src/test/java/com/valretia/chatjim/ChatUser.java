package com.valretia.chatjim;

import android.content.Context;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * An account on the stand-in chat server. The app's own user is signed in with {@link #useInApp()};
 * a second user talks to the server with {@link #connect()}, as another copy of the app would.
 */
public final class ChatUser {

    private static final AtomicLong PHONES = new AtomicLong(9300000000L + System.nanoTime() % 10000000L * 10);

    public final String phone;
    public final String name;
    public final String id;
    public Socket socket;
    /** Every event the socket received: name, payload. */
    public final List<Object[]> received = new CopyOnWriteArrayList<>();

    private ChatUser(String phone, String name, String id) {
        this.phone = phone;
        this.name = name;
        this.id = id;
    }

    /** A new account with a name and profile (sex 0, city 1, age 25), as registration and setup leave it. */
    public static ChatUser register(String name) throws Exception {
        String phone = String.valueOf(PHONES.incrementAndGet());
        JSONObject account = new JSONArray(post("register_by_password.php", "phone1", phone, "password", "1234",
                "phone_serial1", "12345678", "version", Config.version, "market", Config.market)).getJSONObject(0);
        String id = account.getString("id");
        post("set_info.php", "id", id, "phone", phone, "sex", "0", "city", "1", "city2", "1", "age", "25", "age2", "25");
        post("set_name.php", "id", id, "username", name);
        return new ChatUser(phone, name, id);
    }

    /** A new account, signed in as the app's user. */
    public static ChatUser signIn(String name) throws Exception {
        return register(name).useInApp();
    }

    /** Second users in the room, taken out by {@link #leaveAll()} after each test. */
    public static final List<ChatUser> others = new CopyOnWriteArrayList<>();

    /** A second user on another phone, in the chat room. */
    public static ChatUser online(String name) throws Exception {
        ChatUser user = register(name);
        user.connect();
        others.add(user);
        return user;
    }

    /** Everyone leaves the room: the second users and the app's socket. */
    public static void leaveAll() {
        for (ChatUser other : others) {
            other.disconnect();
        }
        others.clear();
        if (InsertNameActivity.socket != null) {
            InsertNameActivity.socket.disconnect();
        }
    }

    /** Form POST to an endpoint of the server, as the app's ServerRequest sends it. */
    public static String post(String endpoint, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(Config.setting("server", null) + "app/" + endpoint).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** Saves the account in the app's preferences as the login screen and profile setup do. */
    public ChatUser useInApp() {
        Context app = RuntimeEnvironment.getApplication();
        Config.save(app, "ID", id);
        Config.save(app, "PHONE", phone);
        Config.save(app, "USERNAME", name);
        Config.save(app, "PICLINK", "0"); // the server's link before any upload
        Config.save(app, "SETINFO", "1");
        Config.save(app, "SEX", "0");
        Config.save(app, "AGE", "25");
        Config.save(app, "AGE2", "25");
        Config.save(app, "CITY", "1");
        Config.save(app, "CITY2", "1");
        return this;
    }

    /** Connects a socket and enters the chat room, as InsertNameActivity's enter button does. */
    public ChatUser connect() throws Exception {
        // its own connection: without forceNew socket.io hands back the app's cached socket for the same address
        IO.Options own = new IO.Options();
        own.forceNew = true;
        own.transports = new String[]{"websocket"}; // no polling phase: nothing it emits can race the switch to websocket
        socket = IO.socket(Config.setting("socket", null), own);
        for (String event : new String[]{"online_users", "new_user_connected", "new_user_disconnected",
                "new_user_kill_app", "message_recive", "message_recive_public", "one_message_readed_new2",
                "all_message_readed2", "one_message_liked2", "is_typping2", "get_user_info2",
                "tazakor_nazer2", "block_nazer2", "user_score2"}) {
            socket.on(event, args -> received.add(new Object[]{event, args.length > 0 ? args[0] : null}));
        }
        socket.connect();
        emit("user_connected", "userid", id, "username", name, "gender", "0", "premium", "0",
                "age", "25", "city", "1", "city2", "1", "piclink", "0"); // its PICLINK before any upload
        waitFor("online_users", payload -> true);
        return this;
    }

    public void emit(String event, Object... fields) throws Exception {
        JSONObject payload = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            payload.put((String) fields[i], fields[i + 1]);
        }
        socket.emit(event, payload);
    }

    /** Waits (running the app's main looper) for an event whose payload matches; returns the payload. */
    @SuppressWarnings("unchecked")
    public <T> T waitFor(String event, Predicate<T> matches) {
        Object[] found = new Object[1];
        AppDriver.waitFor(name + " to receive " + event, () -> {
            for (Object[] e : received) {
                if (e[0].equals(event) && matches.test((T) e[1])) {
                    found[0] = e[1];
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }
}
