/*
 * Shows a list of Role objects in a RecyclerView, one row per role, each row inflated from
 * RolesViewHolder.layoutRes and filled by RolesViewHolder.bind. setItems replaces the whole list
 * and redraws every row.
 */
package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.account.Role;
import com.selbero.azimov.viewholder.RolesViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so getItemCount returns zero until setItems runs. setItems keeps the list it
     * is given.
     */
    private List<Role> items = new ArrayList<>();

    private View inflateRow(ViewGroup parent, int layout) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder returns a RolesViewHolder whatever the
        // viewType.
        bindItem((RolesViewHolder) holder, position);
    }

    public void bindItem(RolesViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void setItems(List<Role> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public RolesViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View row = inflateRow(parent, RolesViewHolder.layoutRes);
        return new RolesViewHolder(row);
    }
}
