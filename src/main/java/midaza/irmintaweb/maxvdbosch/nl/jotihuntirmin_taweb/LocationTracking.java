/*
 * Starts or stops LocationTrackingService by sending it intents through the activity held in
 * MainActivity.mainActivity, and asks the system whether that service is running. Each method does
 * nothing, or answers false, while that activity is null. The action strings here are the ones the
 * service's onStartCommand compares against, and the notification id is the one it passes to
 * startForeground.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class LocationTracking {
    static String MAIN_ACTION = "MAIN_ACTION";
    static String STARTFOREGROUND_ACTION  = "STARTFOREGROUND_ACTION";
    static String STOPFOREGROUND_ACTION  = "STOPFOREGROUND_ACTION";

    static int ONGOING_NOTIFICATION_ID = 2018;
    public static final int REQUEST_LOCATION_TRACKING = 1;
    private static final String LOG_TAG = "Midaza";

    /**
     * Either fine or coarse permission is enough. Without both, it asks for fine location under
     * request code 1 and returns without starting the service, so it has to be called again after
     * the grant.
     */
    public static void startLocationTracking(){
        if ( MainActivity.mainActivity == null )
            return;

        //check preconditions
        if ( ActivityCompat.checkSelfPermission(MainActivity.mainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(MainActivity.mainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions( MainActivity.mainActivity, new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION },
                    REQUEST_LOCATION_TRACKING);
            return;
        }

        Intent startIntent = new Intent(MainActivity.mainActivity, LocationTrackingService.class);
        startIntent.setAction(STARTFOREGROUND_ACTION);
        MainActivity.mainActivity.startService( startIntent );
    }

    /**
     * Stopping also goes through startService: the service receives the stop action in
     * onStartCommand and removes its own updates and notification.
     */
    public static void stopLocationTracking() {
        if ( MainActivity.mainActivity == null )
            return;

        Intent stopIntent = new Intent(MainActivity.mainActivity, LocationTrackingService.class);
        stopIntent.setAction(STOPFOREGROUND_ACTION);
        MainActivity.mainActivity.startService( stopIntent );
    }


    public static boolean isServiceRunning(){
        String serviceClassName = LocationTrackingService.class.getName();
        ActivityManager manager;
        if ( MainActivity.mainActivity == null )
            return false;

        boolean hasService = false;
        manager = (ActivityManager)MainActivity.mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 150 running services. A foreground match returns true at once, while a
        // background-only match is remembered and returned after the loop, so true does not prove
        // the service is foreground.
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(150)) {
            if(service.service.getClassName().equals(serviceClassName)) {
                hasService = true;
                if(service.foreground)
                    return true;
            }
        }

        return hasService;
    }
}
