/*
 * Base RecyclerView holder that stores the bound DataObject and, when the row is tapped, passes it
 * to ActionDispatcher.post. Subclasses fill their views in bind after calling super.bind, which
 * gives the tap an item to post.
 */
package com.selbero.azimov.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.util.ActionDispatcher;

public abstract class ClickableViewHolder extends RecyclerView.ViewHolder {
    private DataObject item;

    public ClickableViewHolder(View itemView) {
        super(itemView);
        // The constructor installs the listener once per holder. An overriding createClickListener
        // therefore runs before the subclass's fields are assigned, and returning null leaves the
        // row with no click handler.
        itemView.setOnClickListener(createClickListener());
    }

    protected View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the first bind, or after binding null, posts nothing.
                if (item != null) {
                    ActionDispatcher.post(item);
                }
            }
        };
    }

    protected DataObject getItem() {
        return item;
    }

    public void bind(DataObject item, Activity activity) {
        this.item = item;
    }
}
