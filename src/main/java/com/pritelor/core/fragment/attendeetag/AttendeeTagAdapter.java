/*
 * Shows a list of attendee tags in a RecyclerView, one row per tag, with each row inflated from a
 * layout and filled by AttendeeTagViewHolder. Tags arrive through setTags, and the adapter passes
 * its single TagsView listener to every row it binds so a tap on any tag reaches the same
 * receiver.
 */
package com.pritelor.core.fragment.attendeetag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.tags.TagItem;
import com.pritelor.core.fragment.tags.TagsView;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for rendering attendee tags
 */
public class AttendeeTagAdapter extends RecyclerView.Adapter<AttendeeTagViewHolder> {

    /**
     * Starts as an empty list, so getItemCount returns 0 and nothing is bound until setTags is
     * called.
     */
    private List<TagItem> tags = Collections.emptyList();

    /**
     * Shared by every bound row and handed to each holder on each bind.
     */
    private TagsView listener;

    public AttendeeTagAdapter(TagsView listener) {
        this.listener = listener;
    }

    @Override public int getItemCount() {
        return tags.size();
    }

    @NonNull
    @Override
    public AttendeeTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull AttendeeTagViewHolder holder, int position) {
        // The position indexes straight into the list, so it must be below the size last reported
        // by getItemCount.
        holder.bind(tags.get(position), listener);
    }

    public void setTags(Collection<TagItem> tagItems) {
        // The argument is copied into a fresh list, so later changes to the caller's collection do
        // not alter what the adapter shows. A null argument throws from the ArrayList constructor.
        tags = new ArrayList<>(tagItems);
    }

    @NonNull public AttendeeTagViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the attaching to RecyclerView.
        final View itemView =
            LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_attendee_tag, parent, false);
        return new AttendeeTagViewHolder(itemView);
    }
}
