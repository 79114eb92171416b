/*
 * Client for the server's HTTP API, built on one Volley queue shared by all instances. The
 * overloaded api and apiArray methods fill in defaults for method, body and listeners. They end in
 * a request that prefixes R.string.midaza_endpoint, turns caching off and adds a bearer header
 * from the "auth_key" stored in the "hunter" preferences. Other methods load images, upload a JPEG
 * photo as multipart, run the two phone-verification calls without auth headers, and parse server
 * timestamps. An instance must be constructed before any request so that the shared queue exists.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.cache.plus.ImageRequest;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Midaza {

    /**
     * Created by the first constructor call and reused by every later instance.
     */
    static RequestQueue queue = null;
    String apiKey = null;
    private Resources resources = null;
    private final Context context;

    public Midaza(Resources resources, Context context) {
        this.resources = resources;
        this.context = context;

        if (queue == null) {
            // The queue is built on the application context, so the static queue does not hold on
            // to the Service or Activity that created the first instance.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * Reads the key lazily and keeps it for the life of this instance. Once a value is cached,
     * later changes in preferences are not seen; a missing key stays null and is looked up again
     * on the next call.
     */
    protected String getAPIKey(){
        if ( apiKey == null  ){
            SharedPreferences sharedPreferences =  context.getSharedPreferences("hunter", Context.MODE_PRIVATE);
            apiKey = sharedPreferences.getString("auth_key", null);

        }

        return apiKey;
    }


    public void api(String endpoint, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener,
                    final int method, final JSONObject params){
        Log.d("Request", resources.getString(R.string.midaza_endpoint) + endpoint);

        // Null listeners are swapped for defaults. The response default ignores the body. The
        // error default opens the login screen on HTTP 403 when the main activity exists and drops
        // every other error.
        if ( responseListener == null ){
            responseListener =  new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {

                }
            };
        }

        if ( errorListener == null ){
            errorListener =  new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (  error.networkResponse != null && error.networkResponse.statusCode == 403 && MainActivity.mainActivity != null )
                        MainActivity.mainActivity.openLoginActivity();
                }

            };
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, resources.getString(R.string.midaza_endpoint) + endpoint, params, responseListener, errorListener){
            @Override
            public Map<String, String> getHeaders(){
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + getAPIKey());
                headers.put("Accept", "application/json");
                return headers;
            }
        };


        // With caching off, every call reaches the server.
        jsonObjectRequest.setShouldCache(false);

        queue.add(jsonObjectRequest);
    }

    /**
     * Caches by default.
     */
    public void downloadImage(String endpoint, Response.Listener<BitmapDrawable> bitmapDrawableListener){
        downloadImage(endpoint , bitmapDrawableListener, true);
    }

    /**
     * Here endpoint is the full URL, without the midaza_endpoint prefix. Images are decoded to at
     * most 900 by 900 pixels, failures are ignored, and the auth headers are fixed when the
     * request is created.
     */
    public void downloadImage(String endpoint, Response.Listener<BitmapDrawable> bitmapDrawableListener, boolean cache){
        if ( bitmapDrawableListener == null ){
            bitmapDrawableListener =  new Response.Listener<BitmapDrawable>(){
                @Override
                public void onResponse(BitmapDrawable response) {

                }
            };
        }
        ImageRequest imageRequest = new ImageRequest(
                endpoint,
                context.getResources(),
                context.getContentResolver(),
                bitmapDrawableListener,
                900, 900, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getAPIKey());
        headers.put("Accept", "application/json");
        imageRequest.setHeaders(headers);
        if ( !cache)        imageRequest.setShouldCache(false);
        queue.add(imageRequest);
    }

    /**
     * Always a GET with no body, and the caller's listeners are used as given, with no defaults
     * for null.
     */
    public void apiArray(String endpoint, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener){
        Log.v("Request", resources.getString(R.string.midaza_endpoint) + endpoint);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, resources.getString(R.string.midaza_endpoint) + endpoint, null, responseListener, errorListener){
            @Override
            public Map<String, String> getHeaders(){
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + getAPIKey());
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        jsonArrayRequest.setShouldCache(false);
        queue.add(jsonArrayRequest);

    }

    /**
     * The added error listener opens the login screen on 403 only when login has not already
     * started. Every other failure, including a 403 during login, shows a snackbar.
     */
    public void apiArray(String endpoint, Response.Listener<JSONArray> responseListener){
        apiArray(endpoint, responseListener, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();  if ( MainActivity.mainActivity != null ) {
                    if ( error.networkResponse != null && error.networkResponse.statusCode == 403 && !MainActivity.loginStarted )
                        MainActivity.mainActivity.openLoginActivity();
                    else
                        MainActivity.mainActivity.snack("Ik kon deze gegevens niet ophalen, sorry!");
                }
            }

        });
    }
    /**
     * Converts the map to a flat JSONObject with every value kept as a string, so {latitude=52.09}
     * becomes {"latitude":"52.09"}; a null map means no body. A key that JSONObject rejects is
     * printed and skipped, and the rest are kept.
     */
    public void api(String endpoint, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener,
                    int method, Map<String, String> params){
        JSONObject jsonParams = null;
        if ( params != null ){

            Set<String> keys = params.keySet();
            jsonParams = new JSONObject();
            for (String key:
                    keys) {
                try {
                    jsonParams.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        api(endpoint, responseListener, errorListener, method, jsonParams);

    }

    /**
     * GET without a body, keeping the caller's listeners or the defaults for null.
     */
    public void api(String endpoint, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        api(endpoint, responseListener, errorListener, Request.Method.GET, (JSONObject)null);

    }

    /**
     * GET whose errors show a snackbar; unlike the null default, a 403 here does not open the
     * login screen.
     */
    public void api(String endpoint, Response.Listener<JSONObject> responseListener){
        api(endpoint, responseListener, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if ( MainActivity.mainActivity != null ){
                    MainActivity.mainActivity.snack("Ik kon deze gegevens niet ophalen, sorry!");
                }

            }

        }, Request.Method.GET, (JSONObject)null);
    }

    /**
     * The body-taking overloads that take no method, this one and the Map one below, send POST.
     */
    public void api(String endpoint, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener,
                    JSONObject params){
        api(endpoint, responseListener, errorListener, Request.Method.POST, params);

    }

    public void api(String endpoint, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener,
                    Map<String, String> params){
        api(endpoint, responseListener, errorListener, Request.Method.POST, params);

    }

    /**
     * DELETE without a body.
     */
    public void apiDelete(String endpoint, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        api(endpoint, responseListener, errorListener, Request.Method.DELETE, (JSONObject)null);

    }

    /**
     * Compresses the bitmap to JPEG at quality 80 and writes it to shared_files/<fileName> under
     * the app's files directory, overwriting any file with that name. The path is attached as the
     * multipart part "photo". If writing fails, the error is only printed and the request is still
     * queued. The response arrives as a plain string.
     */
    public void uploadPhoto(String endpoint, Bitmap bitmap, String fileName, Response.Listener<String> responseListener, Response.ErrorListener errorListener){
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, resources.getString(R.string.midaza_endpoint) + endpoint, responseListener, errorListener){
            @Override
            public Map<String, String> getHeaders(){
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + getAPIKey());
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

        File dir = new File(context.getFilesDir(), "shared_files");
        // mkdir does nothing when the folder already exists.
        dir.mkdir();

        File file = new File(dir.getPath(), fileName);

        try {
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bos.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        smr.addFile("photo", file.getPath());
        queue.add(smr);

    }

    /**
     * Unlike the api methods, this sends no Authorization header, keeps Volley's default caching
     * and uses the listeners as given, with no defaults. The phone number is placed directly in
     * the path.
     */
    public void verifyPhoneNumber(String phoneNumber, Response.Listener<JSONObject> jsonObjectListener, Response.ErrorListener errorListener){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.GET, resources.getString(R.string.midaza_endpoint)+ "/hunter/verifyPhoneNumber/" + phoneNumber, null, jsonObjectListener, errorListener);
        queue.add(jsonObjectRequest);

    }


    /**
     * Same unauthenticated GET form, with the phone number and code as two path segments:
     * "/hunter/checkAuthCode/<phone>/<code>".
     */
    public void checkCode(String phoneNumber, String code, Response.Listener<JSONObject> jsonObjectListener, Response.ErrorListener errorListener){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.GET, resources.getString(R.string.midaza_endpoint)+ "/hunter/checkAuthCode/" + phoneNumber + "/" + code, null, jsonObjectListener, errorListener);
        queue.add(jsonObjectRequest);
    }

    /**
     * Builds a new formatter on each call because SimpleDateFormat holds mutable parsing state.
     * The pattern uses 24-hour time and the device's default time zone, and input whose start does
     * not match throws ParseException.
     */
    public Date parseDate(String date) throws ParseException {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return format.parse(date);

    }
}
