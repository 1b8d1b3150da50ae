/*
 * Turns incoming push messages that carry a notification part into a system notification that
 * opens InsertNameActivity when tapped. onMessageReceived logs one data field, drops data-only
 * messages, builds the notification from the message's title and body, and posts it. onNewToken
 * does nothing with a refreshed token.
 */
package com.valretia.chatjim.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Reads the "mykey1" entry of the data payload; it logs "null" when the key is absent.
        Log.e("toooooken", String.valueOf(message.getData().get("mykey1")));

        // A data-only message has no notification part to show.
        if (message.getNotification() == null)
            return;

        String title = message.getNotification().getTitle();
        String text = message.getNotification().getBody();

        Intent intent = new Intent(this, InsertNameActivity.class);
        // NEW_TASK is required to start an activity from a service context. Together with
        // CLEAR_TASK, a tap discards the app's existing task and opens a fresh InsertNameActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, InsertNameActivity.CHANNEL_ID)
                .setSmallIcon(R.drawable.send)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Posting under the fixed id 1 replaces any earlier notification from this service instead
        // of stacking a new one.
        notificationManager.notify(1, builder.build());
    }


    @Override
    public void onNewToken(String s) {

    }
}
