/*
 * Launches MainActivity in three states. With no login it finishes and starts LoginActivity. After
 * logIn it shows the map fragment and the hunter's name and phone in the drawer header. A page
 * chosen in the drawer survives recreate in place of the map, while settings opens as its own
 * activity.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    @Test
    public void freshInstallOpensLogin() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // Without a stored login, setup finishes MainActivity at once.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The finishing screen lets go of its location client.
        controller.destroy();
        // mGoogleApiClient is read after destroy, so the client must be disconnected by then.
        assertFalse(main.mGoogleApiClient.isConnected());
    }

    @Test
    public void loggedInShowsMapAndHunter() throws Exception {
        logIn();
        MainActivity main = launchMain();

        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.map));
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Jan de Vries", ((TextView) nav.getHeaderView(0).findViewById(R.id.hunterName)).getText().toString());
        assertEquals(PHONE, ((TextView) nav.getHeaderView(0).findViewById(R.id.hunterPhone)).getText().toString());
    }

    @Test
    public void drawerSwitchesPagesAndKeepsTheLastOne() throws Exception {
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView nav = controller.get().findViewById(R.id.nav_view);

        // Selecting messages swaps the messages page into the frame layout.
        controller.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_messages));
        assertTrue(controller.get().getFrameLayout().getChildAt(0).findViewById(R.id.messages_recycler_view) instanceof RecyclerView);

        // recreate builds a new activity; the messages page showing with no map fragment shows
        // that the last page was kept.
        controller.recreate();
        MainActivity main = controller.get();
        assertNotNull(main.findViewById(R.id.messages_recycler_view));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.map));

        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        // nextStarted skips any permission request to reach the settings intent.
        Intent settings = nextStarted(main);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }
}
