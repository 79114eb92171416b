/*
 * Registers one low-importance channel for the location-sharing notification and one
 * high-importance channel for each topic in SettingsActivity.fcmChannels, named from TOPIC_NAMES
 * at the same index.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the notification channels that the app posts to. Creating a channel that exists
 * already changes nothing, so this may run as often as needed.
 */
public class JotiNotificationManager {

    /**
     * Dutch channel names, in the order of SettingsActivity.fcmChannels. The first topic,
     * "notifications", is also the channel for messages that come from no topic.
     */
    private static final int[] TOPIC_NAMES = new int[]{
            R.string.setting_notifications,
            R.string.setting_notifications_foxes,
            R.string.setting_notifications_assignments,
            R.string.setting_notifications_hints,
            R.string.setting_notifications_news
    };

    public static void createChannels(Context context) {
        // Notification channels exist only from Android O, so on older versions nothing is
        // created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        // "service_location" is the channel id that the location service's foreground notification
        // carries, as LocationTrackingTest checks.
        manager.createNotificationChannel(new NotificationChannel("service_location",
                context.getString(R.string.location_tracking_notification_title), NotificationManager.IMPORTANCE_LOW));

        // TOPIC_NAMES is read with the same i, so fcmChannels may be no longer than it; a sixth
        // topic needs a sixth name, or the loop throws.
        for (int i = 0; i < SettingsActivity.fcmChannels.length; i++) {
            manager.createNotificationChannel(new NotificationChannel(SettingsActivity.fcmChannels[i],
                    context.getString(TOPIC_NAMES[i]), NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
