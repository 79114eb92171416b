/*
 * Settings screen that binds switches to boolean keys in the private "settings" preferences, each
 * defaulting to true. Notification switches store their value under "fcm_channel_" plus the topic.
 * When the screen is destroyed, subscribeFcmChannels reads those keys and subscribes or
 * unsubscribes each Firebase topic, so toggles take effect when the screen closes. Being static,
 * the sync can also run from any Context outside this screen.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsActivity extends AppCompatActivity {

    private SharedPreferences settings;
    private SharedPreferences.Editor prefsEditor;

    /**
     * subscribeFcmChannels loops over this array, so each name must equal a topic passed to
     * addNotificationChannelHandler for its switch to have an effect.
     */
    public static String[] fcmChannels = new String[]{
            "notifications",
            "notifications_foxes",
            "notifications_assignments",
            "notifications_hints",
            "notification_newsposts"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same file name is read by subscribeFcmChannels, which must see these values.
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        prefsEditor = settings.edit();


        addSettingHandler(R.id.deelgebieden_switch, "deelgebieden");
        addSettingHandler(R.id.traffic_switch, "traffic");

        addNotificationChannelHandler(R.id.notification_switch, "notifications");
        addNotificationChannelHandler(R.id.notification_foxes_switch, "notifications_foxes");
        addNotificationChannelHandler(R.id.notification_assignment_switch, "notifications_assignments");
        addNotificationChannelHandler(R.id.notification_hint_switch, "notifications_hints");
        addNotificationChannelHandler(R.id.notification_news_switch, "notification_newsposts");

    }

    @Override
    protected void onDestroy() {

        subscribeFcmChannels(this);

        super.onDestroy();
    }

    /**
     * The switch first shows the stored value, or true when the key is unset. Each click writes
     * the new state at once, so no save step is needed.
     */
    protected void addSettingHandler(int viewId, final String name){
        final Switch aSwitch = findViewById(viewId);
        aSwitch.setChecked(settings.getBoolean(name, true));
        aSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putBoolean(name, ((Switch)v).isChecked());
                // commit stores the value before returning, so onDestroy reads the latest state.
                prefsEditor.commit();
            }
        });
    }

    protected void addNotificationChannelHandler(int viewId, String topic){
        // For example, topic "notifications_hints" is stored under key
        // "fcm_channel_notifications_hints".
        addSettingHandler(viewId, "fcm_channel_" + topic);
    }

    protected static void subscribeFcmChannels(Context context){

        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        for(int i = 0; i < fcmChannels.length; i++){
            String channel = fcmChannels[i];
            // An unset key counts as true, so before any toggle all five topics are subscribed.
            boolean state = preferences.getBoolean("fcm_channel_" + channel, true);

            if(state){
                FirebaseMessaging.getInstance().subscribeToTopic(channel);
            }else{
                FirebaseMessaging.getInstance().unsubscribeFromTopic(channel);
            }

        }

    }

}
