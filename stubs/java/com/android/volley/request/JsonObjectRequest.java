// Stand-in for VolleyPlus: a request with a JSON object body and answer.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject mBody;

    public JsonObjectRequest(int method, String url, JSONObject body,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mBody = body;
    }

    @Override
    protected byte[] getBody() {
        return mBody == null ? null : mBody.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected JSONObject parseResponse(byte[] data) throws Exception {
        // Volley's JsonObjectRequest gives a parse error on an empty answer.
        String text = new String(data, StandardCharsets.UTF_8).trim();
        // An empty answer counts as an empty object.
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }
}
