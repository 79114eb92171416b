/*
 * Gives each test a fresh MidazaServer at the app's midaza_endpoint, reset static state, and
 * helpers to log in, launch MainActivity, get its map and wait. Requests are answered off the main
 * thread, so waitFor and settle idle the main looper and sleep in short steps until the answers
 * are handled. received checks the server's log of requests by prefix.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import midaza.server.MidazaServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server stand-in, with the app's static state as at a cold start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String PHONE = "0612345678";

    protected Application mApp;
    protected MidazaServer mServer;

    @Before
    public void startServer() {
        mApp = RuntimeEnvironment.getApplication();
        mServer = MidazaServer.start(mApp.getString(R.string.midaza_endpoint));
        // These statics would otherwise carry values from an earlier test into the next one, so
        // they are set back to what a cold start has.
        MainActivity.mainActivity = null;
        MainActivity.lastContent = R.id.nav_map;
        MapView.gettingApi = false;
        MapView.cameraPosition = null;
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Stores a login as LoginActivity does, with a key that the server issued. */
    protected void logIn() throws Exception {
        JSONObject login = mServer.login(PHONE);
        // commit writes at once, so the login is stored before the test launches MainActivity.
        mApp.getSharedPreferences("hunter", 0).edit()
                .putBoolean("logged_in", true)
                .putBoolean("version_2018", true)
                .putString("auth_key", login.getString("auth_key"))
                .putInt("hunter_id", login.getJSONObject("hunter").getInt("id"))
                .putString("hunter_name", login.getJSONObject("hunter").getString("name"))
                .putString("hunter_phone", PHONE)
                .commit();
    }

    /** Whether the server has received a request that starts with this text. */
    protected boolean received(String request) {
        // Matches by prefix, so "POST /foxes/3/hunts" also matches that request with its body
        // after it.
        return mServer.received().stream().anyMatch(r -> r.startsWith(request));
    }

    protected MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets requests come back and the main looper run, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of idling and a 20 ms sleep, about four seconds plus the idling; then
        // the condition is asserted once more, so a timeout fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Lets answers that are on their way come back, for a check that nothing follows. */
    protected void settle() throws Exception {
        // Always 25 rounds, about half a second, with no condition, so that a test can then assert
        // that something did not happen.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity that this one started, passing over the host's permission dialog. */
    protected Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Permission requests show up as started intents with no component and an action ending in
        // REQUEST_PERMISSIONS; they are skipped until a real activity or null comes.
        while (intent != null && intent.getComponent() == null
                && intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    protected GoogleMap map(MainActivity main) throws Exception {
        // A one-element array, since the anonymous callback can set an element of a final array
        // but not a local variable.
        final GoogleMap[] map = new GoogleMap[1];
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.map);
        ((SupportMapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync answers on the main looper, which waitFor idles.
        waitFor(() -> map[0] != null);
        return map[0];
    }
}
