/*
 * Fetches the assignment by id to fill in its name and description, and on the button starts the
 * camera app for a result. onActivityResult checks the request code, the success and the data,
 * then uploads the returned bitmap to /photo_assignments/{id}/photo through Midaza and tells the
 * outcome with a toast.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONObject;

/**
 * Shows one photo assignment, opened with the int extra "id". The button takes a photo with the
 * phone's camera app, and the photo is sent to the assignment.
 */
public class PhotoAssignmentActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private Midaza mMidaza;
    private int mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_assignment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, or getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMidaza = new Midaza(getResources(), this);
        // Without the extra the id is 0, and every path uses it, such as /photo_assignments/0.
        mId = getIntent().getIntExtra("id", 0);

        // The texts are filled only when the answer comes; until then the layout's own text shows.
        mMidaza.api("/photo_assignments/" + mId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ((TextView) findViewById(R.id.photo_assignment_name)).setText(response.optString("name"));
                ((TextView) findViewById(R.id.photo_assignment_description)).setText(response.optString("description"));
            }
        });

        findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output uri is given, so the picture comes back in the result intent.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled camera or a missing intent end here without an upload.
        if (requestCode != REQUEST_IMAGE_CAPTURE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Without an output uri the camera app answers a thumbnail in "data".
        Bitmap photo = (Bitmap) data.getExtras().get("data");

        // For id 4 this posts to /photo_assignments/4/photo with the file name
        // "photo_assignment_4.jpg".
        mMidaza.uploadPhoto("/photo_assignments/" + mId + "/photo", photo, "photo_assignment_" + mId + ".jpg",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(PhotoAssignmentActivity.this, "De foto is verstuurd", Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PhotoAssignmentActivity.this, "De foto kon niet worden verstuurd", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
