// Stand-in for the chat backend's socket.io server.
package chatserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import chatserver.StandInServer.Account;

import static chatserver.HttpEndpoints.obj;

/**
 * Stands in for the backend's socket.io server (socket.io 1.x, as the app's nkzawa client speaks it):
 * the chat room, direct and public messages, offline messages, read/like/typing notices, blocks and
 * the moderator events, each request event answered with the reply event the app listens for.
 * A socket is tied to a user id by its user_score or user_connected event.
 */
class SocketEvents {

    /** A user in the chat room: its socket and its new_user_connected fields. */
    static class Member {
        SocketIOClient client;
        Map<String, Object> info;
    }

    interface Handler {
        void handle(SocketIOClient client, Map<String, Object> d);
    }

    final StandInServer s;
    final Map<String, Member> room = new LinkedHashMap<>();
    int nextNode = 1;
    SocketIOServer server;

    SocketEvents(StandInServer s) {
        this.s = s;
    }

    void start(int port) {
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        server = new SocketIOServer(c);
        server.addConnectListener(client -> client.sendEvent("connect_success", new LinkedHashMap<>()));
        server.addDisconnectListener(client -> {
            synchronized (s) {
                String userid = client.get("userid");
                Member m = room.get(userid);
                if (m != null && m.client == client) {
                    room.remove(userid);
                    StandInServer.log("socket of " + userid + " dropped");
                    server.getBroadcastOperations().sendEvent("new_user_kill_app", client, userid);
                }
            }
        });

        on("user_score", (client, d) -> {
            Account a = identify(client, str(d, "userid"));
            if (a != null && a.blockedByNazer) {
                client.sendEvent("you_are_block", new LinkedHashMap<>());
                return;
            }
            client.sendEvent("user_score2", obj("score", a == null ? 0 : a.score,
                    "user_type", s.isModerator(a) ? "1" : "0", "premium", a == null ? "0" : a.premium));
        });
        on("user_connected", (client, d) -> {
            String userid = str(d, "userid");
            Account a = identify(client, userid);
            if (a != null && a.blockedByNazer) {
                client.sendEvent("you_are_block", new LinkedHashMap<>());
                return;
            }
            if (!room.containsKey(userid) && room.size() >= Integer.getInteger("chatjim.standin.capacity", 1000)) {
                client.sendEvent("no_more", new LinkedHashMap<>());
                return;
            }
            Member m = new Member();
            m.client = client;
            m.info = obj("username", str(d, "username"), "gender", str(d, "gender"), "age", str(d, "age"),
                    "city", str(d, "city"), "userid", userid, "nodeid", nextNode++, "piclink", str(d, "piclink"),
                    "premium", a == null ? str(d, "premium") : a.premium);
            room.put(userid, m);
            List<Map<String, Object>> online = new ArrayList<>();
            for (Member each : room.values()) {
                Map<String, Object> u = new LinkedHashMap<>(each.info);
                u.put("nikname", u.remove("username"));
                online.add(u);
            }
            client.sendEvent("online_users", online);
            server.getBroadcastOperations().sendEvent("new_user_connected", client, m.info);
        });
        on("user_disconnect", (client, d) -> {
            if (room.remove(str(d, "userid")) != null) {
                server.getBroadcastOperations().sendEvent("new_user_disconnected", client, obj("userid", str(d, "userid")));
            }
        });

        on("message_send", (client, d) -> {
            Map<String, Object> msg = obj("sender", str(d, "sender"), "sender_name", str(d, "sender_name"),
                    "msgid", s.newMsgId(), "random", str(d, "random"), "reciver", str(d, "reciver"),
                    "refid", str(d, "refid"), "txt", str(d, "txt"), "time1", System.currentTimeMillis(),
                    "type1", str(d, "type1"));
            Account sender = s.byId.get(str(d, "sender"));
            if (sender != null) sender.score += StandInServer.SCORE_PER_MESSAGE;
            Account reciver = s.byId.get(str(d, "reciver"));
            boolean blocked = reciver != null && reciver.blocks.contains(str(d, "sender"));
            if (!blocked && !sendTo(str(d, "reciver"), "message_recive", msg)) s.offline.add(msg);
            client.sendEvent("message_recive", msg);
        });
        on("get_offline_messages", (client, d) -> {
            long after = Long.parseLong(str(d, "massageid"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : s.offline) {
                if (m.get("reciver").equals(str(d, "userid")) && Long.parseLong((String) m.get("msgid")) > after) {
                    list.add(obj("massageid", m.get("msgid"), "sender", m.get("sender"), "reply_id", m.get("refid"),
                            "message", m.get("txt"), "time1", Long.parseLong((String) m.get("time1")) / 1000,
                            "type1", m.get("type1")));
                }
            }
            client.sendEvent("get_offline_messages2", list);
        });
        on("message_send_public", (client, d) -> server.getBroadcastOperations().sendEvent("message_recive_public",
                obj("msgid", s.newMsgId(), "sender", str(d, "sender"), "userid", str(d, "userid"),
                        "refid", str(d, "refid"), "txt", str(d, "txt"))));

        on("one_message_readed_new", (client, d) -> sendTo(str(d, "reciver"), "one_message_readed_new2",
                obj("msgid", str(d, "msgid"), "sender", str(d, "sender"))));
        on("all_message_readed_new", (client, d) -> sendTo(str(d, "reciver"), "all_message_readed2",
                obj("reciver", str(d, "reciver"), "sender", str(d, "sender"))));
        on("one_message_liked_new", (client, d) -> sendTo(str(d, "reciver"), "one_message_liked2",
                obj("msgid", str(d, "msgid"), "like1", str(d, "like1"))));
        on("is_typping_new", (client, d) -> sendTo(str(d, "reciver"), "is_typping2", obj("sender", str(d, "sender"))));

        on("block_user", (client, d) -> {
            Account a = s.byId.get(str(d, "userid1"));
            if (a != null) a.blocks.add(str(d, "userid2"));
            client.sendEvent("block_user2", obj("userid1", str(d, "userid1"), "userid2", str(d, "userid2")));
        });
        on("unblock_user", (client, d) -> {
            Account a = s.byId.get(str(d, "userid1"));
            if (a != null) a.blocks.remove(str(d, "userid2"));
            client.sendEvent("unblock_user2", obj("userid1", str(d, "userid1"), "userid2", str(d, "userid2")));
        });
        on("report_user", (client, d) -> s.reports.add(str(d, "userid1") + " reported " + str(d, "userid2")));

        on("get_user_info", (client, d) -> {
            Account a = s.byId.get(str(d, "userid"));
            if (a == null) return;
            client.sendEvent("get_user_info2", obj("status", a.bio, "username", a.username, "age", a.age2,
                    "sex", a.sex, "city", a.city2, "score", a.score, "piclink2", a.piclink));
        });
        on("get_user_id_unknow", (client, d) -> {
            Account a = s.byId.get(str(d, "userid"));
            if (a != null) client.sendEvent("get_user_id_unknow2", obj("username", a.username, "piclink1", a.piclink));
        });
        on("set_status", (client, d) -> {
            Account a = s.byId.get(str(d, "id"));
            if (a != null) a.bio = str(d, "status");
        });

        // moderator events: only from the moderator's own socket
        on("tazakor_nazer", (client, d) -> {
            if (fromModerator(client, str(d, "userid1"))) {
                sendTo(str(d, "userid2"), "tazakor_nazer2", obj("userid1", str(d, "userid1"), "userid2", str(d, "userid2")));
            }
        });
        on("block_nazer", (client, d) -> {
            Account target = s.byId.get(str(d, "userid2"));
            if (fromModerator(client, str(d, "userid1")) && target != null) {
                target.blockedByNazer = true;
                sendTo(target.id, "block_nazer2", obj("userid1", str(d, "userid1"), "userid2", target.id));
            }
        });
        server.start();
    }

    void stop() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    void on(String event, Handler h) {
        server.addEventListener(event, Map.class, (client, data, ack) -> {
            synchronized (s) {
                StandInServer.log("event " + event + " " + shortened(data));
                h.handle(client, data);
            }
        });
    }

    Account identify(SocketIOClient client, String userid) {
        client.set("userid", userid);
        Account a = s.byId.get(userid);
        if (a != null) a.lastActive = System.currentTimeMillis();
        return a;
    }

    boolean fromModerator(SocketIOClient client, String userid1) {
        return userid1.equals(client.get("userid")) && s.isModerator(s.byId.get(userid1));
    }

    /** Sends to every socket of that user; false when none is connected. */
    boolean sendTo(String userid, String event, Object data) {
        boolean sent = false;
        for (SocketIOClient c : server.getAllClients()) {
            if (userid.equals(c.get("userid"))) {
                c.sendEvent(event, data);
                sent = true;
            }
        }
        return sent;
    }

    static String str(Map<String, Object> d, String key) {
        return String.valueOf(d.get(key));
    }

    static String shortened(Map<String, Object> d) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : d.entrySet()) out.put(e.getKey(), String.valueOf(e.getValue()));
        return HttpEndpoints.shortened(out);
    }
}
