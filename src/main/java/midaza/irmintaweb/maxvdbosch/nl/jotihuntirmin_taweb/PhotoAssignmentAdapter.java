/*
 * Only onBindViewHolder changes: the row's views are looked up by id inside
 * holder.mConstraintLayout on each bind, and the bound assignment is captured for the click.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shows photo assignments in the rows of MessageAdapter: name, description and a camera icon. A
 * click opens PhotoAssignmentActivity with the assignment's id.
 */
public class PhotoAssignmentAdapter extends MessageAdapter {

    public PhotoAssignmentAdapter(JSONObject[] dataset) {
        super(dataset);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject assignment = mDataset[position];
        ((TextView) holder.mConstraintLayout.findViewById(R.id.message_title)).setText(assignment.optString("name"));
        ((TextView) holder.mConstraintLayout.findViewById(R.id.message_description)).setText(assignment.optString("description"));
        ((ImageView) holder.mConstraintLayout.findViewById(R.id.message_icon)).setImageResource(R.drawable.ic_camera);

        // A listener is set on every bind, so a recycled row drops the one from its previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from MainActivity.mainActivity, not from the row's context; optInt gives
                // 0 when the assignment has no "id".
                Intent intent = new Intent(MainActivity.mainActivity, PhotoAssignmentActivity.class);
                intent.putExtra("id", assignment.optInt("id"));
                MainActivity.mainActivity.startActivity(intent);
            }
        });
    }
}
