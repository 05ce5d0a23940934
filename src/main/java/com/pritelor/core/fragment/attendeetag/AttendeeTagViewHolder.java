/*
 * Holds one tag row's text view and, on each bind, shows the tag's value and routes taps on it
 * back to the listener with the tag's name.
 */
package com.pritelor.core.fragment.attendeetag;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.tags.TagItem;
import com.pritelor.core.fragment.tags.TagsView;
import com.selbero.azimov.R;
import com.selbero.azimov.view.AzimovTextView;

public class AttendeeTagViewHolder extends RecyclerView.ViewHolder {

    private AzimovTextView tagNameView;

    public AttendeeTagViewHolder(View itemView) {
        super(itemView);

        // The view is looked up once per holder, so rebinding during recycling does not search the
        // layout again.
        tagNameView = itemView.findViewById(R.id.txt_tag_name);
    }

    public void bind(@NonNull final TagItem tagItem, @NonNull final TagsView listener) {
        // The row displays the tag value, but a tap reports the tag name.
        tagNameView.setText(tagItem.getTagValue());
        // A new click listener replaces the old one on every bind, so a recycled row reports the
        // tag it currently shows.
        tagNameView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onTagClicked(tagItem.getTagName());
            }
        });
    }
}
