/*
 * Walks a photo assignment from loading to upload. The activity, opened with id 1, fetches its
 * assignment's name. The take-photo button starts an image-capture intent for a result, and the
 * thumbnail handed back is sent to the server. The test waits on mServer.photo(1) and then on the
 * toast, because both follow background requests.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhotoAssignmentTest extends AppTestBase {

    @Test
    public void photoFromTheCameraAppReachesTheServer() throws Exception {
        logIn();
        Intent open = new Intent(mApp, PhotoAssignmentActivity.class).putExtra("id", 1);
        PhotoAssignmentActivity activity = Robolectric.buildActivity(PhotoAssignmentActivity.class, open).setup().get();
        TextView name = activity.findViewById(R.id.photo_assignment_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Groepsfoto bij de watertoren", name.getText().toString());

        activity.findViewById(R.id.take_photo_button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The bitmap goes in the "data" extra, where a camera app returns a small thumbnail when
        // no output file was asked for.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));

        waitFor(() -> mServer.photo(1) != null);
        waitFor(() -> "De foto is verstuurd".equals(ShadowToast.getTextOfLatestToast()));
    }
}
