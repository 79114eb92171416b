/*
 * Base for pages that keep their MainActivity, cast from the page view's context, so every view
 * passed in must come from a MainActivity; onDestroy does nothing unless a page overrides it.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.view.View;

/**
 * Base of the pages that MainActivity swaps into frame_layout. mActivity is the MainActivity that
 * owns the page's view.
 */
public abstract class FragmentHelper {
    protected MainActivity mActivity;

    public FragmentHelper(View v) {
        mActivity = (MainActivity) v.getContext();
    }

    /**
     * Called by MainActivity before it swaps pages.
     */
    public void onDestroy() {
    }
}
