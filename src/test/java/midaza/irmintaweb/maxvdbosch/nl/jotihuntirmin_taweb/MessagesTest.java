/*
 * Opens the messages and photo-assignment pages from MainActivity's drawer, taps a row and checks
 * the intent and the screen it opens. tapLastRow waits until the adapter holds the expected number
 * of rows, lays the list out by hand and clicks the last child. open() builds MessageActivity from
 * that intent and waits for its toolbar image. volleyThreads counts live threads named volley, the
 * name RequestQueue gives its workers.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessagesTest extends AppTestBase {

    /** Opens a drawer page and taps its last row once the list has loaded. */
    private Intent tapLastRow(int page, int rows) throws Exception {
        logIn();
        MainActivity main = launchMain();
        main.navigate(page);
        RecyclerView list = main.findViewById(R.id.messages_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // Measuring and laying out at 480 by 800 binds the rows as child views, so getChildAt(rows
        // - 1) is the last row only while all rows fit in that height.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        list.getChildAt(rows - 1).performClick();
        return nextStarted(main);
    }

    @Test
    public void messageOpensWithItsHtmlAndImage() throws Exception {
        Intent intent = tapLastRow(R.id.nav_messages, 3);
        assertEquals(1, intent.getIntExtra("id", 0));
        assertEquals("newspost", intent.getStringExtra("type"));

        MessageActivity message = open(intent);
        CollapsingToolbarLayout toolbar = message.findViewById(R.id.toolbar_layout);
        assertEquals("Welkom bij de vossenjacht", toolbar.getTitle().toString());
        LinearLayout content = message.findViewById(R.id.message_content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("De jacht is begonnen."));

        // Opening more messages starts no new request threads.
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) {
            open(intent);
        }
        // Below 3 rather than 0: a cached pool starts a new thread whenever none is idle, so a few
        // may appear, but one new thread per opened message would reach 3.
        assertTrue(volleyThreads() - threads < 3);
    }

    /** Opens a message and waits for its background image. */
    private MessageActivity open(Intent intent) throws Exception {
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ImageView background = message.findViewById(R.id.toolbar_layout_bg);
        // The image is fetched on a worker thread and posted back, so the drawable only becomes a
        // BitmapDrawable after that answer is delivered.
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        return message;
    }

    private static long volleyThreads() {
        // getAllStackTraces lists only live threads, so workers that have already ended are not
        // counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("volley")).count();
    }

    @Test
    public void photoAssignmentsListOpensOne() throws Exception {
        // Both pages share the messages_recycler_view id, which tapLastRow looks up for any page.
        Intent intent = tapLastRow(R.id.nav_photo_assignments, 2);

        assertEquals(PhotoAssignmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
    }
}
