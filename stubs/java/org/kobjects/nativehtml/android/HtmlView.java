// Stand-in for nativehtml's HtmlView: a TextView that shows the HTML through Android's own Html.
package org.kobjects.nativehtml.android;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;

public class HtmlView extends TextView {
    public HtmlView(Context context) {
        super(context);
    }

    /** The base URI goes unused: Html leaves relative links as written. */
    public void loadHtml(Reader reader, URI baseUri) {
        StringBuilder html = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            for (int count; (count = reader.read(buffer)) != -1; ) {
                html.append(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // No ImageGetter is given, so Html shows images only as placeholders.
        setText(Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY));
    }
}
