/*
 * Drives the add-location dialog from end to end. It opens the dialog from the floating menu and
 * waits for the fox list. It checks that an empty latitude is refused, sends a fox location, and
 * waits for the map to show it at the sent point.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddLocationTest extends AppTestBase {

    @Test
    public void dialogSendsAFoxLocationThatTheMapShows() throws Exception {
        logIn();
        MainActivity main = launchMain();
        GoogleMap map = map(main);

        // Item 1 of the floating menu opens the dialog; the latest dialog is then fetched through
        // Robolectric.
        main.onRFACItemLabelClick(1, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner foxes = dialog.findViewById(R.id.fox_spinner);
        // The spinner fills from /foxes/status only after the answer comes, so the test waits for
        // all six names; position 5 becomes the POST to /foxes/6.
        waitFor(() -> foxes.getCount() == 6);
        foxes.setSelection(5);
        EditText latitude = dialog.findViewById(R.id.latitude_field);
        EditText longitude = dialog.findViewById(R.id.longitude_field);

        // An empty field is refused and nothing is sent.
        longitude.setText("5.81");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refused click leaves the dialog open with the error on latitude.
        assertNotNull(latitude.getError());
        assertTrue(dialog.isShowing());

        latitude.setText("52.27");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> received("POST /foxes/6/locations"));

        // Foxtrot had no location; the next refresh puts it on the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After the looper's clock has moved ten seconds, the markers are read again until
        // Foxtrot's stands at the sent point; while no Foxtrot marker exists, the wait goes on.
        waitFor(() -> {
            for (Marker marker : map.getMarkers()) {
                if ("Foxtrot".equals(marker.getTitle())) {
                    return new LatLng(52.27, 5.81).equals(marker.getPosition());
                }
            }
            return false;
        });
    }
}
