package com.valretia.chatjim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valretia.chatjim.register.EnterNumberRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMActivityTest {

    private static final String LINK = "com.example.game";

    private FCMActivity openWithPush(String item1) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FCMActivity.class)
                .putExtra("item1", item1).putExtra("link1", LINK)
                .putExtra("piclink1", Config.server_base + "pic.jpg").putExtra("btntext1", "دانلود");
        return Robolectric.buildActivity(FCMActivity.class, push).setup().get();
    }

    private static Intent assertOpens(FCMActivity activity, String action, String uri) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(uri, started.getDataString());
        return started;
    }

    @Test
    public void pushExtrasOpenTheLinkTheStorePageOrThePictureWithItsButton() {
        FCMActivity link = openWithPush("0");
        assertOpens(link, Intent.ACTION_VIEW, LINK);
        assertTrue(link.isFinishing());

        FCMActivity store = openWithPush("1");
        assertEquals("com.farsitel.bazaar", assertOpens(store, Intent.ACTION_VIEW, "bazaar://details?id=" + LINK).getPackage());

        FCMActivity rate = openWithPush("3");
        assertOpens(rate, Intent.ACTION_EDIT, "bazaar://details?id=" + LINK);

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
        FCMActivity activity = openWithPush("7");
        assertNotNull(activity.findViewById(R.id.sh));
        AppDriver.next(activity, EnterNumberRegisterActivity.class);
    }
}
