/*
 * Feeds data messages straight into MidazaFirebaseMessagingService and reads back what it posted,
 * to pin down the rules for channel, priority, tap intent and extras. push() builds a
 * MESSAGING_EVENT intent with the sender, priority and sent time plus key-value pairs. It starts
 * the service with that intent and looks the notification up under the sent time cast to int. A
 * null result means nothing was posted under that id.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /** Delivers a data message the way the Play services app does, and returns what was posted. */
    private Notification push(String from, String priority, String... data) {
        // A fresh nanoTime per push keeps the ids of pushes within one test apart; the cast to int
        // below keeps only the low 32 bits.
        long sentTime = System.nanoTime();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", from)
                .putExtra("google.priority", priority)
                .putExtra("google.sent_time", sentTime);
        // data alternates keys and values; an odd count would throw on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // create() then startCommand(0, 1) passes the intent through onStartCommand, as a system
        // start would.
        Robolectric.buildService(MidazaFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // The service posts under the sent time as id.
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) sentTime);
    }

    @Test
    public void notificationOnItsTopicChannelOpensTheActivity() {
        Notification notification = push("/topics/notifications_hints", "high", "messageType", "notification",
                "notificationTitle", "Nieuwe hint", "notificationBody", "Alpha zit in het noorden",
                "notificationActivity", MessageActivity.class.getName(), "id", "3", "type", "hint");

        // The channel is the topic without its prefix: "/topics/notifications_hints" gives
        // "notifications_hints".
        assertEquals("notifications_hints", notification.getChannelId());
        assertEquals("Nieuwe hint", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
        // The all-digit "3" arrives as an int extra, while "hint" stays a string.
        assertEquals(3, tap.getIntExtra("id", 0));
        assertEquals("hint", tap.getStringExtra("type"));
    }

    @Test
    public void pushRules() {
        // Only messageType "notification" is shown.
        assertNull(push("/topics/notifications", "high", "messageType", "update",
                "notificationTitle", "Titel", "notificationBody", "Tekst"));

        // Priority "high" (1) raises the notification; others get the default.
        assertEquals(Notification.PRIORITY_HIGH, push("/topics/notifications", "high", "messageType", "notification",
                "notificationTitle", "Titel", "notificationBody", "Tekst").priority);
        // This push also names a class that does not exist, so the missing tap action is checked
        // on the same notification as the default priority.
        Notification normal = push("/topics/notifications", "normal", "messageType", "notification",
                "notificationTitle", "Titel", "notificationBody", "Tekst", "notificationActivity", "nl.bestaat.Niet");
        assertEquals(Notification.PRIORITY_DEFAULT, normal.priority);
        // An unknown activity class leaves the notification without a tap action.
        assertNull(normal.contentIntent);

        // A digit value too large for an int, or an empty one, is passed on as text.
        Intent tap = shadowOf(push("/topics/notifications", "high", "messageType", "notification",
                "notificationTitle", "Titel", "notificationBody", "Tekst", "notificationActivity",
                MessageActivity.class.getName(), "id", "99999999999", "type", "").contentIntent).getSavedIntent();
        // 99999999999 exceeds Integer.MAX_VALUE (2147483647), so it stays a string extra, and
        // getIntExtra would give the default.
        assertEquals("99999999999", tap.getStringExtra("id"));
        // An empty value is not a number either, so it arrives as an empty string.
        assertEquals("", tap.getStringExtra("type"));

        // A message from no topic goes to "notifications".
        assertEquals("notifications", push("1234567890", "high", "messageType", "notification",
                "notificationTitle", "Titel", "notificationBody", "Tekst").getChannelId());
    }
}
