/*
 * Checks how FCMActivity reacts to notification extras and to its server call at start.
 * openWithPush puts a code into item1 and fixed link, picture and button extras beside it. Codes
 * 0, 1 and 3 open something at once, 2 and 4 show a picture screen whose button opens, and any
 * other code falls through to the normal start that ends on EnterNumberRegisterActivity. The last
 * test points Config.getUrl at a local HTTP server that holds every request until a latch opens.
 * It checks that the start goes on without an answer and that an answer arriving after the 12 s
 * fallback starts nothing more.
 */
package com.valretia.chatjim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.register.EnterNumberRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FCMActivityTest {

    /**
     * Used as the plain link and as the id in the store uris built from it.
     */
    private static final String LINK = "com.example.game";

    /**
     * Starts the activity with the extras a push carries; setup runs it through create, start and
     * resume, so anything it opens on start is recorded by the shadow.
     */
    private FCMActivity openWithPush(String item1) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FCMActivity.class)
                .putExtra("item1", item1).putExtra("link1", LINK)
                .putExtra("piclink1", Config.server_base + "pic.jpg").putExtra("btntext1", "دانلود");
        return Robolectric.buildActivity(FCMActivity.class, push).setup().get();
    }

    /**
     * Removes the next started intent from the shadow's queue and checks its action and data; it
     * is returned so that callers can check more, such as the target package.
     */
    private static Intent assertOpens(FCMActivity activity, String action, String uri) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(uri, started.getDataString());
        return started;
    }

    @Test
    public void pushExtrasOpenTheLinkTheStorePageOrThePictureWithItsButton() {
        // Code "0" opens LINK itself and closes the activity.
        FCMActivity link = openWithPush("0");
        assertOpens(link, Intent.ACTION_VIEW, LINK);
        assertTrue(link.isFinishing());

        FCMActivity store = openWithPush("1");
        // Code "1" opens the store page, and the intent must also be addressed to the store app's
        // package.
        assertEquals("com.farsitel.bazaar", assertOpens(store, Intent.ACTION_VIEW, "bazaar://details?id=" + LINK).getPackage());

        FCMActivity rate = openWithPush("3");
        // Code "3" uses ACTION_EDIT on the same store uri.
        assertOpens(rate, Intent.ACTION_EDIT, "bazaar://details?id=" + LINK);

        // Codes "2" and "4" show the button text from btntext1 and start nothing until the button
        // is clicked; then "2" opens LINK and "4" opens the store page.
        for (String item1 : new String[]{"2", "4"}) {
            FCMActivity picture = openWithPush(item1);
            TextView button = picture.findViewById(R.id.tv_download);
            assertEquals("دانلود", button.getText().toString());
            assertTrue(shadowOf(picture).getNextStartedActivity() == null);
            button.performClick();
            assertOpens(picture, Intent.ACTION_VIEW, item1.equals("2") ? LINK : "bazaar://details?id=" + LINK);
        }
    }

    @Test
    public void unknownPushItemIsTheNormalStart() {
        // Code "7" matches none of the handled codes, so the normal start shows R.id.sh and moves
        // on to registration.
        FCMActivity activity = openWithPush("7");
        assertNotNull(activity.findViewById(R.id.sh));
        AppDriver.next(activity, EnterNumberRegisterActivity.class);
    }

    @Test
    public void aSilentServerFailsAndALateAnswerStartsNothingMore() throws Exception {
        AppDriver.startProcess();
        // get_url.php behind a server that answers with the stand-in's addresses only once told to
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below with
        // getAddress().getPort().
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request blocks on the latch, so until countDown no request gets an answer; the
        // reply body is what ChatUser.post returns for the same page.
        slow.createContext("/", exchange -> {
            // try-with-resources closes the exchange even when the wait is interrupted or the
            // write fails because the client has already gone.
            try (exchange) {
                answer.await();
                byte[] body = ChatUser.post("get_url.php").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // the app gave up on the request that got no answer
            }
        });
        // A cached pool gives each request its own thread, so one blocked request does not hold
        // back later ones.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        // Kept so the finally block can restore it, since Config.getUrl is static and shared with
        // other tests.
        String getUrl = Config.getUrl;
        Config.getUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/app/get_url.php";
        try {
            // no answer at all: the request fails, and the start goes on before the 12 s fallback
            AppDriver.next(Robolectric.buildActivity(FCMActivity.class).setup().get(), EnterNumberRegisterActivity.class);

            // the answer comes after the fallback has moved on
            FCMActivity late = Robolectric.buildActivity(FCMActivity.class).setup().get();
            // Moves the main looper clock on by 12 seconds, so the fallback fires while the
            // request is still held; the assert shows that it started the next screen.
            ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
            assertNotNull(shadowOf(late).getNextStartedActivity());
            // Releases the held requests, so the late answer reaches the app.
            answer.countDown();
            String[] next = new String[1];
            // A second request to the same url gets its answer once the server replies; the check
            // after the wait expects that the earlier answer started no second screen.
            ServerRequest.getInstance(late, Config.getUrl, new ServerRequest.ResponseResult() {
                public void onServerResponse(String result) {
                    next[0] = result;
                }

                public void onServerError() {
                }
            });
            AppDriver.waitFor("the answers", () -> next[0] != null);
            assertNull(shadowOf(late).getNextStartedActivity());
        } finally {
            // Restored before the server stops, so later tests use the usual address.
            Config.getUrl = getUrl;
            // Released again in case the try failed before countDown, so no handler thread stays
            // blocked.
            answer.countDown();
            slow.stop(0);
        }
    }
}
