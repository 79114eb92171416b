/*
 * Checks what MainActivity draws on its GoogleMap from AppTestBase's server data: markers with
 * their icons, sub-area shapes, traffic, refresh in place and info-window taps. Each test logs in,
 * launches the main screen and polls the map with waitFor, because markers arrive from background
 * requests. Counts such as 12 and 13 hold only for the server's fixed data. marker() finds a
 * marker by title and gives null when none has it, which the assertNull checks rely on.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestBase {

    /**
     * A linear scan; when titles repeat, the first matching marker wins.
     */
    private Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void mapShowsEverythingWithItsIcon() throws Exception {
        logIn();
        // A fix from now for hunter 1, so that the team "Team Noord" is shown.
        Map<String, String> fix = new HashMap<>();
        fix.put("latitude", "52.25");
        fix.put("longitude", "5.83");
        // The fix is posted before launchMain so the hunter team already has a recent location
        // when the map first loads.
        new Midaza(mApp.getResources(), mApp).api("/hunter/1/location", null, null, fix);
        // Waiting until the server has received the POST keeps the map's first load from racing
        // the upload.
        waitFor(() -> received("POST /hunter/1/location"));

        GoogleMap map = map(launchMain());
        // 3 groups, 5 foxes (Foxtrot has no location), Team Noord (Team Zuid is old), 2 points, 2 photos.
        waitFor(() -> map.getMarkers().size() == 13);

        assertEquals(R.drawable.poi, marker(map, "Startpunt").getIcon().getResourceId());
        assertEquals(R.drawable.fox, marker(map, "Alpha").getIcon().getResourceId());
        assertEquals(R.drawable.hunter, marker(map, "Team Noord").getIcon().getResourceId());
        assertNull(marker(map, "Foxtrot"));
        assertNull(marker(map, "Team Zuid"));
        // These 6 shapes are the sub-areas drawn with default settings; the next test turns them
        // off and expects none.
        assertEquals(6, map.getShapes().size());
        assertTrue(map.isTrafficEnabled());
    }

    @Test
    public void subAreasAndTrafficFollowTheSettings() throws Exception {
        logIn();
        // Both settings are written before launchMain, so the first map setup already sees them.
        mApp.getSharedPreferences("settings", 0).edit().putBoolean("deelgebieden", false).putBoolean("traffic", false).commit();

        GoogleMap map = map(launchMain());
        // 12, not 13, because this test posts no fresh hunter fix, so no team marker appears.
        waitFor(() -> map.getMarkers().size() == 12);

        assertTrue(map.getShapes().isEmpty());
        assertFalse(map.isTrafficEnabled());
    }

    @Test
    public void refreshMovesMarkersInPlace() throws Exception {
        logIn();
        GoogleMap map = map(launchMain());
        waitFor(() -> map.getMarkers().size() == 12);

        Map<String, String> location = new HashMap<>();
        location.put("latitude", "52.3");
        location.put("longitude", "5.9");
        new Midaza(mApp.getResources(), mApp).api("/foxes/1/locations", null, null, location);
        waitFor(() -> received("POST /foxes/1/locations"));
        // Advancing the main looper by 10 seconds lets any refresh scheduled within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        waitFor(() -> new LatLng(52.3, 5.9).equals(marker(map, "Alpha").getPosition()));
        // The count staying at 12 shows that the refresh moved the existing Alpha marker rather
        // than adding a second one.
        assertEquals(12, map.getMarkers().size());
    }

    @Test
    public void photoAssignmentInfoWindowOpensIt() throws Exception {
        logIn();
        MainActivity main = launchMain();
        GoogleMap map = map(main);
        waitFor(() -> marker(map, "Vossenspoor") != null);

        map.clickInfoWindow(marker(map, "Vossenspoor"));

        Intent intent = nextStarted(main);
        assertEquals(PhotoAssignmentActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing id fails this check instead of passing by
        // chance.
        assertEquals(2, intent.getIntExtra("id", 0));
    }
}
