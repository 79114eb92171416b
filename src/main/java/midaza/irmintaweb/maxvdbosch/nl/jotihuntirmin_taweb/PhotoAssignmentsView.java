/*
 * Shows a pull-to-refresh list of JSON objects fetched from the API. onCreate wires the recycler
 * view and the swipe container, queues a first load and makes every swipe call load again. load
 * turns the spinner on and requests path() through Midaza.apiArray. It collects the elements that
 * parse as objects, builds a fresh adapter through adapter(), swaps it into the recycler view and
 * turns the spinner off. Overriding path() and adapter() lets another list reuse this flow.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAssignmentsView extends FragmentHelper {
    private RecyclerView mRecyclerView;
    private MessageAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One client instance is reused by the first load and by every refresh.
     */
    private final Midaza mMidaza = new Midaza(mActivity.getResources(), mActivity);

    public PhotoAssignmentsView(View v) {
        super(v);
        onCreate();
    }

    public void onCreate() {

        mRecyclerView = mActivity.findViewById(R.id.messages_recycler_view);
        mSwipeRefreshLayout =  MainActivity.mainActivity.findViewById(R.id.swipe_container);

        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Posting defers the first load until the swipe layout processes its message queue,
        // instead of running it inside the constructor.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });


    }

    public void load(){
        // The spinner stays on until onResponse clears it.
        mSwipeRefreshLayout.setRefreshing(true);

        mMidaza.apiArray(path(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                List<JSONObject> list = new ArrayList<>();
                for(int i = 0; i < response.length(); i++){

                    try {
                        JSONObject obj = response.getJSONObject(i);
                        list.add(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Each load replaces the adapter instead of updating the old one, so the rows
                // always match the latest response.
                mAdapter = adapter(list.toArray(new JSONObject[list.size()]));
                mRecyclerView.setAdapter(mAdapter);
                mSwipeRefreshLayout.setRefreshing(false);

            }
        });

    }

    /**
     * The list that load() fetches and the adapter that shows it; MessagesView changes both.
     */
    protected String path() {
        return "/photo_assignments";
    }

    protected MessageAdapter adapter(JSONObject[] dataset) {
        return new PhotoAssignmentAdapter(dataset);
    }
}
