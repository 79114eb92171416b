/*
 * Drives MainActivity's menu and the QR screen under Robolectric, using AppTestBase's login,
 * launch and intent helpers. Tests that need a session log in first, then read the activities
 * started by the screen in order from its shadow.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTestBase {

    @Test
    public void callOpsOpensTheDialler() throws Exception {
        logIn();
        MainActivity main = launchMain();

        // clickMenuItem calls the options-menu handler directly, so no toolbar has to be laid out
        // or drawn.
        shadowOf(main).clickMenuItem(R.id.action_call_ops);

        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected URI comes from the same ops_phone_number resource, so changing that number
        // keeps this test valid.
        assertEquals("tel:" + main.getString(R.string.ops_phone_number), dial.getData().toString());
    }

    @Test
    public void forbiddenAnswerReopensLoginOnce() throws Exception {
        logIn();
        // Written after logIn so it replaces the key that logIn stored before MainActivity reads
        // it, which makes every map request come back refused.
        mApp.getSharedPreferences("hunter", 0).edit().putString("auth_key", "verlopen").commit();
        MainActivity main = launchMain();

        // All five map requests are refused; only the first one opens login.
        waitFor(() -> mServer.received().size() >= 5);
        settle();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // A second nextStarted giving null shows that the later refusals opened no further login
        // screen.
        assertEquals(null, nextStarted(main));
    }

    @Test
    public void qrScreenOpens() {
        // Only checks that setup completes and the content frame exists; this screen needs no
        // login.
        assertNotNull(Robolectric.buildActivity(QrActivity.class).setup().get().findViewById(android.R.id.content));
    }
}
