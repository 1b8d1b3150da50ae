// Stand-in for the app's chat backend, which can't be reached here: the PHP endpoints under
// server_base + "app/", get_url.php, upload_profile.php and the socket.io server (see HttpEndpoints, SocketEvents).
package chatserver;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the stand-in's state in memory (accounts, forgot-password codes, pictures, offline messages)
 * and starts HttpEndpoints and SocketEvents on free ports of 127.0.0.1. Every handler locks this
 * object, so HTTP and socket threads see one consistent state.
 */
public class StandInServer {

    static final int START_COIN = 10;
    static final int FREE_COIN = 10;
    static final int CONVERT_RATE = 2;       // points per coin
    static final int SCORE_PER_MESSAGE = 60; // raw score; the app shows raw / 60
    static final int WRONG_TRIES = 3;
    static final int CODES_PER_DAY = 3;
    static final long CODE_LIFE_MS = 2 * 60 * 1000;

    /** One account, keyed by its phone (without the leading 0) and by its id. */
    static class Account {
        String id, phone, password;
        int coin = START_COIN;
        long score; // raw
        String username = "0", piclink = "0", bio = "", token = "";
        String sex = "0", age = "0", age2 = "0", city = "0", city2 = "0", premium = "0";
        long lastActive, premiumSince;
        LocalDate wrongDay, freeCoinDay;
        int wrongCount;
        boolean blockedByNazer;
        Set<String> blocks = new HashSet<>(); // ids this user blocked
    }

    /** The forgot-password state of one phone: codes sent today and the one pending. */
    static class Forgot {
        LocalDate day;
        int sentToday;
        String code;
        long sentAt;
        boolean allowed; // a right code was given; set_new_password may run once
    }

    /** A plan listed by get_price.php; talaee "1" also grants premium. */
    static class Plan {
        final String sku, title, price, off, darsad, talaee;
        final int coin;

        Plan(String sku, String title, int coin, String price, String off, String darsad, String talaee) {
            this.sku = sku;
            this.title = title;
            this.coin = coin;
            this.price = price;
            this.off = off;
            this.darsad = darsad;
            this.talaee = talaee;
        }
    }

    static final List<Plan> PLANS = new ArrayList<>();

    static {
        PLANS.add(new Plan("coin_100", "۱۰۰ سکه", 100, "5000", "6000", "17", "0"));
        PLANS.add(new Plan("coin_500", "۵۰۰ سکه", 500, "20000", "30000", "33", "0"));
        PLANS.add(new Plan("gold_1", "اشتراک طلایی یک ماهه", 300, "30000", "40000", "25", "1"));
    }

    final Map<String, Account> byId = new LinkedHashMap<>();
    final Map<String, Account> byPhone = new LinkedHashMap<>();
    final Map<String, Forgot> forgot = new LinkedHashMap<>();
    final Map<String, byte[]> pictures = new LinkedHashMap<>();
    /** Direct messages kept for receivers that were not connected (message_recive fields). */
    final List<Map<String, Object>> offline = new ArrayList<>();
    final List<String> reports = new ArrayList<>();
    final Set<String> usedTokens = new HashSet<>(); // market purchase tokens redeemed by buy_eshterak
    int nextId = 100;
    long nextMsgId = 1000; // above the msgid 445 of the welcome message the app stores locally

    HttpEndpoints http;
    SocketEvents socket;
    String serverUrl, socketUrl;

    StandInServer() {
        // the account the app's guest entry uses (ID "1", PHONE "9000000000"; no password)
        Account guest = new Account();
        guest.id = "1";
        guest.phone = "9000000000";
        guest.username = "Test Account";
        byId.put(guest.id, guest);
        byPhone.put(guest.phone, guest);
    }

    Account newAccount(String phone, String password) {
        Account a = new Account();
        a.id = "" + nextId++;
        a.phone = phone;
        a.password = password;
        a.lastActive = System.currentTimeMillis();
        byId.put(a.id, a);
        byPhone.put(phone, a);
        return a;
    }

    /** Moderators are set by phone in the System property chatjim.standin.moderators (comma list). */
    boolean isModerator(Account a) {
        for (String p : System.getProperty("chatjim.standin.moderators", "").split(",")) {
            if (a != null && !p.trim().isEmpty() && stripZero(p.trim()).equals(a.phone)) return true;
        }
        return false;
    }

    static String stripZero(String phone) {
        return phone.startsWith("0") ? phone.substring(1) : phone;
    }

    long newMsgId() {
        return ++nextMsgId;
    }

    /** Starts both servers on free ports of 127.0.0.1 and sets the chatjim.* System properties. */
    static StandInServer start() throws IOException {
        if (System.getProperty("chatjim.standin.log") == null) {
            // the build directory (the parent of test-classes), else a temp file
            Path log;
            try {
                Path classes = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                log = classes.getParent().resolve("standin.log");
                Files.deleteIfExists(log);
            } catch (Exception e) {
                log = Files.createTempFile("standin", ".log");
            }
            System.setProperty("chatjim.standin.log", log.toAbsolutePath().toString());
        }
        StandInServer s = new StandInServer();
        s.http = new HttpEndpoints(s);
        int httpPort = s.http.start();
        int socketPort;
        try (ServerSocket free = new ServerSocket(0)) {
            socketPort = free.getLocalPort();
        }
        s.serverUrl = "http://127.0.0.1:" + httpPort + "/";
        s.socketUrl = "http://127.0.0.1:" + socketPort;
        s.socket = new SocketEvents(s);
        s.socket.start(socketPort);
        System.setProperty("chatjim.server", s.serverUrl);
        System.setProperty("chatjim.socket", s.socketUrl);
        System.setProperty("chatjim.get_url", s.serverUrl + "app/get_url.php");
        System.setProperty("chatjim.upload", s.serverUrl + "app/upload_profile.php");
        log("stand-in server: http " + httpPort + ", socket.io " + socketPort
                + ", log " + System.getProperty("chatjim.standin.log"));
        return s;
    }

    void stop() {
        socket.stop();
        http.stop();
    }

    /** Prints a line and appends it to the file named by chatjim.standin.log. */
    static synchronized void log(String line) {
        System.out.println("[standin] " + line);
        String file = System.getProperty("chatjim.standin.log");
        if (file == null) return;
        try (Writer w = new FileWriter(file, true)) {
            w.write(line + "\n");
        } catch (IOException e) {
            System.out.println("[standin] log file: " + e);
        }
    }

    /** Runs the stand-in as its own process (the start command); the ports are printed. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        System.out.println("chatjim.server=" + s.serverUrl);
        System.out.println("chatjim.socket=" + s.socketUrl);
        System.out.println("chatjim.get_url=" + s.serverUrl + "app/get_url.php");
        System.out.println("chatjim.upload=" + s.serverUrl + "app/upload_profile.php");
        Thread.currentThread().join();
    }
}
