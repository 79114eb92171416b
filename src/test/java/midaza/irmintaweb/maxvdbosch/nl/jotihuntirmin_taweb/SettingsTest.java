/*
 * Checks that SettingsActivity's switches write to the "settings" preferences at once, but change
 * FCM topic subscriptions only when the screen is left. The test subscribes all five topics first
 * and turns the hints switch off. It sees the topic count unchanged, then runs pause, stop and
 * destroy, and expects notifications_hints to be gone from the four remaining topics.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    @Test
    public void switchIsStoredAndTopicsFollowOnLeaving() {
        // On a fresh install every topic is subscribed.
        SettingsActivity.subscribeFcmChannels(mApp);
        assertEquals(5, FirebaseMessaging.getInstance().getTopics().size());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Switch hints = controller.get().findViewById(R.id.notification_hint_switch);
        assertTrue(hints.isChecked());
        assertTrue(((Switch) controller.get().findViewById(R.id.traffic_switch)).isChecked());

        hints.performClick();
        // The default of true makes a missing key fail, so this passes only if the click stored
        // false.
        assertFalse(mApp.getSharedPreferences("settings", 0).getBoolean("fcm_channel_notifications_hints", true));
        assertEquals(5, FirebaseMessaging.getInstance().getTopics().size());
        controller.pause().stop().destroy();

        assertEquals(new HashSet<>(Arrays.asList("notifications", "notifications_foxes", "notifications_assignments", "notification_newsposts")),
                FirebaseMessaging.getInstance().getTopics());
    }
}
