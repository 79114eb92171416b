/*
 * Handles a two-step sign-in: the user enters a phone number and the server sends a code by SMS,
 * then the user types that code and the server answers with an auth key and hunter record.
 * Progress lives in the "hunter" SharedPreferences: sms_sent picks the step on start, hunter_phone
 * links both requests, and logged_in, version_2018, auth_key and hunter_id/hunter_name are what
 * MainActivity checks and shows afterwards. Both requests go through one Midaza instance, and a
 * successful code check replaces this screen with MainActivity.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Created in onCreate from this activity's resources and context; the SMS request and the code
     * check both go through it.
     */
    Midaza midaza = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        midaza = new Midaza(getResources(), this);

        // sms_sent survives restarts, so reopening this screen after a code was requested goes
        // straight to the code step; MainActivity.openLoginActivity removes the flag, which brings
        // back the phone step.
        if (!hasSMSBeenSent()) {
            findViewById(R.id.code_box).setVisibility(View.GONE);
            findViewById(R.id.phone_number_box).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.code_box).setVisibility(View.VISIBLE);
            findViewById(R.id.phone_number_box).setVisibility(View.GONE);
        }

        findViewById(R.id.send_verification_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the code step before the request returns; the error listener
                // switches back if it fails.
                findViewById(R.id.code_box).setVisibility(View.VISIBLE);
                findViewById(R.id.phone_number_box).setVisibility(View.GONE);

                String phoneNumber = ((EditText) findViewById(R.id.phone_number)).getText().toString();
                // Example: "+31 6 1234 5678" loses its spaces to become "+31612345678", then
                // "+316" becomes "06", giving "0612345678".
                phoneNumber = phoneNumber.replace(" ", "").replace("+316", "06");
                // Stored rather than kept in a field, so enteredCode can send it later, even after
                // a restart, and MainActivity can show it in the drawer header.
                setPhoneNumber(phoneNumber);


                midaza.verifyPhoneNumber(getPhoneNumber(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Midaza", "response: " + response.toString());
                        // Marked only on success, so a failed send leaves the phone step as the
                        // one shown on next start.
                        smsSent();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        hideKeyboard();

                        findViewById(R.id.code_box).setVisibility(View.GONE);
                        findViewById(R.id.phone_number_box).setVisibility(View.VISIBLE);

                        // With no networkResponse, as when there is no connection, there is no
                        // status code, so only the generic error is shown.
                        if (error.networkResponse != null) {
                            // 404 means the server does not know this number; the message also
                            // goes on the field as an inline error.
                            if (error.networkResponse.statusCode == 404) {
                                Snackbar.make(findViewById(R.id.code_box), getString(R.string.unknown_phone), Snackbar.LENGTH_LONG).show();

                                EditText editText = findViewById(R.id.phone_number);
                                editText.setError(getString(R.string.unknown_phone));
                            } else {
                                Snackbar.make(findViewById(R.id.code_box), R.string.unknown_error, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(findViewById(R.id.code_box), R.string.unknown_error, Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        findViewById(R.id.code_field).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                EditText ed = ((EditText) v);
                // Runs on every key event. Once the field is longer than four characters, every
                // further key submits the code again, once on its release. Returning false leaves
                // the key to the EditText.
                if (event.getAction() == KeyEvent.ACTION_UP && ed.length() > 4) {
                    enteredCode(ed.getText().toString());
                }

                return false;
            }
        });
    }

    /**
     * Sends the typed code with the phone number saved at send time. On success setHunter stores
     * the result and leaves this screen; if the response lacks auth_key or hunter, the exception
     * is only logged and the user stays on the code step.
     */
    protected void enteredCode(String code) {
        hideKeyboard();

        midaza.checkCode(getPhoneNumber(), code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    setHunter(response.getString("auth_key"), response.getJSONObject("hunter"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 means the code is not the one sent; the user can type it again.
                boolean wrongCode = error.networkResponse != null && error.networkResponse.statusCode == 401;
                Snackbar.make(findViewById(R.id.code_box), wrongCode ? R.string.wrong_code : R.string.unknown_error, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses apply, so the write finishes in the background; hasSMSBeenSent in the same process
     * still reads the new value.
     */
    protected void smsSent() {
        SharedPreferences.Editor editor = getSharedPreferences("hunter", MODE_PRIVATE).edit();
        editor.putBoolean("sms_sent", true);
        editor.apply();
    }

    protected boolean hasSMSBeenSent() {
        SharedPreferences prefs = getSharedPreferences("hunter", MODE_PRIVATE);

        return prefs.getBoolean("sms_sent", false);
    }

    protected String getPhoneNumber() {
        SharedPreferences prefs = getSharedPreferences("hunter", MODE_PRIVATE);

        return prefs.getString("hunter_phone", null);
    }

    /**
     * commit writes before returning, so the getPhoneNumber call right after in the click handler
     * reads this number.
     */
    protected void setPhoneNumber(String phoneNumber) {
        SharedPreferences.Editor editor = getSharedPreferences("hunter", MODE_PRIVATE).edit();

        editor.putString("hunter_phone", phoneNumber);
        editor.commit();
    }

    /**
     * Writes the two flags MainActivity.onCreate requires (logged_in and version_2018), plus the
     * key and hunter identity, then opens MainActivity. If hunter lacks id or name the exception
     * is logged, but the flags and key are still committed and the main screen still opens.
     */
    protected void setHunter(String authKey, JSONObject hunter) {
        SharedPreferences.Editor editor = getSharedPreferences("hunter", MODE_PRIVATE).edit();

        editor.putBoolean("logged_in", true);
        editor.putBoolean("version_2018", true);
        editor.putString("auth_key", authKey);
        try {
            editor.putInt("hunter_id", hunter.getInt("id"));
            editor.putString("hunter_name", hunter.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.commit();

        openMainAndCloseLogin();
    }

    protected void openMainAndCloseLogin() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        // Finishing removes login from the back stack, so back from MainActivity does not come
        // here.
        finish();
    }

    protected void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaving without a successful login also closes the MainActivity instance still
        // registered, so no main screen is left running behind an abandoned login.
        if (!checkLoggedIn() && MainActivity.mainActivity != null) {
            MainActivity.mainActivity.finish();
        }
    }

    protected boolean checkLoggedIn() {
        SharedPreferences prefs = getSharedPreferences("hunter", MODE_PRIVATE);
        return prefs.getBoolean("logged_in", false);
    }
}
