/*
 * Drives location sharing through its service. The track item starts LocationTrackingService with
 * the start action, and the service posts a foreground notification on channel "service_location".
 * A simulated GPS location is then sent to /hunter/1/location, the id that logIn stored. The stop
 * item makes the service stop itself and drop the notification.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTrackingTest extends AppTestBase {

    @Test
    public void sharingStartsTheServiceSendsFixesAndStops() throws Exception {
        logIn();
        // Fine location is granted first, so the track item starts the service.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launchMain();

        shadowOf(main).clickMenuItem(R.id.action_track);
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(LocationTracking.STARTFOREGROUND_ACTION, start.getAction());
        // Robolectric does not run the started service, so it is built from the captured intent
        // and given start id 1.
        ServiceController<LocationTrackingService> controller = Robolectric.buildService(LocationTrackingService.class, start).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertNotNull(service.getLastForegroundNotification());
        assertEquals("service_location", service.getLastForegroundNotification().getChannelId());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.25);
        fix.setLongitude(5.83);
        fix.setTime(System.currentTimeMillis());
        // A location with the current time, given to the shadowed LocationManager.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> received("POST /hunter/1/location"));

        shadowOf(main).clickMenuItem(R.id.action_track_stop);
        Intent stop = shadowOf(main).getNextStartedService();
        assertEquals(LocationTracking.STOPFOREGROUND_ACTION, stop.getAction());
        // The same controller gets the stop intent and start id 2.
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(service.isStoppedBySelf());
        assertNull(service.getLastForegroundNotification());
    }
}
