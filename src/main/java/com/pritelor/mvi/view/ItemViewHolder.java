/*
 * Base view holder whose bind receives the item at its position, called from
 * DiffListAdapter.onBindViewHolder.
 */
package com.pritelor.mvi.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder<VM> extends RecyclerView.ViewHolder {

    public abstract void bind(VM item);

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
