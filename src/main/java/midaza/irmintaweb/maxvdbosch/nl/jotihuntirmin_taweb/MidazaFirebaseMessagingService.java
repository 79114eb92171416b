/*
 * Turns incoming data messages of type "notification" into system notifications. The channel comes
 * from the sender's topic and the text from the notificationTitle and notificationBody fields. An
 * optional notificationActivity class name becomes the tap target, with the data fields passed on
 * as extras. A message of another type, or one missing the title or body, produces no
 * notification.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

public class MidazaFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "JotiNoti";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read here, and "messageType" must equal "notification".
        if (remoteMessage.getData().size() > 0 && Objects.equals(remoteMessage.getData().get("messageType"), "notification")) {
            Map<String, String> data = remoteMessage.getData();

            String channelId = "notifications";
            // A message sent to a topic uses the topic name as its channel id, so "/topics/alerts"
            // gives "alerts"; any other sender keeps "notifications".
            if ( remoteMessage.getFrom() != null && remoteMessage.getFrom().substring(0, 8).equals("/topics/")){
                channelId = remoteMessage.getFrom().substring(8);
            }

            if ( data.containsKey("notificationTitle") && data.containsKey("notificationBody")) {
                Log.i(TAG, "Received notification on /" + channelId + ": " +  data.get("notificationTitle"));

                // Channels are set up before posting, because the builder is given a channel id.
                JotiNotificationManager.createChannels(this);

                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(data.get("notificationTitle")) //notification title
                        .setTicker(data.get("notificationBody")) //notification body
                        .setContentText(data.get("notificationBody"))
                        .setSmallIcon(R.drawable.ic_fox)
                        .setAutoCancel(true)
                        .setLargeIcon(Bitmap.createScaledBitmap(bitmap, 128, 128, false))
                        .setColor(getResources().getColor(R.color.colorPrimary));

                // High message priority maps to high notification priority, and every other value
                // maps to default.
                if (remoteMessage.getPriority() == RemoteMessage.PRIORITY_HIGH) {
                    builder.setPriority(Notification.PRIORITY_HIGH);
                } else {
                    builder.setPriority(Notification.PRIORITY_DEFAULT);
                }

                if ( data.containsKey("notificationActivity") ){
                    try {
                        // The class is looked up by its full name. If it cannot be found, the
                        // notification is still posted, only without a tap action.
                        Intent intent = new Intent(getApplicationContext(), Class.forName(data.get("notificationActivity"))); //Link to click to

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Every data field is copied as an extra, including messageType, the title
                        // and the body. Digit-only values become Integer extras, so "42" arrives
                        // as 42 and "007" as 7, while "-5" stays a string because '-' is not a
                        // digit.
                        for (Map.Entry<String, String> e:
                             data.entrySet()) {
                            if ( TextUtils.isDigitsOnly(e.getValue()) ){
                                try {
                                    intent.putExtra(e.getKey(), Integer.valueOf(e.getValue()));
                                } catch (NumberFormatException notAnInt) {
                                    // Empty, or too large for an int: passed on as text.
                                    intent.putExtra(e.getKey(), e.getValue());
                                }
                            } else {
                                intent.putExtra(e.getKey(), e.getValue());
                            }
                        }

                        // FLAG_CANCEL_CURRENT replaces a matching earlier PendingIntent, so a tap
                        // carries this message's extras.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        builder.setContentIntent(pendingIntent);

                    } catch (ClassNotFoundException e){
                        Log.w(TAG, "Couldn't find notificationActivity for notification intent");
                    }
                } else {
                    Log.d(TAG, "Doesn't contain intent");
                }

                Notification notification = builder.build();

                NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
                // The id is the send time in milliseconds cut to its low 32 bits. Messages with
                // different send times normally get separate notifications, while two with the
                // same send time replace each other.
                managerCompat.notify((int) remoteMessage.getSentTime(), notification);
            }

        }

    }
}
