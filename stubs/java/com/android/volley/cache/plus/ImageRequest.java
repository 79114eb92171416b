// Stand-in for VolleyPlus: downloads an image and decodes it to fit within a maximum size.
package com.android.volley.cache.plus;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class ImageRequest extends Request<BitmapDrawable> {

    private final Resources mResources;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final Bitmap.Config mConfig;
    private Map<String, String> mHeaders = new HashMap<>();

    // The ContentResolver is not used: only http(s) URLs are fetched here.
    public ImageRequest(String url, Resources resources, ContentResolver resolver,
                        Response.Listener<BitmapDrawable> listener, int maxWidth, int maxHeight,
                        Bitmap.Config config, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        mResources = resources;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mConfig = config;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected BitmapDrawable parseResponse(byte[] data) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Halve until the image fits within the maximum size.
        int sampleSize = 1;
        // Unlike Volley, which scales to the largest fit and treats a zero maximum as no limit,
        // this only halves. A width of 1000 with a maximum of 600 gives 500, and a zero maximum
        // keeps doubling until the quotient is 0.
        while (options.outWidth / sampleSize > mMaxWidth || options.outHeight / sampleSize > mMaxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        if (mConfig != null) options.inPreferredConfig = mConfig;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) throw new IllegalArgumentException("Undecodable image");
        return new BitmapDrawable(mResources, bitmap);
    }
}
