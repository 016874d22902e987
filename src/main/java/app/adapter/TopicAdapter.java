package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import luxury.art.baby.photo.art.R;

/**
 * The row of topic chips over a material list. A tap on a topic selects it and filters the list
 * by it; a tap on the selected topic clears the choice and shows all again.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
    private final Context context;
    private final ArrayList<String> topics;
    private final TopicListener listener;
    private int selectedPosition = -1;

    public interface TopicListener {
        void onAllSelected();

        /** The topics to filter by (the chosen one) and its position. */
        void onTopicSelected(ArrayList<String> topics, int position);
    }

    public TopicAdapter(Context context, ArrayList<String> topics, TopicListener listener) {
        this.context = context;
        this.topics = topics;
        this.listener = listener;
    }

    public int findTopicPosition(String topic) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).equalsIgnoreCase(topic)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
        holder.title.setText(topics.get(position));
        holder.itemLayout.setSelected(position == selectedPosition);
        holder.itemLayout.setOnClickListener(v -> {
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            if (clicked == selectedPosition) {
                selectedPosition = -1;
                listener.onAllSelected();
            } else {
                selectedPosition = clicked;
                listener.onTopicSelected(new ArrayList<>(Collections.singletonList(topics.get(clicked))), clicked);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public View overlayView;
        public TextView title;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.topicLayout);
            overlayView = itemView.findViewById(R.id.topicOverlay);
            title = itemView.findViewById(R.id.tvTopic);
        }
    }
}
