// Stand-in for the chat backend's PHP endpoints (/app/<name>.php) and its profile picture host.
package chatserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import chatserver.StandInServer.Account;
import chatserver.StandInServer.Forgot;
import chatserver.StandInServer.Plan;

/**
 * Stands in for the backend's PHP endpoints (POST form fields, UTF-8, at /app/<name>.php) and for the
 * picture host that serves uploaded profile pictures (GET /profilepic/<file>). The state lives in
 * StandInServer.
 */
class HttpEndpoints implements HttpHandler {

    static final Pattern ENDPOINT = Pattern.compile("/app/(\\w+)\\.php");
    static final String FIRST_MESSAGE = "سلام\nکاربر عزیز به چت جیم خوش اومدی\n"
            + "با چت کردن امتیاز بگیر و امتیازت رو به سکه تبدیل کن.";

    final StandInServer s;
    final ObjectMapper json = new ObjectMapper();
    final Random random = new Random();
    HttpServer server;

    HttpEndpoints(StandInServer s) {
        this.s = s;
    }

    int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = ENDPOINT.matcher(path);
        byte[] body = null;
        String type = "text/html; charset=UTF-8";
        try {
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/profilepic/")) {
                synchronized (s) {
                    body = s.pictures.get(path.substring("/profilepic/".length()));
                }
                type = "image/jpeg";
            } else if (ex.getRequestMethod().equals("POST") && m.matches()) {
                Map<String, String> f = form(ex.getRequestBody());
                StandInServer.log("POST " + m.group(1) + ".php " + shortened(f));
                String reply;
                synchronized (s) {
                    reply = answer(m.group(1), f);
                }
                if (reply != null) {
                    StandInServer.log("  -> " + reply);
                    body = reply.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            StandInServer.log("error on " + path + ": " + e);
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        if (body == null) {
            StandInServer.log("404 " + ex.getRequestMethod() + " " + path);
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String name, Map<String, String> f) throws IOException {
        Account a = s.byId.get(f.get("id"));
        switch (name) {
            case "get_url":
                return one("update", System.getProperty("chatjim.standin.update", "no"),
                        "coin_premium", "0", "coin_near", "5", "coin_online", "2", "first_message", FIRST_MESSAGE,
                        "socket_google", s.socketUrl, "url_google", s.serverUrl, "socket", s.socketUrl, "url", s.serverUrl);
            case "register_by_password":
                return register(f.get("phone1"), f.get("password"));
            case "set_forgot_password":
                return forgotPassword(f.get("phone1"));
            case "set_code_forgot_password":
                return forgotCode(f.get("phone1"), f.get("code"));
            case "set_new_password":
                return newPassword(f.get("phone1"), f.get("password"));
            case "get_guest":
                return "yes";
            case "set_info":
                if (a == null) return "no_user";
                a.city = f.get("city");
                a.city2 = f.get("city2");
                a.age = f.get("age");
                a.age2 = f.get("age2");
                a.sex = f.get("sex");
                return "success";
            case "set_token":
                if (a == null) return "no_user";
                a.token = f.get("token");
                return "success";
            case "send_rate":
                StandInServer.log("rate " + f.get("star") + " " + f.get("phone") + " " + f.get("ratetext"));
                return "success";
            case "send_exseption":
                StandInServer.log("exception " + f.get("exception"));
                return "success";
            case "set_name":
                if (a == null) return one("status", "no_user");
                String username = f.get("username") == null ? "" : f.get("username").trim();
                if (username.length() < 3) return one("status", "short");
                a.username = username;
                return one("status", "yes", "username", a.username);
            case "upload_profile":
                return upload(a, f.get("image"));
            case "set_pic1":
                if (a == null) return one("status", "no_user");
                a.piclink = f.get("piclink");
                return one("status", "yes", "piclink", a.piclink);
            case "send_first_direct2":
                if (a == null) return one("status", "no", "coin", "0");
                int cost = Integer.parseInt(f.get("type").trim());
                if (a.coin < cost) return one("status", "no", "coin", a.coin);
                a.coin -= cost;
                return one("status", "yes", "coin", a.coin);
            case "get_near_by":
                return nearBy(a, Integer.parseInt(f.get("offset")), Integer.parseInt(f.get("limit")));
            case "get_last_premium_user":
                return premiumUsers(null);
            case "get_last_premium_user_my_city":
                return premiumUsers(a == null ? "-" : a.city);
            case "get_free_coin":
                if (a == null) return one("status", "no_user");
                if (LocalDate.now().equals(a.freeCoinDay)) return one("status", "no", "added", 0, "coin", a.coin);
                a.freeCoinDay = LocalDate.now();
                a.coin += StandInServer.FREE_COIN;
                return one("status", "yes", "added", StandInServer.FREE_COIN, "coin", a.coin);
            case "get_convert_info":
                if (a == null) return one("status", "no_user");
                return one("status", "yes", "score", points(a), "rate", StandInServer.CONVERT_RATE, "coin", a.coin,
                        "can", points(a) / StandInServer.CONVERT_RATE);
            case "set_convert_info":
                if (a == null) return one("status", "no_user");
                long coins = points(a) / StandInServer.CONVERT_RATE;
                if (coins == 0) return one("status", "no", "added", 0, "coin", a.coin, "score", points(a));
                a.coin += coins;
                a.score -= coins * StandInServer.CONVERT_RATE * StandInServer.SCORE_PER_MESSAGE;
                return one("status", "yes", "added", coins, "coin", a.coin, "score", points(a));
            case "get_price":
                List<Map<String, Object>> plans = new ArrayList<>();
                for (Plan p : StandInServer.PLANS) {
                    plans.add(obj("sku", p.sku, "title", p.title, "price", p.price, "off", p.off,
                            "darsad", p.darsad, "talaee", p.talaee, "coin", p.coin));
                }
                return json.writeValueAsString(plans);
            case "buy_eshterak":
                return buy(a, f.get("sku"), f.get("token"));
            default:
                return null;
        }
    }

    String register(String phone, String password) throws IOException {
        Account a = s.byPhone.get(phone);
        if (a == null) {
            a = s.newAccount(phone, password);
            return one("status", "register", "id", a.id, "phone", a.phone, "coin", a.coin, "score", points(a));
        }
        if (!LocalDate.now().equals(a.wrongDay)) {
            a.wrongDay = LocalDate.now();
            a.wrongCount = 0;
        }
        if (a.wrongCount >= StandInServer.WRONG_TRIES) return one("status", "testing");
        if (!password.equals(a.password)) {
            a.wrongCount++;
            return one("status", "wrongpass");
        }
        a.wrongCount = 0;
        a.lastActive = System.currentTimeMillis();
        return account("correct", a);
    }

    String forgotPassword(String phone) throws IOException {
        Forgot fg = s.forgot.computeIfAbsent(phone, k -> new Forgot());
        long now = System.currentTimeMillis();
        if (!LocalDate.now().equals(fg.day)) {
            fg.day = LocalDate.now();
            fg.sentToday = 0;
        }
        if (fg.code != null && now - fg.sentAt < StandInServer.CODE_LIFE_MS) return one("status", "wait");
        if (fg.sentToday >= StandInServer.CODES_PER_DAY) return one("status", "no");
        fg.code = "" + (10000 + random.nextInt(90000));
        fg.sentAt = now;
        fg.sentToday++;
        fg.allowed = false;
        StandInServer.log("SMS to 0" + phone + ": code " + fg.code);
        return one("status", "yes");
    }

    String forgotCode(String phone, String code) throws IOException {
        Forgot fg = s.forgot.get(phone);
        if (fg == null || fg.code == null || System.currentTimeMillis() - fg.sentAt >= StandInServer.CODE_LIFE_MS
                || code == null || !fg.code.equals(code.trim())) {
            return one("status", "no");
        }
        fg.code = null;
        fg.allowed = true;
        return one("status", "yes");
    }

    String newPassword(String phone, String password) throws IOException {
        Account a = s.byPhone.get(phone);
        if (a == null) return one("status", "no_user");
        Forgot fg = s.forgot.get(phone);
        if (fg == null || !fg.allowed) return one("status", "not_allowed");
        fg.allowed = false;
        a.password = password;
        a.wrongCount = 0;
        a.lastActive = System.currentTimeMillis();
        return account("changed", a);
    }

    String upload(Account a, String image) throws IOException {
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(image == null ? "" : image);
        } catch (IllegalArgumentException e) {
            picture = new byte[0];
        }
        if (a == null || picture.length == 0) return one("status", "no");
        String file = "u" + a.id + "_" + (s.pictures.size() + 1) + ".jpg";
        s.pictures.put(file, picture);
        return one("status", "yes", "link", s.serverUrl + "profilepic/" + file);
    }

    String buy(Account a, String sku, String token) throws IOException {
        if (a == null) return one("status", "no_user");
        Plan plan = null;
        for (Plan p : StandInServer.PLANS) {
            if (p.sku.equals(sku)) plan = p;
        }
        // a plan is granted only for a market purchase: a token, each redeemed once
        if (plan == null || token == null || token.trim().isEmpty() || !s.usedTokens.add(token)) {
            return one("status", "no");
        }
        a.coin += plan.coin;
        if (plan.talaee.equals("1")) {
            a.premium = "1";
            a.premiumSince = System.currentTimeMillis();
        }
        return one("status", "yes", "added", plan.coin, "coin", a.coin, "premium", a.premium);
    }

    /** Other named users, most recently active first, paged by offset and limit. */
    String nearBy(Account me, int offset, int limit) throws IOException {
        List<Account> users = new ArrayList<>();
        for (Account u : s.byId.values()) {
            if (u != me && !u.username.equals("0")) users.add(u);
        }
        users.sort((x, y) -> Long.compare(y.lastActive, x.lastActive));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Account u : users.subList(Math.min(offset, users.size()), Math.min(offset + limit, users.size()))) {
            page.add(obj("id", u.id, "username", u.username, "piclink1", u.piclink, "age", u.age2, "sex", u.sex,
                    "premium", u.premium));
        }
        return json.writeValueAsString(page);
    }

