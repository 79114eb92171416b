/*
 * Checks the huntcode path from scan to POST. A started OCRActivity is run with camera permission
 * and given text blocks, and its result is handed back to the activity that asked. The first
 * letter of the code picks the fox: C goes to /foxes/3 and B to /foxes/2, and a letter that names
 * no fox sends nothing.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.vision.text.TextBlock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HuntcodeTest extends AppTestBase {

    /** Plays the camera for the OCRActivity that this activity started, and returns its answer. */
    private void scan(Activity activity, String text) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OCRActivity.class.getName(), request.intent.getComponent().getClassName());
        // Granting first keeps OCRActivity from asking and lets it start the camera.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        OCRActivity ocr = Robolectric.buildActivity(OCRActivity.class, request.intent).setup().get();

        // Only the second block matches, so the result is the matched part taken from it.
        ocr.mTextRecognizer.detect(new TextBlock("Huntcode:"), new TextBlock("code " + text));
        waitFor(ocr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(ocr).getResultIntent());
    }

    @Test
    public void fabScanSendsTheHuntToTheFoxOfItsFirstLetter() throws Exception {
        logIn();
        MainActivity main = launchMain();

        main.onRFACItemLabelClick(0, null);
        scan(main, "C0DE1234567");

        waitFor(() -> received("POST /foxes/3/hunts {\"code\":\"C0DE1234567\"}"));
    }

    @Test
    public void notificationScanSendsTheHuntAndClosesWithoutTheMainScreen() throws Exception {
        logIn();
        // MainActivity is built and destroyed before the scan, so the answer is checked as a
        // toast.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        ScanHuntcodeInvisibleActivity scanner = Robolectric.buildActivity(ScanHuntcodeInvisibleActivity.class).setup().get();

        scan(scanner, "B0DE1234567");

        assertTrue(scanner.isFinishing());
        waitFor(() -> received("POST /foxes/2/hunts {\"code\":\"B0DE1234567\"}"));
        waitFor(() -> "Huntcode B0DE1234567 is goedgekeurd".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void codeOfNoFoxSendsNothing() throws Exception {
        logIn();
        MainActivity main = launchMain();

        main.onRFACItemLabelClick(0, null);
        scan(main, "Z0DE1234567");

        // The test waits until /foxes/status has been asked twice; settle then lets late answers
        // land before checking that no fox POST came.
        waitFor(() -> mServer.received().stream().filter(r -> r.equals("GET /foxes/status")).count() == 2);
        settle();
        assertFalse(received("POST /foxes/"));
    }
}
