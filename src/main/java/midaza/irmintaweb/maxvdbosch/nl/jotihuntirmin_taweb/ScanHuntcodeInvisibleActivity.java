/*
 * Invisible activity that launches OCRActivity with the huntcode pattern as soon as it is created.
 * On a successful scan it fetches /foxes/status and finds the fox whose name starts with the same
 * letter as the code. It then sends the hunt for that fox through AddLocationDialogHelper. The
 * activity finishes right after the request is queued.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class ScanHuntcodeInvisibleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_huntcode_invisible);

        scanHuntcode();


    }

    private void scanHuntcode(){
        Intent ocrIntent = new Intent(this, OCRActivity.class);

        ocrIntent.putExtra("regexPattern", MainActivity.huntcodeRegex);

        // Request code 1 is the value onActivityResult checks.
        startActivityForResult(ocrIntent, 1);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final String huntCode = data.getStringExtra("result");

            Midaza midaza = new Midaza(getResources(), this);
            midaza.apiArray("/foxes/status", new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    for(int i = 0; i < response.length(); i++) {

                        try {
                            // Matching uses only first characters, so code "A123" matches a fox
                            // named "Alpha". A fox without a name counts as "XX" and matches codes
                            // starting with "X". The first match sends the hunt and return skips
                            // the remaining foxes.
                            if (huntCode.substring(0, 1).equals(response.getJSONObject(i).optString("name", "XX").substring(0,1))) {
                                new AddLocationDialogHelper(ScanHuntcodeInvisibleActivity.this).sendHunt(response.getJSONObject(i).getInt("id"), huntCode);

                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });


        }

        // Runs for cancelled scans, for other request codes, and after a successful scan before
        // the response arrives, so the send happens after the activity has finished.
        finish();

    }
}
