/*
 * Foreground service that sends the device location to the server. The start action checks
 * location permission, sends the last known fix, subscribes to fused location updates and shows an
 * ongoing notification; the stop action unsubscribes and ends the service. Every fix, from the
 * last-location lookup or the periodic callback, goes through sendLocation, which posts it through
 * the Midaza instance made in onCreate under the hunter id from shared preferences. onCreate
 * builds the client, callback and Midaza instance that both start and stop paths rely on.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class LocationTrackingService extends Service {


    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;

    String TAG = "Midaza LocTrack";
    int mStartMode = START_STICKY;
    IBinder mBinder;
    boolean mAllowRebind;
    static String STARTFOREGROUND_ACTION  = "STARTFOREGROUND_ACTION";
    static String STOPFOREGROUND_ACTION  = "STOPFOREGROUND_ACTION";


    private Midaza mMidaza = null;

    private boolean mRequestingLocationUpdates = false;
    private static final int REQUEST_LOCATION = 1;
    private LocationRequest mLocationRequest;

    @Override
    public void onCreate() {
        Log.d(TAG, "Service created");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mMidaza = new Midaza(getResources(), this);

        // A result may carry several fixes because the request allows batching, so each one is
        // posted separately in delivery order.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    Log.d(TAG, "Location changed");
                    sendLocation(location);
                }
            }
        };
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Getting bind!");
        return mBinder;
    }

    /**
     * Falls back to 0 when no "hunter_id" is stored, so positions are then posted under
     * "/hunter/0/location".
     */
    protected int getHunterId(){
        SharedPreferences sharedPreferences =  getSharedPreferences("hunter", MODE_PRIVATE);
        return sharedPreferences.getInt("hunter_id", 0);
    }


    /**
     * Asks for a fix about every 30 s and accepts them as often as every 5 s when other requests
     * already produce them. It lets the system hold results for up to 120 s, so one delivery can
     * carry around four fixes (120 / 30).
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(30000);
        mLocationRequest.setMaxWaitTime(120000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * The last known location is sent first so the server gets a position before the first 30 s
     * interval passes.
     */
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "Location not granted");
            return;
        }

        getLastLocation();
        createLocationRequest();
        // A null looper makes callbacks run on the calling thread, here the main thread that runs
        // onStartCommand.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        Log.d(TAG, "Getting location updates");
    }

    protected void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }


    /**
     * A null location is dropped before anything is sent. Coordinates travel as decimal strings:
     * latitude 52.09 and longitude 5.12 for hunter 7 become a POST to "/hunter/7/location" with
     * body {"latitude":"52.09","longitude":"5.12"}.
     */
    protected void sendLocation( Location location ){
        HashMap<String, String> params = new HashMap<String, String>();
        if ( location == null )
            return;
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));

        Log.d(TAG, "Sending location " + location.toString());

        // A HashMap body selects Midaza's Map overload, which sends POST. The null listeners get
        // Midaza's defaults, so a 403 reply opens the login screen when the main activity exists.
        mMidaza.api("/hunter/" + getHunterId() + "/location", null, null, params);

    }

    /**
     * Without permission the user gets a snackbar in the main activity instead. The success
     * callback receives null when no fix is cached, and then nothing is sent.
     */
    protected void getLastLocation(){
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "Location not granted");
            MainActivity.mainActivity.snack("Er is geen toestemming gegeven om je locatie te gebruiken");
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            Log.d(TAG, "Last location ");
                            sendLocation(location);
                        }
                    }
                });
    }

    /**
     * Each call starts a new Timer whose task only logs, first at once and then every 1000 ms.
     */
    protected void startInterval(){
        Timer t = new Timer();
        t.scheduleAtFixedRate(
                new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Log.i(TAG, "Interval timer");
                    }



                },
                0,
                1000);
    }

    /**
     * stopForeground(true) also removes the ongoing notification before stopSelf ends the service.
     */
    private void stopServiceForeground(){
        Log.i(TAG, "Received Stop Foreground Intent");
        stopForeground(true);
        stopSelf();
    }

    private void startServiceForeground(){
        Log.i(TAG, "Received Start Foreground Intent ");

        // Tapping the notification reopens MainActivity in a fresh task, with the main action set.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(LocationTracking.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);




        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // The first notification button sends the stop action back to this service, and
        // onStartCommand handles it like a stop sent from LocationTracking.
        Intent stopLocationMonitoring = new Intent(this, LocationTrackingService.class);
        stopLocationMonitoring.setAction(LocationTracking.STOPFOREGROUND_ACTION);
        PendingIntent stopTrackingPending = PendingIntent.getService(this, 1,
                stopLocationMonitoring,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The second button opens ScanHuntcodeInvisibleActivity. FLAG_CANCEL_CURRENT replaces any
        // existing matching PendingIntent.
        PendingIntent scanHuntcodePending = PendingIntent.getActivity(this, 0,
                new Intent(this, ScanHuntcodeInvisibleActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);


        // Channels are set up before the notification is built on the "service_location" channel.
        JotiNotificationManager.createChannels(this);

        Notification notification =
                new NotificationCompat.Builder(this, "service_location")
                        .setContentTitle(getText(R.string.location_tracking_notification_title))
                        .setTicker(getText(R.string.location_tracking_notification_ticker))
                        .setContentText(getText(R.string.location_tracking_notification_text))
                        .setSmallIcon(R.drawable.ic_fox)
                        .setLargeIcon(Bitmap.createScaledBitmap(bitmap, 128, 128, false))
                        .setContentIntent(pendingIntent)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setOngoing(true)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setPriority(Notification.PRIORITY_LOW)
                        .addAction(R.drawable.ic_location_disabled_black_24dp, "Delen stoppen",
                                stopTrackingPending).addAction(R.drawable.ic_camera, "Scan huntcode", scanHuntcodePending
                        )
                        .build();


        // The service moves to the foreground under id 2018, shared through LocationTracking, and
        // the notification stays until stopForeground(true).
        startForeground(LocationTracking.ONGOING_NOTIFICATION_ID,
                notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "Getting start command...");

        // A sticky restart delivers a null intent
        if ( intent == null )
            return mStartMode;

        // Start subscribes first and then shows the notification; stop unsubscribes before leaving
        // the foreground. Any other action changes nothing but still returns START_STICKY.
        if ( Objects.equals(intent.getAction(), LocationTracking.STARTFOREGROUND_ACTION) ){
            startLocationUpdates();
            startServiceForeground();
        } else if ( Objects.equals(intent.getAction(), LocationTracking.STOPFOREGROUND_ACTION) ){
            stopLocationUpdates();
            stopServiceForeground();
        }

        return mStartMode;
    }
}
