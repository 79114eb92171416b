/*
 * Shows one message fetched from the Midaza API by the type and id in the starting intent.
 * onCreate sets up the toolbar with an up button and calls getMessage. The response handler writes
 * the title into the collapsing toolbar, renders the description HTML in an HtmlView and hands the
 * same HTML to setBgimage. setBgimage takes the last img source in that HTML and downloads it
 * through the shared request queue, and the bitmap becomes the toolbar background.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.cache.plus.ImageRequest;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.nativehtml.android.HtmlView;

public class MessageActivity extends AppCompatActivity {
    Toolbar mToolbar = null;
    Midaza mMidaza = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getMessage(getIntent());


    }

    protected void getMessage(Intent intent){
        // Get the type and the id from the intent
        String type = intent.getStringExtra("type");
        // A missing type extra turns into the text null in the request path, and a missing id
        // becomes 0.
        int id = intent.getIntExtra("id", 0);

        // Save layout for referencing in the json object listener
        // This will house our "web view" in a "html view"
        final LinearLayout messageLayout = findViewById(R.id.message_content);
        final HtmlView htmlView = new HtmlView(this);
        // The container is cleared first, so a repeated call replaces the shown message instead of
        // adding a second one.
        messageLayout.removeAllViews();
        messageLayout.addView(htmlView);

        // Get the midaza instance
        mMidaza = new Midaza(this.getResources(), this);

        // Get the JSON
        mMidaza.api("/"+type+"/"+id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Start with setting the title in the toolbar
                    setCurrentTitle(response.getString("title"));

                    // Load the html in the htmlView
                    StringReader sr = new StringReader(response.getString("description"));
                    // The URI is given to the HtmlView as the base for the HTML.
                    htmlView.loadHtml(sr, new URI("https://scouting-hunt.example"));

                    // Try to get the image
                    setBgimage(response.getString("description"));
                } catch (JSONException | URISyntaxException e) {
                    // If title or description is missing, the steps after it in the try are
                    // skipped.
                    e.printStackTrace();
                }

                // Hide loading indicator
                View progBar = findViewById(R.id.loadingIndicator);
                // This runs outside the try, so the loading indicator hides even when the JSON
                // could not be used.
                progBar.setVisibility(View.GONE);
            }
        });
    }

    private void setBgimage(String description) {
        // Get images from url HTML
        Pattern imagePattern = Pattern.compile("img.*?src=\"(.*?)\"", Pattern.MULTILINE);
        Matcher m = imagePattern.matcher(description);
        String imageUrl = null;
        // The loop keeps the last match: with tags for a.jpg and then b.jpg, imageUrl ends as
        // b.jpg. groupCount is 1, so this reads group 1, the URL.
        while (m.find()) {
            imageUrl = m.group(m.groupCount());
        }

        // Return if we dont have an image
        if(imageUrl == null){
            return;
        }

        downloadImage(imageUrl, new Response.Listener<BitmapDrawable>() {
            @Override
            public void onResponse(BitmapDrawable response) {
                setToolbarBackground(response.getBitmap());
            }
        });
    }

    public void downloadImage(String url, Response.Listener<BitmapDrawable> listener) {
        // A null listener is replaced by one that does nothing, so the request always has a
        // listener.
        if (listener == null) {
            listener = new Response.Listener<BitmapDrawable>() {
                @Override
                public void onResponse(BitmapDrawable response) {
                }
            };
        }
        // The image is requested at no more than 900 by 900. Errors are ignored, and the toolbar
        // background stays as it was.
        ImageRequest request = new ImageRequest(
                url,
                this.getResources(),
                this.getContentResolver(),
                listener, 900, 900,
                null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The app's one queue, so no new worker threads start per download.
        Midaza.queue.add(request);
    }


    Bitmap bitmapFromUrl(String url) throws IOException {

        // Opens a blocking connection and decodes on the calling thread, so it must run off the
        // main thread. The result is null when the stream cannot be decoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        connection.setRequestProperty("User-agent","Mozilla/4.0");
        connection.connect();
        InputStream input = connection.getInputStream();

        return BitmapFactory.decodeStream(input);
    }

    private void setCurrentTitle(String title) {
        // Get title from JSON and add it to the toolbar
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle(title);
        toolbarLayout.setTitleEnabled(true);
    }

    private void setToolbarBackground(Bitmap bitmap){
        // A missing bitmap, toolbar layout or background view leaves the background as it was.
        if(bitmap == null){
            return;
        }
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        if( collapsingToolbarLayout == null )
            return;

        ImageView background = collapsingToolbarLayout.findViewById(R.id.toolbar_layout_bg);
        if( background == null )
            return;

        background.setImageBitmap(bitmap);
    }
}
