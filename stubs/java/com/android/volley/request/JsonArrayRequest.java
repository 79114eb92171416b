// Stand-in for VolleyPlus: a request with a JSON array body and answer.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;

/**
 * Decodes answers as UTF-8 always; Volley uses the charset the response headers name.
 */
public class JsonArrayRequest extends Request<JSONArray> {

    private final JSONArray mBody;

    public JsonArrayRequest(int method, String url, JSONArray body,
                            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mBody = body;
    }

    @Override
    protected byte[] getBody() {
        return mBody == null ? null : mBody.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected JSONArray parseResponse(byte[] data) throws Exception {
        return new JSONArray(new String(data, StandardCharsets.UTF_8));
    }
}
