/*
 * Screen that only inflates the activity_qr layout and keeps no state, input handling or results.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class QrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);


    }
}
