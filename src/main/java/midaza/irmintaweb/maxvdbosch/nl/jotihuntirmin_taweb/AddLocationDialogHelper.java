/*
 * Builds the add-location dialog and sends fox reports through Midaza: a checked coordinate pair
 * goes to /foxes/{id}/locations, and a huntcode goes to /foxes/{id}/hunts. While create builds the
 * dialog, /foxes/status fills the spinner's names and foxIds in one loop, so a spinner position is
 * also an index into foxIds. The dialog and the location answers use mActivity, taken from
 * MainActivity.mainActivity when the helper is built. sendHunt's answers go through tell, which
 * reads that static again when the answer comes.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends what hunters report of a fox: a location typed into the dialog, or a scanned huntcode.
 * The dialog works on MainActivity.mainActivity, which shows the answers while it exists;
 * without it a hunt sent from another context is told with a toast.
 */
public class AddLocationDialogHelper {
    /**
     * Read once per helper; if MainActivity.mainActivity changes later, this field keeps the old
     * value.
     */
    private final MainActivity mActivity = MainActivity.mainActivity;
    private final Context mContext;
    private final Midaza mMidaza;

    /**
     * Uses the current MainActivity as the context for Midaza as well.
     */
    public AddLocationDialogHelper() {
        this(MainActivity.mainActivity);
    }

    public AddLocationDialogHelper(Context context) {
        mContext = context;
        mMidaza = new Midaza(context.getResources(), context);
    }

    public AlertDialog create() {
        final View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_add_location, null);
        final Spinner foxSpinner = view.findViewById(R.id.fox_spinner);
        final EditText latitudeField = view.findViewById(R.id.latitude_field);
        final EditText longitudeField = view.findViewById(R.id.longitude_field);

        // Fox ids in the order of the spinner's names.
        final List<Integer> foxIds = new ArrayList<>();
        final ArrayAdapter<String> foxNames = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item);
        foxSpinner.setAdapter(foxNames);
        // The answer arrives after create returns, so the dialog can show with an empty spinner.
        // Until names come in, the selected position is -1 and the send button does nothing.
        mMidaza.apiArray("/foxes/status", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject fox = response.optJSONObject(i);
                    // optInt gives 0 for a fox without "id". Ids and names are added in the same
                    // step, so with six foxes the sixth name sits at position 5 and sends
                    // foxIds.get(5).
                    foxIds.add(fox.optInt("id"));
                    foxNames.add(fox.optString("name"));
                }
            }
        });

        // The negative button keeps the default behaviour and only closes the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("Locatie toevoegen")
                .setView(view)
                .setPositiveButton("Versturen", null)
                .setNegativeButton("Annuleren", null)
                .create();

        // The send button is set after showing, so that a refused field keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields are read before the check, so two bad fields both get an
                        // error at once instead of only the first.
                        String latitude = readCoordinate(latitudeField);
                        String longitude = readCoordinate(longitudeField);
                        int fox = foxSpinner.getSelectedItemPosition();
                        if (latitude == null || longitude == null || fox < 0) {
                            return;
                        }
                        sendLocation(foxIds.get(fox), latitude, longitude);
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Returns the field's number, or null after putting an error on a field that holds none.
     */
    private String readCoordinate(EditText field) {
        try {
            // Parsing and then formatting makes the sent text a Java double, so "52" goes out as
            // "52.0" and "5.810" as "5.81". An empty field throws and gets the error.
            return String.valueOf(Double.parseDouble(field.getText().toString()));
        } catch (NumberFormatException e) {
            field.setError("Vul een getal in");
            return null;
        }
    }

    private void sendLocation(int foxId, String latitude, String longitude) {
        HashMap<String, String> params = new HashMap<>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);

        // Both answers are shown through mActivity, the MainActivity this helper was built with.
        mMidaza.api("/foxes/" + foxId + "/locations", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mActivity.snackOrToast("De locatie is verstuurd");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mActivity.snackOrToast("De locatie kon niet worden verstuurd");
            }
        }, params);
    }

    /**
     * The code is sent as it comes, with no check here; the caller picks foxId.
     */
    public void sendHunt(int foxId, final String huntCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", huntCode);

        mMidaza.api("/foxes/" + foxId + "/hunts", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                tell("Huntcode " + huntCode + " is goedgekeurd");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tell("Huntcode " + huntCode + " is niet goedgekeurd");
            }
        }, params);
    }

    private void tell(String message) {
        // Checked when the answer arrives, so a scan made with no MainActivity open still tells
        // its result, as a long toast on the application context.
        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.snackOrToast(message);
        } else {
            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
