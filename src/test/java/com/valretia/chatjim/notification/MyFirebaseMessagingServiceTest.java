/*
 * Hands MyFirebaseMessagingService, started through Robolectric.setupService, a RemoteMessage
 * built from a raw FCM Bundle, and reads the result through the NotificationManager shadow. A
 * bundle with notification keys must post notification id 1 on channel "101", with the title, the
 * text and a content intent aimed at InsertNameActivity. A bundle holding only a data key must
 * post nothing.
 */
package com.valretia.chatjim.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.valretia.chatjim.InsertNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void notificationMessagePostsNotificationThatOpensTheApp() {
        Bundle fcm = new Bundle();
        // The gcm.n. keys form the notification part of the payload; mykey1 is a data entry, the
        // only key in the data-only test.
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "پیام جدید");
        fcm.putString("gcm.n.body", "سلام");
        fcm.putString("mykey1", "v");

        // setupService creates the service and runs onCreate before the message is passed in.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("101", notification.getChannelId());
        assertEquals("پیام جدید", shadowOf(notification).getContentTitle());
        assertEquals("سلام", shadowOf(notification).getContentText());
        assertEquals(InsertNameActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle fcm = new Bundle();
        fcm.putString("mykey1", "v");

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
