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

/**
 * The messages page: lists /messages, newest first as the server sends them, and reloads on a
 * pull.
 */
public class MessagesView extends FragmentHelper {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final Midaza mMidaza = new Midaza(mActivity.getResources(), mActivity);

    public MessagesView(View v) {
        super(v);
        onCreate();
    }

    public void onCreate() {
        mRecyclerView = mActivity.findViewById(R.id.messages_recycler_view);
        mSwipeRefreshLayout = mActivity.findViewById(R.id.swipe_container);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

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

    public void load() {
        mSwipeRefreshLayout.setRefreshing(true);

        mMidaza.apiArray("/messages", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        list.add(response.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                mRecyclerView.setAdapter(new MessageAdapter(list.toArray(new JSONObject[list.size()])));
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
