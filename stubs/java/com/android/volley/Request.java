// Stand-in for VolleyPlus: the base request, sent with HttpURLConnection on a worker thread.
package com.android.volley;

import android.os.Handler;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int DELETE = 3;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.Listener<T> mListener;
    private final Response.ErrorListener mErrorListener;
    // Only stored: this stand-in has no cache.
    private boolean mShouldCache = true;

    protected Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
        mErrorListener = errorListener;
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** The body sent with a POST, or null for none. */
    protected byte[] getBody() throws IOException {
        return null;
    }

    // JSON unless a request says otherwise.
    protected String getBodyContentType() {
        // Volley's base Request defaults to a form-encoded type, which only its JSON requests
        // replace.
        return "application/json; charset=utf-8";
    }

    /** Turns a successful answer body into the result; any exception makes it an error. */
    protected abstract T parseResponse(byte[] data) throws Exception;

    /** Runs on a worker thread; the answer or error is posted to main. */
    void perform(Handler main) {
        try {
            // Each request is sent once, with no timeout or retry, unlike Volley's retry policy.
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod(mMethod == Method.POST ? "POST" : mMethod == Method.DELETE ? "DELETE" : "GET");
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = mMethod == Method.POST ? getBody() : null;
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            byte[] data = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            connection.disconnect();
            // Only status 400 and above counts as an error here; Volley's network layer rejects
            // any status outside 200 to 299.
            if (status >= 400) {
                deliverError(main, new VolleyError(new NetworkResponse(status, data)));
                return;
            }
            T result = parseResponse(data);
            main.post(() -> {
                if (mListener != null) mListener.onResponse(result);
            });
        } catch (Exception e) {
            deliverError(main, new VolleyError(e));
        }
    }

    private void deliverError(Handler main, VolleyError error) {
        main.post(() -> {
            if (mErrorListener != null) mErrorListener.onErrorResponse(error);
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
        }
        return bytes.toByteArray();
    }
}
