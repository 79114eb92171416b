package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds an array of message JSON objects to rows. A click opens MessageActivity with the item's id
 * and type.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    // Set the dataset variable
    protected JSONObject[] mDataset;

    // This class provides a reference to the views in each dataset item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // The layout of a single message item
        public ConstraintLayout mConstraintLayout;
        public ViewHolder(ConstraintLayout v) {
            super(v);
            mConstraintLayout = v;
        }
    }

    // Save the dataset received
    public MessageAdapter(JSONObject[] dataset){
        mDataset = dataset;
    }

    /**
     * Only replaces the array. Rows already shown change only after the caller calls one of the
     * adapter's notify methods.
     */
    public void setData(JSONObject[] dataset){
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // Get the layout and set the view
        ConstraintLayout messageLay = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_message, parent, false);

        // Return a viewholder with the layout
        return new ViewHolder(messageLay);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Find the relative elements and modify them to show the right content
        // A missing title or short_description shows empty, so a recycled row never keeps what it
        // showed for another message.
        TextView message_title = holder.mConstraintLayout.findViewById(R.id.message_title);
        message_title.setText(mDataset[position].optString("title"));
        TextView message_description = holder.mConstraintLayout.findViewById(R.id.message_description);
        message_description.setText(mDataset[position].optString("short_description"));
        ImageView messageIcon = holder.mConstraintLayout.findViewById(R.id.message_icon);
        // A missing type counts as "newspost". Default sits on the "newspost" case, so unknown
        // types also get the news icon.
        String type = mDataset[position].optString("type", "newspost");
        switch (type){
            default:
            case "newspost":
                messageIcon.setImageResource(R.drawable.ic_news);
                break;
            case "assignment":
                messageIcon.setImageResource(R.drawable.ic_assignment);
                break;
            case "hint":
                messageIcon.setImageResource(R.drawable.ic_hint);
                break;
        }

        // Setup listener
        final JSONObject element = mDataset[position];
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the intent
                Intent intent = new Intent(MainActivity.mainActivity, MessageActivity.class);
                // Add content
                try {
                    // If "id" is missing, the activity still starts and MessageActivity reads id 0
                    // and no type. A missing type is a news post, as the row shows it.
                    intent.putExtra("id", element.getInt("id"));
                    intent.putExtra("type", element.optString("type", "newspost"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Start the activity
                MainActivity.mainActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // mDataset must not be null; an empty array shows no rows.
        return mDataset.length;
    }
}
