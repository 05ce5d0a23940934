/*
 * RecyclerView adapter for search results. It owns a list of ListItem, which setItems replaces
 * wholesale and addItems extends, and it inflates each row from the layout id it was given.
 * Binding fills title and subtitle only for EventViewModel items and forwards their taps to the
 * EventClickListener. Any other item type renders as a blank row that ignores taps.
 */
package com.pritelor.multievent.view.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.multievent.view.EventClickListener;
import com.pritelor.multievent.view.EventViewModel;
import com.pritelor.multievent.view.ListItem;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results: each event shows its title and subtitle; a tap goes to the listener.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultViewHolder> {

    private final int itemLayout;
    private final EventClickListener listener;
    /**
     * setItems and addItems copy the caller's elements into this list, so later changes to the
     * caller's list do not reach the adapter.
     */
    private final List<ListItem> items = new ArrayList<>();

    public SearchResultsAdapter(int itemLayout, EventClickListener listener) {
        this.itemLayout = itemLayout;
        this.listener = listener;
    }

    public void setItems(List<ListItem> newItems) {
        items.clear();
        items.addAll(newItems);
        // Old and new lists are not compared, so every row is refreshed.
        notifyDataSetChanged();
    }

    public void addItems(List<ListItem> nextItems) {
        int start = items.size();
        items.addAll(nextItems);
        // With 10 rows shown and 5 added, positions 10 to 14 are announced as inserted, so rows 0
        // to 9 are not rebound.
        notifyItemRangeInserted(start, nextItems.size());
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        ListItem item = items.get(position);
        if (item instanceof EventViewModel) {
            final EventViewModel event = (EventViewModel) item;
            holder.title.setText(event.getTitle());
            holder.subtitle.setText(event.getSubtitle());
            holder.itemView.setOnClickListener(v -> listener.onEventClick(event));
        } else {
            holder.title.setText(null);
            holder.subtitle.setText(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        ResultViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not repeat findViewById.
            title = itemView.findViewById(R.id.meg_search_item_title);
            subtitle = itemView.findViewById(R.id.meg_search_item_subtitle);
        }
    }
}
