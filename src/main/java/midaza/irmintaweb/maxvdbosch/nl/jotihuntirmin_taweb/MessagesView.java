/*
 * Loads and lists /messages with PhotoAssignmentsView's reload and list code, changing only the
 * path it asks and the adapter that draws the rows.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.view.View;

import org.json.JSONObject;

/**
 * The messages page: PhotoAssignmentsView's list with its pull to reload, on /messages, newest
 * first as the server sends them.
 */
public class MessagesView extends PhotoAssignmentsView {

    public MessagesView(View v) {
        super(v);
    }

    @Override
    protected String path() {
        return "/messages";
    }

    @Override
    protected MessageAdapter adapter(JSONObject[] dataset) {
        return new MessageAdapter(dataset);
    }
}
