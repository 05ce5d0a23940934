package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.model.GridItem;
import com.selbero.azimov.viewholder.MyProfileHeaderViewHolder;
import com.selbero.azimov.viewholder.MyProfileTileViewHolder;
import com.selbero.azimov.viewholder.ProfileBadgeViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic Grid Adapter
 */

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final androidx.fragment.app.FragmentActivity fragment;
    private List<GridItem> items = new ArrayList<>();
    private SpanSizeLookup spanSizeLookup;
    private final int spanCount;

    /**
     * Constructor
     *
     * @param fragment  the parent fragment
     * @param spanCount the span count
     */
    public GridAdapter(androidx.fragment.app.FragmentActivity fragment, int spanCount) {
        this.fragment = fragment;
        this.spanSizeLookup = new SpanSizeLookup();
        this.spanCount = spanCount;
    }

    /**
     * Convert the adapter position to the item position
     *
     * @param adapterPos the position
     * @return the item position
     */
    private int toDataPosition(int adapterPos) {
        // Adapter position 0 is the header, so data index = position - 1; position 1 maps to
        // items[0].
        return adapterPos - 1;
    }


    /**
     * Inflate the view
     *
     * @param parent the parent
     * @param layout the layout id
     * @return the inflated view
     */
    private View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * An empty list still yields a count of 1, which is the header alone.
     */
    @Override
    public int getItemCount() {
        //number of items +1 to account for the header item
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        //header only occurs as the first item
        if (position == 0) {
            // -1 marks the header type and must agree with the case in the view-holder switch.
            return -1;
        }
        // Badge items use type 1 and all other items use type 0.
        return items.get(toDataPosition(position)).isBadge() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case -1:
                return new MyProfileHeaderViewHolder(fragment, inflate(viewGroup, MyProfileHeaderViewHolder.layoutRes));
            case 0:
                return new MyProfileTileViewHolder(fragment, inflate(viewGroup, MyProfileTileViewHolder.layoutRes));
            case 1:
                return new ProfileBadgeViewHolder(fragment, inflate(viewGroup, ProfileBadgeViewHolder.layoutRes));
            // Unknown types fall back to a plain tile.
            default:
                return new MyProfileTileViewHolder(fragment, inflate(viewGroup, MyProfileTileViewHolder.layoutRes));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        //Unbind images
        if (holder instanceof MyProfileTileViewHolder) {
            ((MyProfileTileViewHolder) holder).unbind();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyProfileHeaderViewHolder) {
            ((MyProfileHeaderViewHolder) holder).bindState();
            return;
        }

        // Only header and tile holders are bound; a badge holder gets no data here.
        if (holder instanceof MyProfileTileViewHolder) {
            ((MyProfileTileViewHolder) holder).bind(items.get(toDataPosition(position)));
        }
    }

    /**
     * Set the items into the adapter
     *
     * @param list items to set on the adapter
     */
    public void setItems(List<GridItem> list) {
        // The list is stored by reference and followed by a full refresh, so later changes to the
        // caller's list reach the adapter only through another setItems call.
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Get the item span lookup
     *
     * @return the span lookup
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    /**
     * Span size Lookup
     */
    private class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            //the header position is always the full span
            if (position == 0) {
                // The header takes the full row; for example, with spanCount 3 it spans all 3
                // columns.
                return spanCount;
            }
            return items.get(toDataPosition(position)).getSpanSize();
        }
    }
}