    /** Named premium users, newest premium first, at most 10; only those of one city when city is given. */
    String premiumUsers(String city) throws IOException {
        List<Account> users = new ArrayList<>();
        for (Account u : s.byId.values()) {
            if (u.premium.equals("1") && !u.username.equals("0") && (city == null || city.equals(u.city))) users.add(u);
        }
        users.sort((x, y) -> Long.compare(y.premiumSince, x.premiumSince));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Account u : users.subList(0, Math.min(10, users.size()))) {
            Map<String, Object> o = obj("id", u.id, "username", u.username, "piclink1", u.piclink, "sex", u.sex,
                    "age", u.age2);
            if (city == null) o.put("city2", u.city2);
            list.add(o);
        }
        return json.writeValueAsString(list);
    }

    static long points(Account a) {
        return a.score / StandInServer.SCORE_PER_MESSAGE;
    }

    String account(String status, Account a) throws IOException {
        return one("status", status, "id", a.id, "phone", a.phone, "coin", a.coin, "score", points(a),
                "username", a.username, "piclink", a.piclink);
    }

    /** A JSON object of string values from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    /** The usual reply: a JSON array holding one object. */
    String one(Object... kv) throws IOException {
        return json.writeValueAsString(Collections.singletonList(obj(kv)));
    }

    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            f.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return f;
    }

    static String shortened(Map<String, String> f) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : f.entrySet()) {
            String v = e.getValue();
            out.put(e.getKey(), v.length() > 80 ? v.substring(0, 40) + "…(" + v.length() + " chars)" : v);
        }
        return out.toString();
    }
}
