/*
 * Keeps its own copy of the entries and a growing list of view type keys. getItemViewType turns
 * each entry's key into a stable integer, and onCreateViewHolder turns it back so the factory can
 * pick the row holder. Every change redraws all rows.
 */
package com.pritelor.core.menu.drawer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.drawer.header.DrawerMenuBaseViewHolder;
import com.pritelor.core.menu.drawer.model.DrawerMenuEntry;
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows drawer menu entries, each through the view holder its view type asks for, and marks the
 * selected row.
 */
public final class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuBaseViewHolder> {

    private final NavMenuStyle style;
    private final MenuItemViewHolderFactory viewHolderFactory;
    private final List<DrawerMenuEntry> items = new ArrayList<>();
    /** The view type keys seen so far; a key's index is its RecyclerView view type. */
    private final List<String> viewTypes = new ArrayList<>();
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int selectedPosition = -1;

    public DrawerMenuAdapter(NavMenuStyle style, MenuItemViewHolderFactory viewHolderFactory) {
        this.style = style;
        this.viewHolderFactory = viewHolderFactory;
    }

    public void setItems(List<? extends DrawerMenuEntry> items) {
        this.items.clear();
        // Copied, so later changes to the caller's list only show up on the next setItems.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        String viewType = items.get(position).getViewType();
        // Keys are compared with equals and may be null. For example, entries keyed "a", "b", "a"
        // get types 0, 1, 0, and these indexes stay fixed for the adapter's lifetime.
        int index = viewTypes.indexOf(viewType);
        if (index < 0) {
            viewTypes.add(viewType);
            index = viewTypes.size() - 1;
        }
        return index;
    }

    @Override
    public DrawerMenuBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only valid for ints returned by getItemViewType, which always registers the key first.
        return viewHolderFactory.createViewHolder(inflater, parent, viewTypes.get(viewType));
    }

    @Override
    public void onBindViewHolder(DrawerMenuBaseViewHolder holder, int position) {
        holder.bind(items.get(position), style);
        // Set on every bind so that a recycled row does not keep the selected state of its earlier
        // position.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
