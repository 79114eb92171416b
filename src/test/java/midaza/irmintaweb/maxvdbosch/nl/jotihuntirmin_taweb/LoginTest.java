/*
 * Steps through LoginActivity. typePhone enters a number and clicks send; the server records a
 * five-digit code for the normalised number, and the code box replaces the phone box. An unknown
 * number puts unknown_phone on the field. Codes are checked on a key-up event: a wrong one shows
 * wrong_code in a snackbar, and the right one stores the login and starts MainActivity.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    private LoginActivity typePhone(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.send_verification_button).performClick();
        return login;
    }

    @Test
    public void phoneNumberIsNormalisedAndACodeIsSent() throws Exception {
        // The spaces and the +31 prefix are gone by the time the server sees the number, since the
        // code is recorded under PHONE.
        LoginActivity login = typePhone("+31 6 1234 5678");

        waitFor(() -> mApp.getSharedPreferences("hunter", 0).getBoolean("sms_sent", false));
        assertTrue(mServer.sentCode(PHONE).matches("[0-9]{5}"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.code_box).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.phone_number_box).getVisibility());
    }

    @Test
    public void unknownPhoneNumberPutsTheErrorOnTheField() throws Exception {
        LoginActivity login = typePhone("0699999999");
        EditText field = login.findViewById(R.id.phone_number);

        waitFor(() -> field.getError() != null);
        assertEquals(login.getString(R.string.unknown_phone), field.getError().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.phone_number_box).getVisibility());
    }

    @Test
    public void codeStoresTheKeyAndOpensMain() throws Exception {
        LoginActivity login = typePhone(PHONE);
        waitFor(() -> mServer.sentCode(PHONE) != null);

        // A wrong code is told, and the right one can still be typed.
        EditText code = login.findViewById(R.id.code_field);
        // Picks whichever of two codes differs from the sent one, so this code is always wrong.
        code.setText(mServer.sentCode(PHONE).equals("11111") ? "22222" : "11111");
        // The key-up event is what makes LoginActivity check the typed code.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
        waitFor(() -> login.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(login.getString(R.string.wrong_code),
                ((TextView) login.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        code.setText(mServer.sentCode(PHONE));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));

        SharedPreferences hunter = mApp.getSharedPreferences("hunter", 0);
        waitFor(() -> hunter.getBoolean("logged_in", false));
        assertTrue(hunter.getString("auth_key", "").length() > 0);
        // These stored fields are the same ones AppTestBase.logIn writes by hand for the other
        // tests.
        assertEquals(1, hunter.getInt("hunter_id", 0));
        assertEquals("Jan de Vries", hunter.getString("hunter_name", null));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
